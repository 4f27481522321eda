// Bukkit API stand-in: no registry serves it.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
