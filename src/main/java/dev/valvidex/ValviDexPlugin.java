package dev.valvidex;

import dev.valvidex.commands.ValviDexCommand;
import dev.valvidex.listeners.PlayerListener;
import dev.valvidex.managers.DataManager;
import dev.valvidex.managers.LevelManager;

import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in's start: the server creates it from plugin.yml and enables it. */
public class ValviDexPlugin extends JavaPlugin {

    private DataManager dataManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        dataManager = new DataManager(this);
        LevelManager levelManager = new LevelManager(this, dataManager);
        getServer().getPluginManager().registerEvents(new PlayerListener(dataManager, levelManager), this);
        getCommand("valvidex").setExecutor(new ValviDexCommand(this, dataManager, levelManager));
    }

    @Override
    public void onDisable() {
        // Online players' progress lives only in the cache until it is saved.
        if (dataManager != null) dataManager.saveAll();
    }

    public boolean isDebugEnabled() {
        return getConfig().getBoolean("debug", false);
    }
}
