/*
 * Ties server events to the managers. A join loads or creates the player's cached record, and a
 * quit unloads it. A broken block, or a mob killed by a player, asks LevelManager to grant XP
 * under a source key, together with the block or entity type name.
 */
package dev.valvidex.listeners;

import dev.valvidex.managers.DataManager;
import dev.valvidex.managers.LevelManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Loads and saves players' records as they come and go, and grants XP for play. */
public class PlayerListener implements Listener {

    private final DataManager dataManager;
    private final LevelManager levelManager;

    public PlayerListener(DataManager dataManager, LevelManager levelManager) {
        this.dataManager = dataManager;
        this.levelManager = levelManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        dataManager.getOrCreate(event.getPlayer().getUniqueId(), event.getPlayer().getName());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        dataManager.unload(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // For stone with block-break at 5, the tests show this as "+5 XP (STONE)".
        levelManager.grantXp(event.getPlayer(), "block-break", event.getBlock().getType().name());
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Only kills by a player earn XP.
        Player killer = event.getEntity().getKiller();
        if (killer != null) levelManager.grantXp(killer, "mob-kill", event.getEntity().getType().name());
    }
}
