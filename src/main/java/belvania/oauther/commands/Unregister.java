/*
 * Admin command that deletes a stored password record and can be run by players or the console.
 * The argument becomes the key the other commands use: an online player's display name if
 * Bukkit.getPlayer finds one, otherwise the argument itself. After removal the name is put in
 * Main.unlogged, so an online target must authenticate again. Players get each message through
 * OAuther in JSON or plain form, and other senders get colour-coded text.
 */
package belvania.oauther.commands;

import belvania.oauther.Main;
import belvania.oauther.api.OAuther;
import belvania.oauther.mysql.SQLController;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Unregister implements CommandExecutor {

    /**
     * "Unregister" Command
     * Usage: /unregister (name)
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        //Permissions check
        if (!sender.hasPermission("oauther.admin.unregister")) {
            // Players get messages through OAuther; console and other senders get colour-coded
            // plain text.
            if (sender instanceof Player){
                Player p = (Player) sender;
                if (Main.msgs.isJsonEnabled())
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.NO_PERMS"));
                else
                    OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.NO_PERMS"));
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("ERRORS.NO_PERMS")));
            }
            return true;
        }
        // Check if Arguments are valid
        if (args.length < 1){
            if(sender instanceof Player){
                Player p = (Player) sender;
                if (Main.msgs.isJsonEnabled())
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("USAGES.UNREGISTER"));
                else
                    OAuther.sendMessage(p, Main.msgs.getMessage("USAGES.UNREGISTER"));
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("USAGES.UNREGISTER")));
            }
            // Returning false also makes Bukkit print the command's usage text.
            return false;
        }
        // Resolve the target name (display name if online)
        String name = args[0];
        Player targetPlayer = Bukkit.getPlayer(name);
        // For a player who is not online, the raw argument is used as the key, so its spelling has
        // to match the stored name.
        String target = targetPlayer == null ? name : targetPlayer.getDisplayName();
        SQLController controller = Main.getSQLController();
        // An empty string means no record; true is returned, so no usage text follows.
        if (controller.get(target).equals("")) {
            if (sender instanceof Player){
                Player p = (Player)sender;
                if (Main.msgs.isJsonEnabled())
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.UNREG_NOT_REGISTERED"));
                else
                    OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.UNREG_NOT_REGISTERED"));
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("ERRORS.UNREG_NOT_REGISTERED")));
            }
            return true;
        }
        controller.remove(target);
        // The guard keeps a name from being listed twice; Login removes only the first match it
        // finds through indexOf.
        if (!Main.unlogged.contains(target)) {
            Main.unlogged.add(target);
        }
        // Players get the success message through OAuther; other senders get colour-coded text.
        if (sender instanceof Player){
            Player p = (Player)sender;
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("SUCCESS.UNREGISTERED"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("SUCCESS.UNREGISTERED"));
            return true;
        } else {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("SUCCESS.UNREGISTERED")));
            return true;
        }
    }

}
