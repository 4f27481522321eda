// Bukkit API stand-in: no registry serves it.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static String getName() {
        return "StandIn";
    }

    public static String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    /**
     * Fixed false in this stub, while Bukkit asks the running server for its online mode.
     */
    public static boolean getOnlineMode() {
        return false;
    }
}
