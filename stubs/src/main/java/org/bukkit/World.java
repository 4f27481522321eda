// Bukkit API stand-in: no registry serves it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class World {
    private final List<Player> players = new ArrayList<>();
    /** The light blocks, "x y z" to level, that the LightAPI stand-in keeps. */
    public final Map<String, Integer> lights = new LinkedHashMap<>();
    /** How many light updates each player has received from the LightAPI stand-in. */
    public final Map<UUID, Integer> lightUpdates = new HashMap<>();

    public List<Player> getPlayers() {
        return players;
    }
}
