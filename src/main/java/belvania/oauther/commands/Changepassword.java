/*
 * Handles the player-only command that replaces a stored password after verifying the old one. The
 * typed old password is hashed with the controller's algorithm unless noEnc is set, then compared
 * with the value stored under the player's display name. If it matches and the new password has at
 * least five characters, the record is removed and written again with the new password and the
 * player's current IP. Each failed check sends its configured message, in JSON or plain form as
 * Main.msgs decides, and ends the command.
 */
package belvania.oauther.commands;

import belvania.oauther.Main;
import belvania.oauther.api.OAuther;
import belvania.oauther.mysql.SQLController;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Changepassword implements CommandExecutor {

    /**
     * "changepassword" Command
     * Usage: /changepassword (old_password) (new_password)
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Check if Sender is player
        if (!(sender instanceof Player)) {
            // Only a Player has a display name to look up, so other senders get colour-coded plain
            // text and the command ends.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("ERRORS.ONLY_FOR_PLAYERS")));
            return true;
        }
        Player p = (Player) sender;
        // Permissions Check
        if (!sender.hasPermission("oauther.changepassword")) {
            if (sender instanceof Player) {
                if (Main.msgs.isJsonEnabled()) {
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.NO_PERMS"));
                } else
                    OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.NO_PERMS"));
            }
            return true;
        }
        //Command usage check
        if (args.length < 2) {
            if (sender instanceof Player)
                if (Main.msgs.isJsonEnabled())
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("USAGES.CHANGE_PASSWORD"));
                else
                    OAuther.sendMessage(p, Main.msgs.getMessage("USAGES.CHANGE_PASSWORD"));
            // Returning false also makes Bukkit print the command's usage text after the
            // configured usage message.
            return false;
        }
        String old_p = args[0];
        String new_p = args[1];
        // Get password for player
        SQLController controller = Main.getSQLController();
        // The controller reports a name with no stored password as an empty string, so the command
        // stops before any hashing.
        if (controller.get(p.getDisplayName()) == "") {
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.NOT_REGISTERED"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.NOT_REGISTERED"));
            return false;
        }
        String coded_old_p = old_p;
        // With noEnc set, stored values are plain passwords and the typed text is compared
        // unchanged; if hashing throws, the stack trace is printed and the raw text is compared
        // instead.
        if (!controller.noEnc)
            try {
                coded_old_p = controller.hash(old_p, controller.algorithm);
            } catch (Exception e) {
                e.printStackTrace();
                coded_old_p = old_p;
            }
        // Security Check
        if (coded_old_p.equals(controller.get(p.getDisplayName()))) {
            // Minimum length check
            if (new_p.length() < 5) {
                if (Main.msgs.isJsonEnabled())
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.LOW_CHARS"));
                else
                    OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.LOW_CHARS"));
                // A new password under five characters is refused before anything is written:
                // "abcd" stops here and "abcde" goes on.
                return false;
            }
            //Replace the Password
            controller.remove(p.getDisplayName());
            // The old record was removed just before this, so the name's entry is rebuilt from the
            // new password and the address the player is connected from now.
            controller.write(p.getDisplayName(), new_p, p.getAddress().getAddress().getHostAddress());
            // The "json" key in the messages file picks the reply path. When it is true, the
            // message goes through OAuther.sendMessage and the method returns here. When it is
            // false, the colour-coded plain text below is sent and the final return true is
            // reached.
            if (Main.messages.getBoolean("json")) {
                if (Main.msgs.isJsonEnabled())
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("SUCCESS.PWD_CHANGED"));
                else
                    OAuther.sendMessage(p, Main.msgs.getMessage("SUCCESS.PWD_CHANGED"));
               return true;
            }
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("SUCCESS.PWD_CHANGED")));
        } else {
            // Reached when the old password, after the same hashing, differs from the stored
            // value; nothing is changed.
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.PWD_DOESNT_MATCH"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.PWD_DOESNT_MATCH"));
            return false;
        }
        return true;
    }

}
