// Stand-in of the Paper API's Player.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final UUID uuid;

    /** The UUID is the one an offline-mode server gives the name, so it is the same after a restart. */
    public Player(String name) {
        super(name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return new Location();
    }

    public void sendActionBar(Component message) {
        Bukkit.getServer().print(getName() + " action bar", message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print(getName() + " sound", Component.text(sound.name()));
    }
}
