// Stand-in of the Paper API's Material.
package org.bukkit;

public enum Material { STONE, DIRT, COAL_ORE, IRON_ORE, DIAMOND_ORE, OAK_LOG }
