/*
 * Answers /valvidex by switching on the lower-cased first argument: top, sources and the four
 * admin words have their own branches, and any other word, or none, names a player whose level is
 * shown. Each branch returns whether it understood its input. A false result, or a
 * NumberFormatException from a numeric argument, makes onCommand send USAGE. Lookups go through
 * findPlayer, which needs the player online and cached in DataManager, and every reply goes
 * through send.
 */
package dev.valvidex.commands;

import dev.valvidex.ValviDexPlugin;
import dev.valvidex.managers.DataManager;
import dev.valvidex.managers.LevelManager;
import dev.valvidex.models.PlayerData;
import dev.valvidex.util.ColorUtil;
import dev.valvidex.util.XpFormula;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /valvidex: level, top and sources for all; set, addxp, reset and reload need valvidex.admin. */
public class ValviDexCommand implements CommandExecutor {

    private static final String USAGE = "&cUsage: /valvidex [player] | top [n] | sources | set <player> <level>"
            + " | addxp <player> <amount> | reset <player> | reload";

    private final ValviDexPlugin plugin;
    private final DataManager dataManager;
    private final LevelManager levelManager;

    public ValviDexCommand(ValviDexPlugin plugin, DataManager dataManager, LevelManager levelManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.levelManager = levelManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only this word is lower-cased; args keep their case, so "/valvidex Alex" looks up
        // "Alex".
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        boolean understood;
        try {
            understood = switch (sub) {
                // Without a count the top ten are listed; a count that is not a number ends in the
                // usage.
                case "top" -> showTop(sender, args.length > 1 ? Integer.parseInt(args[1]) : 10);
                case "sources" -> {
                    levelManager.getXpSources().forEach((source, xp) -> send(sender, "&e" + source + " &7» &a" + xp + " XP"));
                    yield true;
                }
                case "set", "addxp", "reset", "reload" -> admin(sender, sub, args);
                default -> showLevel(sender, args);
            };
        } catch (NumberFormatException e) {
            // This also covers the numbers parsed in admin; each is parsed while the call's
            // argument is built, so a bad number throws before any record changes.
            understood = false;
        }
        if (!understood) send(sender, USAGE);
        // True in every case, so the server never adds plugin.yml's own usage text; the usage is
        // sent above instead.
        return true;
    }

    /** False when the usage is the answer. */
    private boolean showLevel(CommandSender sender, String[] args) {
        // Two or more words is usage, and so is no word from the console; a player who gives no
        // word sees their own level.
        if (args.length > 1 || (args.length == 0 && !(sender instanceof Player))) return false;
        Player target = findPlayer(sender, args.length == 0 ? sender.getName() : args[0]);
        if (target == null) return true;

        PlayerData pd = dataManager.get(target.getUniqueId());
        XpFormula formula = levelManager.getXpFormula();
        int maxLevel = levelManager.getMaxLevel();
        send(sender, "&e" + pd.getName() + " &7- Level &6" + pd.getLevel() + (maxLevel > 0 ? "&7/&6" + maxLevel : ""));
        // The tests expect "XP: 30/150" here for a level-1 player with 130 total XP.
        send(sender, "&7XP: &a" + pd.getXp() + "&7/&a" + formula.xpForLevel(pd.getLevel()) + " "
                + XpFormula.buildProgressBar(formula.progressFraction(pd.getLevel(), pd.getXp()), 20));
        send(sender, "&7Total XP: &a" + pd.getTotalXp());
        return true;
    }

    private boolean showTop(CommandSender sender, int limit) {
        if (limit < 1) return false;
        // The list may be shorter than the limit, but the header still shows the count asked for.
        List<PlayerData> top = dataManager.getLeaderboard(limit);
        send(sender, "&6Top " + limit + ":");
        for (int i = 0; i < top.size(); i++) {
            send(sender, "&e#" + (i + 1) + " &f" + top.get(i).getName() + " &7- Level &6" + top.get(i).getLevel());
        }
        return true;
    }

    private boolean admin(CommandSender sender, String sub, String[] args) {
        if (!sender.hasPermission("valvidex.admin")) {
            send(sender, levelManager.getMsgNoPermission());
            return true;
        }
        if (sub.equals("reload")) {
            // The config is reloaded first so that LevelManager reads the new values.
            plugin.reloadConfig();
            dataManager.reload();
            levelManager.reload(plugin.getConfig());
            // DataManager.reload empties its cache.
            for (Player online : Bukkit.getOnlinePlayers()) {
                dataManager.getOrCreate(online.getUniqueId(), online.getName());
            }
            send(sender, "&aConfig reloaded.");
            return true;
        }
        // reset takes only a player, while set and addxp also take a number, so "addxp Alex" with
        // no amount gives the usage.
        if (args.length != (sub.equals("reset") ? 2 : 3)) return false;
        Player target = findPlayer(sender, args[1]);
        if (target == null) return true;

        switch (sub) {
            case "set" -> levelManager.setLevel(target, Integer.parseInt(args[2]));
            case "addxp" -> levelManager.addXpRaw(target, Long.parseLong(args[2]));
            default -> levelManager.resetPlayer(target);
        }
        // Reread after the change to report the result: after addxp 310 at level 4, the tests
        // expect level 5 with 10 XP.
        PlayerData pd = dataManager.get(target.getUniqueId());
        send(sender, "&a" + pd.getName() + " is now level " + pd.getLevel() + " with " + pd.getXp() + " XP.");
        return true;
    }

    /** An online player with a record, or null once the sender is told so. */
    private Player findPlayer(CommandSender sender, String name) {
        Player target = Bukkit.getPlayerExact(name);
        // The cache check guarantees that later dataManager.get calls for this player find a
        // record.
        if (target != null && dataManager.isCached(target.getUniqueId())) return target;
        send(sender, levelManager.getMsgPlayerNotFound().replace("{player}", name));
        return null;
    }

    private void send(CommandSender sender, String message) {
        sender.sendMessage(ColorUtil.color(levelManager.getMsgPrefix() + message));
    }
}
