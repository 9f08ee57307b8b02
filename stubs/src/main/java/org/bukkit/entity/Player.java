// Stand-in for the game server's API (see README.md).
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements Entity, CommandSender {
    private final String name;
    private final List<PotionEffect> effects = new ArrayList<>();
    private final Spigot spigot = new Spigot();

    public Player(String name) { this.name = name; }

    public String getDisplayName() { return name; }

    /**
     * The address is always loopback with port 0.
     */
    public InetSocketAddress getAddress() { return new InetSocketAddress(InetAddress.getLoopbackAddress(), 0); }

    public boolean teleport(Location location) {
        show("teleported to " + location);
        return true;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.add(effect);
        show("effect added: " + effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.removeIf(effect -> effect.getType() == type)) show("effect removed: " + type);
    }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }

    public void sendMessage(String message) { show(message); }

    /**
     * The timing arguments are ignored.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + title + " / " + subtitle);
    }

    /**
     * Permissions come from one shared set for all players, not from per-player grants or operator
     * status.
     */
    public boolean hasPermission(String permission) { return Bukkit.defaultPermissions.contains(permission); }

    public Spigot spigot() { return spigot; }

    private void show(String text) { Bukkit.out.println("[" + name + "] " + text); }

    public class Spigot {
        public void sendMessage(BaseComponent component) { show(component.toPlainText()); }
    }
}
