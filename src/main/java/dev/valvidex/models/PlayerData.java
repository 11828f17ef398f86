package dev.valvidex.models;

import java.util.UUID;

/** A player's level, XP toward the next level, and all XP ever earned. */
public class PlayerData {

    private final UUID uuid;
    private final String name;
    private int level;
    private long xp;
    private long totalXp;

    /** A new player at level 0. */
    public PlayerData(UUID uuid, String name) {
        this(uuid, name, 0, 0, 0);
    }

    public PlayerData(UUID uuid, String name, int level, long xp, long totalXp) {
        this.uuid = uuid;
        this.name = name;
        this.level = level;
        this.xp = xp;
        this.totalXp = totalXp;
    }

    /** Raises both the XP toward the next level and the total. */
    public void addXp(long amount) {
        xp += amount;
        totalXp += amount;
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public int getLevel() { return level; }
    public long getXp() { return xp; }
    public long getTotalXp() { return totalXp; }
    public void setLevel(int level) { this.level = level; }
    public void setXp(long xp) { this.xp = xp; }
}
