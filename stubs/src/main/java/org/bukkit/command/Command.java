// Bukkit API stand-in: no registry serves it.
package org.bukkit.command;

public abstract class Command {
}
