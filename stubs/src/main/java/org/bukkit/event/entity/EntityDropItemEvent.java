// Bukkit API stand-in: no registry serves it.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;

public class EntityDropItemEvent extends Event {
    private final Item drop;

    public EntityDropItemEvent(Item drop) {
        this.drop = drop;
    }

    public Item getItemDrop() {
        return drop;
    }
}
