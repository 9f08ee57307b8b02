// Stand-in for the game server's API (see README.md).
package org.bukkit.event;

public interface Listener {
}
