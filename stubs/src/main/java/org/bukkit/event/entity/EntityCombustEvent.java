// Bukkit API stand-in: no registry serves it.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

/**
 * Bukkit's event also carries the burn duration.
 */
public class EntityCombustEvent extends Event {
    private final Entity entity;

    public EntityCombustEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public EntityType getEntityType() {
        return entity.getType();
    }
}
