/*
 * Plugin entry point that owns the shared login state read by the listener and the API: the
 * unlogged list, the session expiry map, the tries map, and the loaded config and message files.
 * onLoad creates the collections and a single-thread scheduler. onEnable checks for updates,
 * copies and loads config.yml and messages.yml, registers the listener and five command executors,
 * opens the SQL controller and starts the reminder task. Reminder rounds are timed on the
 * scheduler thread but each round runs on the Bukkit main thread. onDisable stops the scheduler
 * and clears the unlogged list.
 */
package belvania.oauther;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import belvania.oauther.api.OAuther;
import belvania.oauther.commands.Changepassword;
import belvania.oauther.commands.Login;
import belvania.oauther.commands.Logout;
import belvania.oauther.commands.Register;
import belvania.oauther.commands.Unregister;
import belvania.oauther.mysql.SQLController;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private static Main instance; // Instance needed for main methods
    private static SQLController sqlcontroller; // Tools for Database work
    public static List<String> unlogged; // List of unlogged players
    /**
     * Display name to session expiry in epoch milliseconds, compared with
     * System.currentTimeMillis() on join.
     */
    public static HashMap<String, Long> sessions;
    public static HashMap<String, Integer> tries;
    public static FileConfiguration messages;
    public static FileConfiguration config;
    private ScheduledExecutorService service; // Scheduler service for regular reminder messages
    public static Messages msgs;

    /**
     * onLoad runs before onEnable, so the collections and scheduler exist before any listener or
     * command is registered.
     */
    public void onLoad() {
        instance = this;
        unlogged = new ArrayList<>();
        sessions = new HashMap<>();
        tries = new HashMap<>();
        service = Executors.newSingleThreadScheduledExecutor();
    }

    public void onEnable() {

        // Only FOUND_NEW and UNAVAILABLE are logged; LATEST matches no case and prints nothing.
        UpdateCheck.of(instance).currentVersion("v1.5").resourceId(77089)
                .handleResponse((versionResponse, version) -> {
                    switch (versionResponse) {
                        case FOUND_NEW:
                            getLogger().info("New version of OAuther available! Download by link: https://www.spigotmc.org/resources/oauther.77089/");
                            break;
                        case UNAVAILABLE:
                            getLogger().info("Failed to check updates for OAuther.");
                            break;
                    }
                }).check();

        File config = new File(this.getDataFolder(), "config.yml");
        // saveDefaultConfig writes the bundled config.yml only when none exists, and saveResource
        // with replace false leaves an existing messages.yml untouched.
        if (!config.exists()) this.saveDefaultConfig();
        this.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(new File(this.getDataFolder(), "messages.yml"));

        // Loaded straight from the file into the static field, separate from the getConfig() copy
        // that the command handler reads.
        Main.config = YamlConfiguration.loadConfiguration(new File(this.getDataFolder(), "config.yml"));

        // The json flag is read from messages.yml itself and decides which send path every message
        // uses.
        msgs = new Messages(messages.getBoolean("json"), messages);

        Bukkit.getPluginManager().registerEvents(new Handler(), instance);

        getCommand("register").setExecutor(new Register());
        getCommand("login").setExecutor(new Login());
        getCommand("loginout").setExecutor(new Logout());
        getCommand("unregister").setExecutor(new Unregister());
        getCommand("changepassword").setExecutor(new Changepassword());

        // If the controller cannot be built, the exception is printed and enabling goes on with
        // sqlcontroller unset.
        try { sqlcontroller = new SQLController(); } catch (Exception e) { e.printStackTrace(); }

        runMsgSender();

        getLogger().info("Enabled!");
    }

    public void onDisable() {
        // Shutting the scheduler down first stops further reminder rounds; awaitTermination with a
        // zero timeout returns at once without waiting.
        stopMsgSender();
        unlogged.clear();
        getLogger().info("Disabled!");
    }

    private void stopMsgSender() {
        try {
            service.shutdown();
            service.awaitTermination(0, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void runMsgSender() {
        // After a one-second delay and then every messagesTimeout seconds, the executor thread
        // hands the round to runTask, so player lookups and sends run on the main server thread.
        service.scheduleAtFixedRate(() -> Bukkit.getScheduler().runTask(this, () -> Bukkit.getOnlinePlayers().forEach(player -> {

            // An empty string from the controller marks an unregistered player, who gets the
            // register reminder; registered but unlogged players get the login reminder; logged-in
            // players get nothing.
            if (sqlcontroller.get(player.getDisplayName()) == "") {
                if (unlogged.contains(player.getDisplayName())) {

                    if (msgs.isJsonEnabled()) OAuther.sendMessage(player, msgs.getJSONMessage("REGULAR.REG_MSG"));
                        else OAuther.sendMessage(player, msgs.getMessage("REGULAR.REG_MSG"));
                    // Titles are stored as title and subtitle joined by a line break, so the
                    // message must contain one for both parts to exist.
                    String[] title_sp = msgs.getMessage("REGULAR.REG_TITLE").split("\n");
                    // titleDuration is in seconds and times 20 gives ticks, e.g. 3 becomes 60
                    // ticks on screen, with zero fade in and fade out.
                    player.sendTitle(title_sp[0], title_sp[1], 0, config.getInt("titleDuration") * 20, 0);

                }
            } else  if (unlogged.contains(player.getDisplayName())) {

                if (msgs.isJsonEnabled()) OAuther.sendMessage(player, msgs.getJSONMessage("REGULAR.LOG_IN_MSG"));
                    else OAuther.sendMessage(player, msgs.getMessage("REGULAR.LOG_IN_MSG"));
                String[] title_sp = msgs.getMessage("REGULAR.LOG_IN_TITLE").split("\n");
                player.sendTitle(title_sp[0], title_sp[1], 0, config.getInt("titleDuration") * 20, 0);

            }
        })), 1, config.getLong("messagesTimeout"), TimeUnit.SECONDS );
    }

    /**
     * Set in onLoad, so this returns null before the plugin loads.
     */
    public static Main getInstance() {
        return instance;
    }

    public static SQLController getSQLController() {
        return sqlcontroller;
    }

}
