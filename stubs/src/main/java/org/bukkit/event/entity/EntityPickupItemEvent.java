// Stand-in for the game server's API (see README.md).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class EntityPickupItemEvent extends Event {
    public EntityPickupItemEvent(Player player) { super(player); }

    public Entity getEntity() { return getPlayer(); }
}
