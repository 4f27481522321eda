// LightAPI stand-in: no registry serves it. The world keeps its light blocks.
package ru.beykerykt.lightapi;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;

import ru.beykerykt.lightapi.chunks.ChunkInfo;

public class LightAPI {
    public static boolean createLight(World world, int x, int y, int z, LightType type, int level, boolean async) {
        world.lights.put(x + " " + y + " " + z, level);
        return true;
    }

    public static boolean deleteLight(World world, int x, int y, int z, LightType type, boolean async) {
        return world.lights.remove(x + " " + y + " " + z) != null;
    }

    /**
     * The block's chunk and its neighbours within the light's reach; they share one list of receivers,
     * the world's players. Null for level 0, which reaches nothing.
     */
    public static List<ChunkInfo> collectChunks(World world, int x, int y, int z, LightType type, int level) {
        if (level == 0) return null;
        List<Player> receivers = new ArrayList<>(world.getPlayers());
        List<ChunkInfo> chunks = new ArrayList<>();
        chunks.add(new ChunkInfo(world, x >> 4, z >> 4, receivers));
        for (int chunkX = (x - level) >> 4; chunkX <= (x + level) >> 4; chunkX++) {
            for (int chunkZ = (z - level) >> 4; chunkZ <= (z + level) >> 4; chunkZ++) {
                if (chunkX != x >> 4 || chunkZ != z >> 4) chunks.add(new ChunkInfo(world, chunkX, chunkZ, receivers));
            }
        }
        return chunks;
    }

    /** Sends the chunk to its receivers: each counts one light update. */
    public static void updateChunk(ChunkInfo chunk, LightType type) {
        chunk.getReceivers().forEach(player -> chunk.getWorld().lightUpdates.merge(player.getUniqueId(), 1, Integer::sum));
    }
}
