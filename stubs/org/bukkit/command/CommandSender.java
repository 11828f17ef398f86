// Stand-in of the Paper API's CommandSender.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;

public class CommandSender {

    private final String name;
    private final Set<String> permissions = new HashSet<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Only added nodes count; Paper also honours operators and permission defaults.
     */
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    public void sendMessage(Component message) {
        Bukkit.getServer().print(name + " chat", message);
    }
}
