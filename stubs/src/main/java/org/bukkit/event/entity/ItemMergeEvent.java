// Bukkit API stand-in: no registry serves it.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;

public class ItemMergeEvent extends Event {
    private final Item entity;
    private final Item target;

    public ItemMergeEvent(Item entity, Item target) {
        this.entity = entity;
        this.target = target;
    }

    public Item getEntity() {
        return entity;
    }

    public Item getTarget() {
        return target;
    }
}
