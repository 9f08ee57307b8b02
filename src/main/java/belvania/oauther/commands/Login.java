/*
 * Logs a player in by checking one password argument against the value stored for their display
 * name. Only names in Main.unlogged may log in. A failed-attempt counter in Main.tries, limited by
 * the "tries" config value, runs the console commands listed in "tries-cmds" once the limit is
 * passed. On success the name leaves Main.unlogged, Main.sessions gets an expiry time in
 * milliseconds, and all active potion effects are cleared.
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

public class Login implements CommandExecutor {

    /**
     * "Login" Command
     * Usage: /login (password)
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Check if Sender is player
        if (!(sender instanceof Player)) {
            // Only a Player can be in Main.unlogged, so other senders get colour-coded plain text
            // and the command ends.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.messages.getString("ERRORS.ONLY_FOR_PLAYERS")));
            return true;
        }
        Player p = (Player) sender;
        // Permissions Check
        if (!sender.hasPermission("oauther.login")) {
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.NO_PERMS"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.NO_PERMS"));
            return true;
        }
        // Check if player is already logged in
        if (!Main.unlogged.contains(p.getDisplayName())) {
            // A name missing from Main.unlogged counts as already authenticated, so no password is
            // checked.
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.ALREADY_LOGGED"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.ALREADY_LOGGED"));
            return false;
        }
        //Command usage check
        if (args.length < 1){
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("USAGES.LOGIN"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("USAGES.LOGIN"));
            return false;
        }
        //Anti-Bruteforce check
        if(Main.config.getInt("tries") != 0){
            // A limit of 0 turns the counter off. The first attempt stores 1 and each wrong
            // password adds 1. With a limit of 3, attempts start at counts 1, 2 and 3, and the
            // fourth, at count 4, is blocked. This method never resets the count.
            if(Main.tries.containsKey(p.getDisplayName())){
                if(Main.tries.get(p.getDisplayName()) > Main.config.getInt("tries")){
                    // Each listed command runs as the console on every blocked attempt, and the
                    // password is not checked.
                    Main.config.getStringList("tries-cmds").forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
                    return false;
                }
            }else {
                Main.tries.put(p.getDisplayName(), 1);
            }
        }
        // Get password for player
        SQLController controller = Main.getSQLController();
        // An empty string from the controller means no record exists for this display name.
        if (controller.get(p.getDisplayName()) == "") {
            if (Main.msgs.isJsonEnabled())
                OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.NOT_REGISTERED"));
            else
                OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.NOT_REGISTERED"));
            return false;
        } else {
            // Security Check
            String password = args[0];
            //Encode password
            String coded = password;
            // The typed password gets the same hashing as Changepassword; with noEnc, or if
            // hashing throws, the raw text is compared.
            if (!controller.noEnc)
                try {
                    coded = controller.hash(password, controller.algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                    coded = password;
                }
            if (controller.get(p.getDisplayName()).equals(coded)){
                //Correct Password
                Main.unlogged.remove(Main.unlogged.indexOf(p.getDisplayName()));
                // After the reply, a session expiry is stored: sessionTime is multiplied by 20 and
                // then by 50, a net factor of 1000. A sessionTime of 30 gives now plus 30000 ms.
                if (Main.msgs.isJsonEnabled())
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("SUCCESS.LOGGED"));
                else
                    OAuther.sendMessage(p, Main.msgs.getMessage("SUCCESS.LOGGED"));
                //Add player to session system
                Main.sessions.put(p.getDisplayName(), System.currentTimeMillis() + ((Main.getInstance().getConfig().getLong("sessionTime") * 20l) * 50));
                //Remove Blindness
                p.getActivePotionEffects().forEach(potEff -> p.removePotionEffect(potEff.getType()));
                // The line above clears every active potion effect, whatever its type, not only
                // blindness.
                return true;
            } else {
                //Wrong Password
                if (Main.msgs.isJsonEnabled())
                    OAuther.sendMessage(p, Main.msgs.getJSONMessage("ERRORS.INCORRECT_PASS"));
                else
                    OAuther.sendMessage(p, Main.msgs.getMessage("ERRORS.INCORRECT_PASS"));
             // Only an existing counter is raised, so with a limit of 0 no entry is ever created
             // here.
             if(Main.tries.containsKey(p.getDisplayName())){
                 Main.tries.put(p.getDisplayName(), Main.tries.get(p.getDisplayName()) + 1);
             }
                return false;
            }
        }
    }

}
