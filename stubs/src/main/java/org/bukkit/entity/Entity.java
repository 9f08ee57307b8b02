// Stand-in for the game server's API (see README.md).
package org.bukkit.entity;

public interface Entity {
}
