/*
 * Turns configured XP sources into player progress and handles what happens on each level gained.
 * reload clears its maps, then reads limits, message templates, the XP formula, sources,
 * permission multipliers and per-level rewards from the configuration. grantXp looks up a source's
 * base XP, scales it by the player's best multiplier, adds it and calls checkLevelUp. That loop
 * spends XP one level at a time using XpFormula and calls onLevelUp for each level, which sends
 * messages, a sound and an optional broadcast and applies rewards. Records come only from
 * DataManager.get, so players not already loaded into its cache are silently skipped, and every
 * change stays in memory until DataManager saves it.
 */
package dev.valvidex.managers;

import dev.valvidex.ValviDexPlugin;
import dev.valvidex.models.PlayerData;
import dev.valvidex.models.Reward;
import dev.valvidex.util.ColorUtil;
import dev.valvidex.util.XpFormula;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class LevelManager {

    private final ValviDexPlugin plugin;
    private final DataManager dataManager;
    private final Logger log;

    /**
     * Every cap check tests maxLevel > 0, so zero or a negative value means no cap.
     */
    private int maxLevel;
    private boolean broadcastLevelUp;
    private String broadcastMessage;
    private String msgPrefix;
    private String msgLevelUp;
    private String msgXpGained;
    private String msgMaxLevel;
    private boolean showXpMessages;

    private XpFormula xpFormula;

    /**
     * Source key to base XP; grantXp ignores entries of zero or less.
     */
    private final Map<String, Integer> xpSources = new HashMap<>();
    /**
     * Permission node to XP multiplier.
     */
    private final Map<String, Double> multipliers = new HashMap<>();
    /**
     * Level to rewards applied when a player reaches exactly that level.
     */
    private final Map<Integer, List<Reward>> rewards = new HashMap<>();

    public LevelManager(ValviDexPlugin plugin, DataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.log = plugin.getLogger();
        reload(plugin.getConfig());
    }

    /**
     * The maps are cleared first so entries removed from the configuration do not survive a
     * reload.
     */
    public void reload(FileConfiguration cfg) {
        xpSources.clear();
        multipliers.clear();
        rewards.clear();

        maxLevel = cfg.getInt("max-level", 100);
        broadcastLevelUp = cfg.getBoolean("broadcast-levelup", false);
        broadcastMessage = cfg.getString("broadcast-message", "");
        msgPrefix = cfg.getString("messages.prefix", "&6ValviDex &8» &r");
        msgLevelUp = cfg.getString("messages.levelup", "&6LEVEL UP! &eYou are now Level {level}!");
        msgXpGained = cfg.getString("messages.xp-gained", "&7+&a{xp} XP &8({source})");
        msgMaxLevel = cfg.getString("messages.max-level-reached", "&6Max level reached!");
        showXpMessages = cfg.getBoolean("show-xp-messages", true);

        // Upper-casing lets "linear" match LINEAR; a name matching no formula type falls back to
        // LINEAR.
        String formulaStr = cfg.getString("xp-formula", "LINEAR").toUpperCase();
        XpFormula.FormulaType formulaType;
        try {
            formulaType = XpFormula.FormulaType.valueOf(formulaStr);
        } catch (IllegalArgumentException e) {
            formulaType = XpFormula.FormulaType.LINEAR;
        }
        xpFormula = new XpFormula(
                formulaType,
                cfg.getLong("xp-base", 100),
                cfg.getLong("xp-linear-factor", 50),
                cfg.getDouble("xp-exp-factor", 1.15)
        );

        // Load XP sources
        ConfigurationSection srcSec = cfg.getConfigurationSection("xp-sources");
        if (srcSec != null) {
            for (String key : srcSec.getKeys(false)) {
                xpSources.put(key, srcSec.getInt(key, 0));
            }
        }

        // Load multipliers
        ConfigurationSection multSec = cfg.getConfigurationSection("multipliers");
        if (multSec != null) {
            for (String perm : multSec.getKeys(false)) {
                multipliers.put(perm, multSec.getDouble(perm, 1.0));
            }
        }

        // Load rewards
        ConfigurationSection rewardSec = cfg.getConfigurationSection("rewards");
        if (rewardSec != null) {
            // Level keys that are not integers are skipped; entries that are not maps or name an
            // unknown type are dropped, and a missing type defaults to MESSAGE with value "".
            for (String levelKey : rewardSec.getKeys(false)) {
                try {
                    int level = Integer.parseInt(levelKey);
                    List<Reward> list = new ArrayList<>();
                    List<?> entries = rewardSec.getList(levelKey, new ArrayList<>());
                    for (Object entry : entries) {
                        if (entry instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<Object, Object> map = (Map<Object, Object>) entry;
                            String typeStr = String.valueOf(map.getOrDefault("type", "MESSAGE")).toUpperCase();
                            String value = String.valueOf(map.getOrDefault("value", ""));
                            try {
                                Reward.RewardType type = Reward.RewardType.valueOf(typeStr);
                                list.add(new Reward(type, value));
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                    // A level whose entries all fail still gets an empty list, which counts in the
                    // debug Rewards total.
                    rewards.put(level, list);
                } catch (NumberFormatException ignored) {}
            }
        }

        if (plugin.isDebugEnabled()) log.info("[Debug] LevelManager reloaded. MaxLevel=" + maxLevel
                + " Sources=" + xpSources.size() + " Rewards=" + rewards.size());
    }

    // -----------------------------------------------------------------------
    // XP Granting
    // -----------------------------------------------------------------------

    /** Grant XP for a named source. Source key must exist in xp-sources config. */
    public void grantXp(Player player, String sourceKey, String sourceName) {
        // An unknown source key reads as 0 and grants nothing.
        int base = xpSources.getOrDefault(sourceKey, 0);
        if (base <= 0) return;

        PlayerData pd = dataManager.get(player.getUniqueId());
        if (pd == null) return;

        // Don't grant XP if at max level
        if (maxLevel > 0 && pd.getLevel() >= maxLevel
                && !player.hasPermission("valvidex.bypass.max")) return;

        double multiplier = getMultiplier(player);
        // Rounded to the nearest whole XP: base 10 at 1.5 gives 15, at 1.25 gives 12.5, which
        // rounds to 13.
        int finalXp = (int) Math.round(base * multiplier);

        pd.addXp(finalXp);

        if (showXpMessages) {
            String msg = msgXpGained
                    .replace("{xp}", String.valueOf(finalXp))
                    .replace("{source}", sourceName);
            player.sendActionBar(ColorUtil.color(msg));
        }

        checkLevelUp(player, pd);
    }

    /** Grant raw XP directly, without source or multiplier. */
    public void addXpRaw(Player player, long amount) {
        PlayerData pd = dataManager.get(player.getUniqueId());
        if (pd == null) return;
        pd.addXp(amount);
        checkLevelUp(player, pd);
    }

    /**
     * Spends XP level by level: if xpForLevel(3) is 100 and xpForLevel(4) is 120, a level 3 player
     * with 250 XP becomes level 4 with 150, then level 5 with 30, and stops because the cap check
     * runs first on each pass.
     */
    private void checkLevelUp(Player player, PlayerData pd) {
        boolean didLevelUp = false;
        while (true) {
            // At the cap leftover XP is zeroed; the max-level message only shows when this call
            // gained no level, so addXpRaw on a capped player shows it every time.
            if (maxLevel > 0 && pd.getLevel() >= maxLevel
                    && !player.hasPermission("valvidex.bypass.max")) {
                // At max level, leftover XP is discarded
                pd.setXp(0);
                if (!didLevelUp) {
                    player.sendMessage(ColorUtil.color(msgPrefix + msgMaxLevel));
                }
                return;
            }

            long needed = xpFormula.xpForLevel(pd.getLevel());
            if (pd.getXp() < needed) break;

            pd.setXp(pd.getXp() - needed);
            pd.setLevel(pd.getLevel() + 1);
            didLevelUp = true;
            onLevelUp(player, pd);
        }
    }

    /**
     * Runs once per level gained, so a jump of several levels applies the rewards and messages of
     * each one in order.
     */
    private void onLevelUp(Player player, PlayerData pd) {
        int newLevel = pd.getLevel();

        // Message
        String lvlMsg = msgLevelUp.replace("{level}", String.valueOf(newLevel));
        player.sendMessage(ColorUtil.color(msgPrefix + lvlMsg));

        // Sound
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);

        // Broadcast
        if (broadcastLevelUp) {
            String bMsg = broadcastMessage
                    .replace("{player}", player.getName())
                    .replace("{level}", String.valueOf(newLevel));
            Bukkit.broadcast(ColorUtil.color(bMsg));
        }

        // Rewards
        List<Reward> rewardList = rewards.get(newLevel);
        if (rewardList != null) {
            for (Reward r : rewardList) {
                applyReward(player, r);
            }
        }

        if (plugin.isDebugEnabled()) log.info("[Debug] " + player.getName() + " leveled up to " + newLevel);
    }

    /**
     * {player} becomes the player's name; COMMAND runs as the console, and ITEM becomes "give
     * <name> <value>" run the same way.
     */
    private void applyReward(Player player, Reward reward) {
        String value = reward.getValue().replace("{player}", player.getName());
        switch (reward.getType()) {
            case COMMAND -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), value);
            case MESSAGE -> player.sendMessage(ColorUtil.color(msgPrefix + value));
            case ITEM -> {
                // For items, constructs a give command
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "give " + player.getName() + " " + value);
            }
        }
    }

    /** Get the highest matching multiplier for a player's permissions. */
    public double getMultiplier(Player player) {
        // Starting at 1.0 means multipliers below 1 never apply; with matching permissions worth
        // 1.5 and 2.0 the result is 2.0.
        double best = 1.0;
        for (Map.Entry<String, Double> entry : multipliers.entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                best = Math.max(best, entry.getValue());
            }
        }
        return best;
    }

    /** Set a player's level directly. */
    public void setLevel(Player player, int level) {
        PlayerData pd = dataManager.get(player.getUniqueId());
        if (pd == null) return;
        // Negative levels are clamped to 0 and XP is cleared, with no level-up check, messages or
        // rewards.
        pd.setLevel(Math.max(0, level));
        pd.setXp(0);
    }

    /** Reset a player's level and XP. */
    public void resetPlayer(Player player) {
        PlayerData pd = dataManager.get(player.getUniqueId());
        if (pd == null) return;
        pd.setLevel(0);
        pd.setXp(0);
    }

    public XpFormula getXpFormula() { return xpFormula; }
    public int getMaxLevel() { return maxLevel; }
    public String getMsgPrefix() { return msgPrefix; }
    /**
     * Unlike the messages cached in reload, these two are read from the live plugin configuration
     * on each call.
     */
    public String getMsgNoPermission() { return plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to do that."); }
    public String getMsgPlayerNotFound() { return plugin.getConfig().getString("messages.player-not-found", "&cPlayer &f{player} &cwas not found."); }
    /**
     * Read-only view, so callers cannot change the source map.
     */
    public Map<String, Integer> getXpSources() { return Collections.unmodifiableMap(xpSources); }
}
