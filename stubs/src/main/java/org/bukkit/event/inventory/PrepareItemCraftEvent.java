// Bukkit API stand-in: no registry serves it.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Bukkit's event also gives the crafting inventory and recipe.
 */
public class PrepareItemCraftEvent extends Event {
    private final InventoryView view;

    public PrepareItemCraftEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }
}
