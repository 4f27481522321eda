// Bukkit API stand-in: no registry serves it.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM, ARROW, PLAYER, UNKNOWN
}
