/*
 * Offers other code calls to query and change login state and to send chat messages. isLogged
 * reads Main's unlogged list, while isRegistered and changePassword go through the SQL controller.
 * The constructor copies that controller from Main into a static field, so an OAuther must be
 * built after Main has enabled. The static helpers parse JSON chat text into a single component
 * and send plain or component messages.
 */
package belvania.oauther.api;

import belvania.oauther.Main;
import belvania.oauther.mysql.SQLController;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.entity.Player;

public class OAuther {
    private static SQLController controller;

    public OAuther() {
        controller = Main.getSQLController();
    }

    public boolean isLogged(Player p) {
        return !Main.unlogged.contains(p.getDisplayName());
    }

    public boolean isRegistered(Player p) {
        // An empty string from the controller means no stored entry for this display name.
        return controller.get(p.getDisplayName()) != "";
    }

    public String changePassword(Player p, String password, String hash) {
        // For an unregistered player the result is an error text rather than a password.
        if (!isRegistered(p)) return "Player '" + p.getDisplayName() + "' is not registered!";
        String pass = password;
        // With noEnc set the password is kept as given; if hashing throws, the error is printed
        // and pass stays the given text.
        if (!controller.noEnc) try { pass = controller.hash(password, hash); } catch (Exception e) { e.printStackTrace(); }
        // The old row is removed before a new one is written with the player's current IP address.
        controller.remove(p.getDisplayName());
        controller.write(p.getDisplayName(), password, p.getAddress().getAddress().getHostAddress());
        return pass;
    }

    public static TextComponent parseJSONMessage(String json) {
        // The JSON may parse to several components; each is added as an extra of one empty
        // TextComponent so the whole can be sent as a single message.
        BaseComponent[] comp = ComponentSerializer.parse(json);
        TextComponent txt = new TextComponent();
        for (BaseComponent cmp : comp) {
            txt.addExtra(cmp);
        }
        return txt;
    }

    @Deprecated
    public static void sendTextComponent(Player p, TextComponent comp) {
        p.spigot().sendMessage(comp);
    }

    public static void sendMessage(Player p, TextComponent comp) {
        p.spigot().sendMessage(comp);
    }

    /**
     * Plain text goes through Player.sendMessage, while components go through the spigot() sender.
     */
    public static void sendMessage(Player p, String msg) {
        p.sendMessage(msg);
    }
}
