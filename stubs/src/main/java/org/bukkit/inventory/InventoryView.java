// Bukkit API stand-in: no registry serves it.
package org.bukkit.inventory;

import org.bukkit.entity.LivingEntity;

public class InventoryView {
    private final LivingEntity player;

    public InventoryView(LivingEntity player) {
        this.player = player;
    }

    public LivingEntity getPlayer() {
        return player;
    }
}
