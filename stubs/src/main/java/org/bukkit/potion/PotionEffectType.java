// Stand-in for the game server's API (see README.md).
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new HashMap<>();
    static {
        // Only these names exist here, while Bukkit has more, such as CONDUIT_POWER.
        for (String name : ("SPEED SLOW FAST_DIGGING SLOW_DIGGING INCREASE_DAMAGE HEAL HARM JUMP CONFUSION REGENERATION"
                + " DAMAGE_RESISTANCE FIRE_RESISTANCE WATER_BREATHING INVISIBILITY BLINDNESS NIGHT_VISION HUNGER WEAKNESS"
                + " POISON WITHER HEALTH_BOOST ABSORPTION SATURATION GLOWING LEVITATION LUCK UNLUCK SLOW_FALLING").split(" "))
            BY_NAME.put(name, new PotionEffectType(name));
    }
    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public static PotionEffectType getByName(String name) { return BY_NAME.get(name.toUpperCase()); }

    @Override
    public String toString() { return name; }
}
