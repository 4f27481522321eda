// Bukkit API stand-in: no registry serves it.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Bukkit's event also gives the block that was hit.
 */
public class ProjectileHitEvent extends Event {
    private final Entity entity;
    private final Entity hitEntity;

    public ProjectileHitEvent(Entity entity, Entity hitEntity) {
        this.entity = entity;
        this.hitEntity = hitEntity;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }
}
