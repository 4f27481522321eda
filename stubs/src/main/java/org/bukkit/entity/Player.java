// Bukkit API stand-in: no registry serves it.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender {
    PlayerInventory getEquipment();

    PlayerInventory getInventory();
}
