// Bukkit API stand-in: no registry serves it.
package org.bukkit;

public enum Material {
    AIR, BOW, DIAMOND_AXE,
    GLOWSTONE, JACK_O_LANTERN, SEA_LANTERN, LANTERN, BEACON, LAVA_BUCKET, END_ROD, BLAZE_ROD, TORCH,
    REDSTONE_TORCH, ENDER_CHEST, GLOWSTONE_DUST, MAGMA_BLOCK, DRAGON_EGG, CRYING_OBSIDIAN, SHROOMLIGHT,
    SOUL_LANTERN, SOUL_TORCH;

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
