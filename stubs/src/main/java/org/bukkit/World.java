// Stand-in for the game server's API (see README.md).
package org.bukkit;

import java.util.List;

public class World {
    static final List<String> NAMES = List.of("world", "world_nether", "world_the_end");
    private final String name;

    public World(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
