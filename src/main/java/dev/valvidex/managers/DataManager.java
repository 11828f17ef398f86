/*
 * Keeps each player's level and XP in a playerdata.yml file in the plugin's data folder, with an
 * in-memory cache of PlayerData keyed by UUID in front of it. getOrCreate fills the cache from the
 * loaded configuration or starts a fresh record, and write copies a record's fields back into that
 * configuration. saveAll, savePlayer and unload then write the configuration to disk. The
 * leaderboard rereads the file but uses cached objects for players in memory, and reload flushes
 * the cache before clearing it and reading the file again.
 */
package dev.valvidex.managers;

import dev.valvidex.ValviDexPlugin;
import dev.valvidex.models.PlayerData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {

    private final ValviDexPlugin plugin;
    private final Logger log;
    private final File dataFile;
    /**
     * Replaced by each load; changes made through write stay in memory until save is called on it.
     */
    private FileConfiguration data;

    // In-memory cache: uuid -> PlayerData
    private final Map<UUID, PlayerData> cache = new HashMap<>();

    public DataManager(ValviDexPlugin plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
        this.dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
        // Loading in the constructor means data is set before any other method uses it.
        load();
    }

    private void load() {
        // An empty file is created so the first load reads an empty configuration; if creation
        // fails it is only logged and loading still runs.
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                log.severe("Could not create playerdata.yml: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
        if (plugin.isDebugEnabled()) log.info("[Debug] playerdata.yml loaded.");
    }

    /**
     * Copies every cached record into the configuration first, then writes the whole file once.
     */
    public void saveAll() {
        for (PlayerData pd : cache.values()) {
            write(pd);
        }
        try {
            data.save(dataFile);
        } catch (IOException e) {
            log.severe("Could not save playerdata.yml: " + e.getMessage());
        }
        if (plugin.isDebugEnabled()) log.info("[Debug] Saved " + cache.size() + " player records.");
    }

    private void write(PlayerData pd) {
        // Keys follow players.<uuid>.name, .level, .xp and .totalXp, the same paths getOrCreate
        // and getLeaderboard read back.
        String base = "players." + pd.getUuid();
        data.set(base + ".name", pd.getName());
        data.set(base + ".level", pd.getLevel());
        data.set(base + ".xp", pd.getXp());
        data.set(base + ".totalXp", pd.getTotalXp());
    }

    /**
     * Saves the whole shared configuration, so earlier writes of other players reach disk too.
     */
    public void savePlayer(PlayerData pd) {
        write(pd);
        try {
            data.save(dataFile);
        } catch (IOException e) {
            log.severe("Could not save playerdata.yml: " + e.getMessage());
        }
    }

    /** Get or create player data. */
    public PlayerData getOrCreate(UUID uuid, String name) {
        // A cached record is returned as is, and a stored name wins over the given one, which is
        // only the default.
        if (cache.containsKey(uuid)) return cache.get(uuid);

        String base = "players." + uuid;
        PlayerData pd;
        if (data.contains(base)) {
            pd = new PlayerData(
                    uuid,
                    data.getString(base + ".name", name),
                    data.getInt(base + ".level", 0),
                    data.getLong(base + ".xp", 0),
                    data.getLong(base + ".totalXp", 0)
            );
        } else {
            pd = new PlayerData(uuid, name);
        }
        cache.put(uuid, pd);
        return pd;
    }

    public PlayerData get(UUID uuid) {
        return cache.get(uuid);
    }

    public boolean isCached(UUID uuid) {
        return cache.containsKey(uuid);
    }

    /**
     * Removes before saving; an uncached UUID does nothing.
     */
    public void unload(UUID uuid) {
        PlayerData pd = cache.remove(uuid);
        if (pd != null) savePlayer(pd);
    }

    /** Leaderboard: sorted by level desc, then total xp desc. */
    public List<PlayerData> getLeaderboard(int limit) {
        // Read the file from disk again
        FileConfiguration fresh = YamlConfiguration.loadConfiguration(dataFile);
        List<PlayerData> all = new ArrayList<>();
        // With no players section the leaderboard is an empty list.
        if (fresh.getConfigurationSection("players") == null) return all;

        for (String key : fresh.getConfigurationSection("players").getKeys(false)) {
            try {
                // Keys that are not valid UUIDs throw here and are skipped by the catch below.
                UUID uuid = UUID.fromString(key);
                // prefer in-memory data for cached players
                if (cache.containsKey(uuid)) {
                    all.add(cache.get(uuid));
                } else {
                    String base = "players." + key;
                    all.add(new PlayerData(
                            uuid,
                            fresh.getString(base + ".name", "Unknown"),
                            fresh.getInt(base + ".level", 0),
                            fresh.getLong(base + ".xp", 0),
                            fresh.getLong(base + ".totalXp", 0)
                    ));
                }
            } catch (IllegalArgumentException ignored) {}
        }

        // Orders by level, then total XP, both descending: level 5 with 300 total comes before
        // level 5 with 200, which comes before level 4.
        all.sort((a, b) -> {
            int cmp = Integer.compare(b.getLevel(), a.getLevel());
            if (cmp != 0) return cmp;
            return Long.compare(b.getTotalXp(), a.getTotalXp());
        });

        // A limit above the list size is clipped, so 10 with 3 players returns all 3.
        return all.subList(0, Math.min(limit, all.size()));
    }

    /**
     * Saving first keeps cached changes from being lost when the cache is cleared; records come
     * back into memory later through getOrCreate.
     */
    public void reload() {
        saveAll();
        cache.clear();
        load();
    }
}
