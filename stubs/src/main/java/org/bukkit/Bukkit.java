// Stand-in for the game server's API (see README.md).
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    public static PrintStream out = System.out;
    public static final Map<String, Player> players = new ConcurrentHashMap<>();
    public static final Map<String, PluginCommand> commands = new HashMap<>();
    public static final Set<String> defaultPermissions = new HashSet<>();
    public static PluginManager pluginManager = new PluginManager();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { out.println("[CONSOLE] " + message); }
        public boolean hasPermission(String permission) { return true; }
    };

    private Bukkit() {}

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        out.println((sender instanceof Player ? ((Player) sender).getDisplayName() : "CONSOLE") + " issued server command: /" + commandLine);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    public static CommandSender getConsoleSender() { return console; }

    /**
     * Only the three fixed names give a world in this stub, while the server looks the name up
     * among its loaded worlds.
     */
    public static World getWorld(String name) { return World.NAMES.contains(name) ? new World(name) : null; }

    public static PluginManager getPluginManager() { return pluginManager; }

    public static Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    /**
     * Only an exact name matches here, while the server also accepts a name prefix.
     */
    public static Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public static BukkitScheduler getScheduler() { return scheduler; }
}
