/*
 * Bukkit event listener that keeps players whose display names are in Main.unlogged from acting,
 * and sets up each player on join. On join it runs the configured console commands and can
 * teleport the player and apply potion effects. It then either honours an unexpired session from
 * Main.sessions or adds the player's display name to the unlogged list. The other handlers cancel
 * block break, place, move, chat, command, drop and pickup events while that name stays listed,
 * and quitting removes it. Main must have created these shared collections in onLoad before any
 * event fires.
 */
package belvania.oauther;

import belvania.oauther.api.OAuther;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@SuppressWarnings("unused")
public class Handler implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        // Each join-cmds entry runs as the console before any login check, so it runs on every
        // join, logged in or not.
        Main.config.getStringList("join-cmds").forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));

        if (Main.config.getBoolean("joinPlace.enable")) {
            ConfigurationSection sec = Main.config.getConfigurationSection("joinPlace");
            // The world is looked up by name and x, y, z are read as doubles; this Location
            // constructor leaves yaw and pitch at zero.
            Location loc = new Location(Bukkit.getWorld(sec.getString("world")), sec.getDouble("x"), sec.getDouble("y"), sec.getDouble("z"));
            p.teleport(loc);
        }
        if (Main.config.getBoolean("joinEffects.enable")) {
            ConfigurationSection sec = Main.config.getConfigurationSection("joinEffects");
            sec.getStringList("effects").forEach(eff -> {
                // Each entry has the form name:amplifier:duration, e.g. "speed:1:200" gives SPEED
                // at amplifier 1 for 200 ticks; PotionEffect takes duration before amplifier,
                // hence the swapped order when it is built.
                String[] splitted = eff.split(":");

                String eff_name = splitted[0].toUpperCase();
                int amp = Integer.parseInt(splitted[1]);
                int dura = Integer.parseInt(splitted[2]);

                PotionEffect pot_eff = new PotionEffect(PotionEffectType.getByName(eff_name), dura, amp);

                p.addPotionEffect(pot_eff);
            });
        }
        // A session maps the display name to an expiry time in epoch milliseconds; one still in
        // the future skips login.
        if (Main.sessions.containsKey(p.getDisplayName())) {
            if (Main.sessions.get(p.getDisplayName()) > System.currentTimeMillis()) {
                if (Main.msgs.isJsonEnabled()) OAuther.sendMessage(p, Main.msgs.getJSONMessage("SUCCESS.SESSION_ACTIVE"));
                    else OAuther.sendMessage(p, Main.msgs.getMessage("SUCCESS.SESSION_ACTIVE"));

                if (Main.unlogged.contains(p.getDisplayName()))
                    Main.unlogged.remove(Main.unlogged.indexOf(p.getDisplayName()));
                // Returning here keeps the player off the unlogged list; an expired session is
                // removed instead, so the player falls through and is listed.
                return;
            } else Main.sessions.remove(p.getDisplayName());
        }
        // The contains check keeps a name from being listed twice, since the removals here drop
        // only the first match.
        if (!Main.unlogged.contains(p.getDisplayName())) Main.unlogged.add(p.getDisplayName());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        // indexOf with remove(int) takes out the first entry with this name, so a player who left
        // unlogged is not still listed on rejoin.
        if (Main.unlogged.contains(p.getDisplayName()))
            Main.unlogged.remove(Main.unlogged.indexOf(p.getDisplayName()));
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();

        if (Main.unlogged.contains(p.getDisplayName())) e.setCancelled(true);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();

        if (Main.unlogged.contains(p.getDisplayName())) e.setCancelled(true);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();

        // With allowWalk true, unlogged players may move, but every other handler still blocks
        // them.
        if (Main.config.getBoolean("allowWalk")) return;

        if (Main.unlogged.contains(p.getDisplayName())) e.setCancelled(true);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();

        // AsyncPlayerChatEvent may fire off the main thread, and it reads the same shared list as
        // the other handlers.
        if (Main.unlogged.contains(p.getDisplayName())) e.setCancelled(true);
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();

        // A one-element array lets the lambda set the flag, because locals captured by a lambda
        // must be effectively final.
        final boolean[] startsWithCommand = {false};
        // Allowed commands are read from the plugin's getConfig() copy, not Main.config, and are
        // matched as raw prefixes of the message including its slash, e.g. "/login" also matches
        // "/loginabc".
        Main.getInstance().getConfig().getStringList("allowedCmds").forEach(allowedCmd -> {
            if (e.getMessage().startsWith(allowedCmd)) {
                startsWithCommand[0] = true;
                // This return only ends the current lambda call; forEach goes on, which cannot
                // clear a flag already set.
                return;
            }
        });

        // A matching allowed command passes even for unlogged players; any other command from them
        // is cancelled.
        if (!startsWithCommand[0]) if (Main.unlogged.contains(p.getDisplayName())) e.setCancelled(true);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {
        Player p = e.getPlayer();

        if (Main.unlogged.contains(p.getDisplayName())) e.setCancelled(true);
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {

        // Only players are tracked, so pickups by other entities are never blocked.
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();

        if (Main.unlogged.contains(p.getDisplayName())) e.setCancelled(true);
    }
}
