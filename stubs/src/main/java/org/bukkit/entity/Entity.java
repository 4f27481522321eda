// Bukkit API stand-in: no registry serves it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {
    Location getLocation();

    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    int getFireTicks();
}
