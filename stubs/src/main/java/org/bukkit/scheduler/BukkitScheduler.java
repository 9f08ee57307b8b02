// Stand-in for the game server's API (see README.md).
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs the task while no console line is being handled, as the host's main thread would. */
    public synchronized void runTask(JavaPlugin plugin, Runnable task) {
        task.run();
    }
}
