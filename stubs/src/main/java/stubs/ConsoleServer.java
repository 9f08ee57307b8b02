// Stand-in for the game server (see README.md): loads the plug-in that plugin.yml names and drives it from console lines.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {
    private static JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        start(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (line.isBlank()) continue;
                if (!handle(line)) System.exit(0);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        handle("stop");
        System.exit(0);
    }

    @SuppressWarnings("unchecked")
    public static void start(File root) throws Exception {
        Map<String, Object> description;
        try (InputStream in = ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Bukkit.players.clear();
        Bukkit.commands.clear();
        Bukkit.defaultPermissions.clear();
        Bukkit.pluginManager = new PluginManager();
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, command) -> {
            PluginCommand pluginCommand = new PluginCommand();
            Bukkit.commands.put(name, pluginCommand);
            if (command != null && command.get("aliases") != null)
                ((List<String>) command.get("aliases")).forEach(alias -> Bukkit.commands.put(alias, pluginCommand));
        });
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((name, permission) -> {
            if (Boolean.TRUE.equals(permission.get("default"))) Bukkit.defaultPermissions.add(name);
        });
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        plugin.onLoad();
        plugin.onEnable();
    }

    /** Runs one console line; false once the server has stopped. */
    public static boolean handle(String line) {
        synchronized (Bukkit.getScheduler()) {
            return run(line);
        }
    }

    private static boolean run(String line) {
        String[] words = line.trim().split(" +", 3);
        Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : null;
        if (player == null && words.length > 1 && List.of("chat", "move", "break", "place", "drop", "pickup", "quit").contains(words[0])) {
            Bukkit.out.println(words[1] + " is not online");
            return true;
        }
        switch (words[0]) {
            case "stop":
                plugin.onDisable();
                return false;
            case "join":
                player = new Player(words[1]);
                // A second join under an online name replaces that player with no quit event,
                // where Bukkit kicks the old session first.
                Bukkit.players.put(words[1].toLowerCase(), player);
                Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
                break;
            case "quit":
                Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
                Bukkit.players.remove(words[1].toLowerCase());
                break;
            case "chat":
                if (words[2].startsWith("/")) {
                    // Dispatches the original text, ignoring any change a listener made to the
                    // event's message, where Bukkit runs the event's message.
                    if (call(new PlayerCommandPreprocessEvent(player, words[2]))) Bukkit.dispatchCommand(player, words[2].substring(1));
                } else if (call(new AsyncPlayerChatEvent(player))) {
                    // Sends every online player a fixed format, ignoring the event's format and
                    // recipients, which Bukkit applies.
                    for (Player other : Bukkit.getOnlinePlayers()) other.sendMessage("<" + player.getDisplayName() + "> " + words[2]);
                }
                break;
            case "move": call(new PlayerMoveEvent(player)); break;
            case "break": call(new BlockBreakEvent(player)); break;
            case "place": call(new BlockPlaceEvent(player)); break;
            case "drop": call(new PlayerDropItemEvent(player)); break;
            case "pickup": call(new EntityPickupItemEvent(player)); break;
            default: Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.trim());
        }
        return true;
    }

    private static boolean call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        Bukkit.out.println(event.getClass().getSimpleName() + " by " + event.getPlayer().getDisplayName() + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
        return !event.isCancelled();
    }
}
