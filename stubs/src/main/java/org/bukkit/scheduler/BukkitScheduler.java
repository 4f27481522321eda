// Bukkit API stand-in: no registry serves it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Delays and periods are in server ticks.
 */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
