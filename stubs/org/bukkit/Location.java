// Stand-in of the Paper API's Location.
package org.bukkit;

public class Location {}
