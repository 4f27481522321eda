/*
 * Handles the player command that switches dynamic lighting off or on for the sender and saves the
 * choice. A toggle updates both the online Player list and the UUID map in DynamicLights. It then
 * rewrites the NotTrackedPlayers section from the UUID map and saves config.yml, so the setting
 * survives restarts.
 */
package net.fenbevio.gartia.dynamiclights;

import java.io.IOException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

    /**
     * Static, so every executor uses the instance passed to the most recent constructor call.
     */
    private static DynamicLights dynLights;

    public Commands(DynamicLights instance) {
        dynLights = instance;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            // Matches the label the sender typed, so only the exact text dynamiclights toggles
            // anything.
            switch (label) {
                case "dynamiclights":
                    // When AllowToggle is false the command does nothing and sends no message.
                    if (!dynLights.allowtoggle) break;
                    if (DynamicLights.nottrackedplayersuuids.containsKey(p.getUniqueId())) {
                        p.sendMessage("DynLights has been turned on");
                        DynamicLights.nottrackedplayers.remove(p);
                        DynamicLights.nottrackedplayersuuids.remove(p.getUniqueId());
                    } else {
                        p.sendMessage("DynLights has been turned off");
                        DynamicLights.nottrackedplayers.add(p);
                        DynamicLights.nottrackedplayersuuids.put(p.getUniqueId(), true);
                    }
                    FileConfiguration yamlconfig = DynamicLights.yamlconfig;
                    // createSection replaces the whole section with the current map, so UUIDs
                    // removed from the map also vanish from the file.
                    yamlconfig.createSection("NotTrackedPlayers", DynamicLights.nottrackedplayersuuids);
                    try {
                        yamlconfig.save(DynamicLights.conf);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning true here and below, even for console senders or disabled toggling, keeps
            // Bukkit from showing the usage message.
            return true;
        }
        return true;
    }
}
