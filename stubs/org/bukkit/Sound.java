// Stand-in of the Paper API's Sound.
package org.bukkit;

public enum Sound { UI_TOAST_CHALLENGE_COMPLETE }
