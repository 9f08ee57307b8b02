/*
 * Returns a logged-in player to the unauthenticated state by adding their display name to
 * Main.unlogged, the list that the login and register commands check. If the name is already
 * listed, the player gets a not-logged-in error instead.
 */
package belvania.oauther.commands;

import belvania.oauther.Main;
import belvania.oauther.api.OAuther;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Logout implements CommandExecutor {

    /**
     * "Logout" Command
     * Usage: /logout
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Check if Sender is player
        if (!(sender instanceof Player)) {
            // Only a Player has a display name to add, so other senders get colour-coded plain
            // text.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("ERRORS.ONLY_FOR_PLAYERS")));
            return true;
        }
        Player p = (Player) sender;
        // Permissions Check
        if (!sender.hasPermission("oauther.logout")) {
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.NO_PERMS"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.NO_PERMS"));
            return true;
        }
        if (!Main.unlogged.contains(p.getDisplayName())) {
            // Adding the name makes Login accept a password again; this method leaves the
            // Main.sessions entry as it is.
            Main.unlogged.add(p.getDisplayName());
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("SUCCESS.LOGGED_OUT"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("SUCCESS.LOGGED_OUT"));
        } else {
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.NOT_LOGGED_IN"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.NOT_LOGGED_IN"));
        }
        // True is returned in both branches, so Bukkit never adds its usage text here.
        return true;
    }

}
