// LightAPI stand-in: no registry serves it. The world keeps its light blocks.
package ru.beykerykt.lightapi.chunks;

import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * One chunk a light reaches. The chunks of one light share their receivers list.
 */
public class ChunkInfo {
    private final World world;
    private final int chunkX;
    private final int chunkZ;
    private final List<Player> receivers;

    public ChunkInfo(World world, int chunkX, int chunkZ, List<Player> receivers) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.receivers = receivers;
    }

    public World getWorld() {
        return world;
    }

    public List<Player> getReceivers() {
        return receivers;
    }

    @Override
    public String toString() {
        return "chunk " + chunkX + " " + chunkZ;
    }
}
