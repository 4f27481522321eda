/*
 * Keeps a block light following one entity through LightAPI. The constructor places the first
 * light, the moving method is called again to shift it when the entity enters another block, and
 * Disable takes it away. The last* fields hold where the light currently sits. Both placing and
 * removing resend the affected chunks, leaving out players in the plugin's nottrackedplayers set
 * when allowtoggle is on. Equality and hashing rest only on the entity ID, so two trackers for the
 * same entity match in hash-based collections.
 */
package net.fenbevio.gartia.dynamiclights;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import ru.beykerykt.lightapi.LightAPI;
import ru.beykerykt.lightapi.LightType;
import ru.beykerykt.lightapi.chunks.ChunkInfo;

public class EntityLightTracker {
   DynamicLights dynamicLights; 
   Entity entity;
   int entityID;
   World world;
   int blockX;
   int blockY;
   int blockZ;
   World lastWorld;
   int lastBlockX;
   int lastBlockY;
   int lastBlockZ;
   LightType lightType = LightType.BLOCK;
   int lightLevel;
   boolean enabled;
   boolean async;

    /**
     * lightlevel is unboxed into lightLevel, so a null argument throws NullPointerException.
     * Passing true skips removal because no light has been placed yet.
     */
    public EntityLightTracker(Entity e, Integer lightlevel) {
        dynamicLights = DynamicLights.getPlugin();
        entity = e;
        entityID = e.getEntityId();
        enabled = true;
        lightLevel = lightlevel;
        async = dynamicLights.isAsync;
        LightThatShitup(true);
    }

    public void LightThatShitup(boolean newL) {
        if (!enabled) {
            return;
        }
        if (entity == null) {
            return;
        }
        world = entity.getLocation().getWorld();
        blockX = entity.getLocation().getBlockX();
        blockY = entity.getLocation().getBlockY();
        blockZ = entity.getLocation().getBlockZ();
        // Comparing against the last placed block stops work while the entity stays within one
        // block; worlds are compared by reference.
        if (world == lastWorld && blockX == lastBlockX && blockY == lastBlockY && blockZ == lastBlockZ) {
            return;
        }
        // Removal must run before the last* fields are overwritten below, since RemoveLight
        // deletes at that position. For example, moving from x=10 to x=11 deletes the light at 10,
        // then creates it at 11.
        if (!newL) {
            RemoveLight();
        }
        boolean success = LightAPI.createLight(world, blockX, blockY, blockZ, LightType.BLOCK, lightLevel, async);
        // On failure the last* fields keep their old values, so the next call sees a changed block
        // and tries again.
        if (success == false) {
            return;
        }
        List<ChunkInfo> info = LightAPI.collectChunks(world, blockX, blockY, blockZ, lightType, lightLevel);
        if (info != null) {
            if (dynamicLights.allowtoggle) for (ChunkInfo chunk : info) {
                // Players who turned dynamic lights off don't receive the chunk update
                Collection<? extends Player> players = chunk.getReceivers();
                List<Player> playerstoremove = new ArrayList<Player>();
                // This check skips building the removal list in the common case where no receiver
                // has opted out.
                if (players.stream().anyMatch(dynamicLights.nottrackedplayers::contains)){
                    players.forEach(player -> {
                        if (dynamicLights.nottrackedplayers.contains(player)){
                            playerstoremove.add(player);
                        }
                    });
                }
                if (!playerstoremove.isEmpty()){
                    players.removeAll(playerstoremove);
                }
            }
            info.forEach(c -> LightAPI.updateChunk(c, lightType));
        }
        // These are set only after a successful placement, and are what RemoveLight and the
        // early-return check read.
        lastWorld = world;
        lastBlockX = blockX;
        lastBlockY = blockY;
        lastBlockZ = blockZ;
    }
    public void RemoveLight() {
        // lastWorld stays null until a light has first been placed, so there is nothing to delete.
        if (lastWorld == null) {
            return;
        }
        boolean success = LightAPI.deleteLight(lastWorld, lastBlockX, lastBlockY, lastBlockZ, lightType, async);
        if (success == false) {
            return;
        }
        // The current lightLevel sets the range used to collect the chunks that need resending.
        List<ChunkInfo> info = LightAPI.collectChunks(lastWorld, lastBlockX, lastBlockY, lastBlockZ, lightType, lightLevel);
        if (info != null) {
            if (dynamicLights.allowtoggle) for (ChunkInfo chunk : info) {
                // Players who turned dynamic lights off don't receive the chunk update
                Collection<? extends Player> players = chunk.getReceivers();
                List<Player> playerstoremove = new ArrayList<Player>();
                if (players.stream().anyMatch(dynamicLights.nottrackedplayers::contains)){
                    players.forEach(player -> {
                        if (dynamicLights.nottrackedplayers.contains(player)){
                            playerstoremove.add(player);
                        }
                    });
                }
                if (!playerstoremove.isEmpty()){
                    players.removeAll(playerstoremove);
                }
            }
            info.forEach(c -> LightAPI.updateChunk(c, lightType));
        }
    }

    /**
     * Clearing enabled first makes later calls to the moving method return at once, so the light
     * is not placed again after removal.
     */
    public void Disable() {
        enabled = false;
        RemoveLight();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, entity ID 7 gives 31*1+7 = 38.
        result = prime * result + entityID;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EntityLightTracker other = (EntityLightTracker) obj;
        // Only the entity ID decides equality, which matches hashCode.
        if (entityID != other.entityID)
            return false;
        return true;
    }

}
