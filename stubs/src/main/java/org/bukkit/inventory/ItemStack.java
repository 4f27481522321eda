// Bukkit API stand-in: no registry serves it.
package org.bukkit.inventory;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final Set<Enchantment> enchantments = new HashSet<>();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** Null for AIR, as on a server. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : new ItemMeta() {
        };
    }

    /**
     * The level is dropped and only the enchantment's presence is kept, unlike in Bukkit.
     */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.add(enchantment);
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return enchantments.contains(enchantment);
    }
}
