// Stand-in of the Paper server: loads the plug-in that plugin.yml names, runs console lines (see README.md)
// and prints as plain text what reaches players and the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    final Map<String, Player> players = new HashMap<>();
    final CommandSender console = new CommandSender("CONSOLE") {
        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    };
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
        // Each new Server replaces the static one, which Paper's Bukkit.setServer refuses.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = new Server(System.out);
        server.enable(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) server.run(line.strip());
            } catch (RuntimeException e) {
                server.out.println("[server] error: " + e);
            }
        }
        server.plugin.onDisable();
    }

    /** Creates and enables the plug-in, with its commands and the data folder plugins/NAME. */
    public JavaPlugin enable(File pluginsFolder) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, name), name);
        ((Map<?, ?>) description.get("commands")).keySet().forEach(command -> commands.put((String) command, new PluginCommand()));
        plugin.onEnable();
        return plugin;
    }

    public void run(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(words[1]);
                players.put(words[1].toLowerCase(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                players.remove(words[1].toLowerCase());
            }
            case "perm" -> player(words[1]).addPermission(words[2]);
            case "break" -> pluginManager.callEvent(
                    new BlockBreakEvent(new Block(Material.valueOf(words[2].toUpperCase())), player(words[1])));
            case "kill" -> pluginManager.callEvent(
                    new EntityDeathEvent(new LivingEntity(EntityType.valueOf(words[2].toUpperCase()), player(words[1]))));
            case "as" -> dispatchCommand(player(words[1]), line.split("\\s+", 3)[2]);
            default -> dispatchCommand(console, line);
        }
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // Commands that no plugin registered are only echoed; Paper would run built-in ones such
        // as say or give.
        if (command == null) out.println("[server] " + sender.getName() + " ran: " + commandLine);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void print(String where, Component message) {
        // Colour codes are removed, so output is plain text.
        out.println("[" + where + "] " + LegacyComponentSerializer.legacySection().serialize(message).replaceAll("§.", ""));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
