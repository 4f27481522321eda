// Bukkit API stand-in: no registry serves it.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Slots 0-8 are the hotbar. An empty slot is null; an empty hand reads as an AIR stack.
 */
public class PlayerInventory {
    public final ItemStack[] contents = new ItemStack[36];
    public int heldItemSlot;
    public ItemStack offHand;

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public ItemStack getItemInMainHand() {
        return orAir(contents[heldItemSlot]);
    }

    public ItemStack getItemInOffHand() {
        return orAir(offHand);
    }

    public ItemStack getItemInHand() {
        return getItemInMainHand();
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
