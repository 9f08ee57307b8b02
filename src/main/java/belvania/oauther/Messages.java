/*
 * Wraps messages.yml and turns a path into chat text with & colour codes translated, either as a
 * plain string or parsed as a JSON chat component. The constructor writes both settings into
 * static fields, so every instance shares the settings of the latest one built.
 */
package belvania.oauther;

import belvania.oauther.api.OAuther;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.configuration.file.FileConfiguration;

public class Messages {
    private static FileConfiguration messages;
    private static boolean json;

    public Messages(boolean json_bool, FileConfiguration msgs) {
        messages = msgs;
        json = json_bool;
    }

    public boolean isJsonEnabled() {
        return json;
    }

    public TextComponent getJSONMessage(String path) {
        // Colour codes are translated before JSON parsing, so the section-sign codes end up inside
        // the JSON text fields.
        return OAuther.parseJSONMessage(ChatColor.translateAlternateColorCodes('&', messages.getString(path)));
    }

    public String getMessage(String path) {
        return ChatColor.translateAlternateColorCodes('&', messages.getString(path));
    }
}
