// Bukkit API stand-in: no registry serves it.
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment ARROW_FIRE = new Enchantment();
}
