// Bukkit API stand-in: no registry serves it.
package org.bukkit.event.inventory;

public enum InventoryType {
    PLAYER;

    public enum SlotType {
        QUICKBAR
    }
}
