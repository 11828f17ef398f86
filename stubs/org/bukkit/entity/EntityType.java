// Stand-in of the Paper API's EntityType.
package org.bukkit.entity;

public enum EntityType { ZOMBIE, SKELETON, CREEPER, SPIDER, COW }
