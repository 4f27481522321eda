// Bukkit API stand-in: no registry serves it.
package org.bukkit.event.inventory;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

/**
 * Bukkit's event also gives the slot, item and click type.
 */
public class InventoryClickEvent extends Event {
    private final LivingEntity whoClicked;
    private final InventoryType.SlotType slotType;

    public InventoryClickEvent(LivingEntity whoClicked, InventoryType.SlotType slotType) {
        this.whoClicked = whoClicked;
        this.slotType = slotType;
    }

    public LivingEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }
}
