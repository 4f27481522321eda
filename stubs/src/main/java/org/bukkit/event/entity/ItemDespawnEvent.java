// Bukkit API stand-in: no registry serves it.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;

public class ItemDespawnEvent extends Event {
    private final Item entity;

    public ItemDespawnEvent(Item entity) {
        this.entity = entity;
    }

    public Item getEntity() {
        return entity;
    }
}
