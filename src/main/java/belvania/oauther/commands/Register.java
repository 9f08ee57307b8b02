/*
 * Creates a password record for an unauthenticated player and logs them in at once. Checks run in
 * this order: player sender, permission, presence in Main.unlogged, one argument, at least five
 * characters, and no existing record. The first check that fails sends its message and ends the
 * command. On success the password is written with the player's IP through SQLController, and then
 * the steps from Login's success path follow: the name leaves Main.unlogged, a session expiry is
 * stored and potion effects are cleared.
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

public class Register implements CommandExecutor {

    /**
     * "Register" Command
     * Usage: /register (password)
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Check if Sender is player
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("ERRORS.ONLY_FOR_PLAYERS")));
            return true;
        }
        Player p = (Player) sender;
        // Permissions Check
        if (!sender.hasPermission("oauther.register")) {
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.NO_PERMS"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.NO_PERMS"));
            return true;
        }
        // Check if player is already logged in
        if (!Main.unlogged.contains(p.getDisplayName())) {
            // Registration is only open to names still in Main.unlogged; unlike Login, this case
            // returns true, so no usage text follows.
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.ALREADY_LOGGED"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.ALREADY_LOGGED"));
            return true;
        }
        //Command usage check
        if (args.length < 1){
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("USAGES.REGISTER"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("USAGES.REGISTER"));
            return false;
        }
        SQLController controller = Main.getSQLController();
        //Check for security
        if (args[0].length() < 5) {
            // The length rule runs before the database lookup, so a four-character password is
            // refused without a query.
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.LOW_CHARS"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.LOW_CHARS"));
            return false;
        }
        // Check if player is already registered
        if (controller.get(p.getDisplayName()) != "") {
            // A non-empty value from get means the display name already has a record.
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.ALREADY_REG"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.ALREADY_REG"));
            return false;
        } else {
            // Register
            controller.write(p.getDisplayName(), args[0], p.getAddress().getAddress().getHostAddress());
            // The password is passed to write as typed, together with the address the player is
            // connected from.
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("SUCCESS.REGISTERED"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("SUCCESS.REGISTERED"));
            // The earlier unlogged check means indexOf cannot return -1 here.
            Main.unlogged.remove(Main.unlogged.indexOf(p.getDisplayName()));
            // The expiry is sessionTime times 20 times 50 milliseconds from now, so a sessionTime
            // of 60 gives 60000 ms.
            Main.sessions.put(p.getDisplayName(), System.currentTimeMillis() + ((Main.getInstance().getConfig().getLong("sessionTime") * 20l) * 50));
            // Every active potion effect is removed, whatever its type.
            p.getActivePotionEffects().forEach(potEff -> p.removePotionEffect(potEff.getType()));
            return true;
        }
    }
}
