/*
 * Serves as the plugin's main class. On enable it loads config.yml, registers the command executor
 * and event listener, and starts a repeating task that tells each entry in the tracker map to
 * update its light. The static maps are the state the other classes share: DLItem maps each
 * light-giving material to its level, LightTrackedEnts holds one EntityLightTracker per lit
 * entity, and the player list and UUID map record who turned lighting off. The listener changes
 * tracking only through startTracking and stopTracking.
 */
package net.fenbevio.gartia.dynamiclights;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class DynamicLights extends JavaPlugin {
    private static DynamicLights instance;

    public static DynamicLights getPlugin() {
        return instance;
    }

    private BukkitTask timer;
    public boolean isAsync;
    public boolean debug = false;
    /**
     * enttrack, allowtoggle, tickrate and isAsync are filled from config.yml by configCreate.
     */
    public boolean enttrack;
    public boolean allowtoggle;
    public int tickrate;
    public static File conf;
    public static FileConfiguration yamlconfig;

    @Override
    public void onEnable() {
        instance = this;
        final int pluginId = 0; // bStats plugin id
        Metrics metrics = new Metrics(instance, pluginId);
        // The command must be declared in the plugin description, because getCommand returns null
        // otherwise.
        instance.getCommand("dynamiclights").setExecutor(new Commands(instance));
        // The config is loaded before the loop starts because startLoop reads isAsync and
        // tickrate.
        configCreate();
        PluginManager pm = instance.getServer().getPluginManager();
        pm.registerEvents(new DLEvents(instance), instance);
        getLogger().info("DynamicLights has been enabled.");
        startLoop();
        if (debug) getLogger().info("THIS SHOULD BE OFF TELL MAPLEWREN SHE FUCKED UP");
    }

    public void startLoop() {
        // in async mode the light updates themselves are still scheduled on the main thread
        if (isAsync) timer = new BukkitRunnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<Entity, EntityLightTracker>> it = LightTrackedEnts.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Entity, EntityLightTracker> pair = it.next();
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            pair.getValue().LightThatShitup(false);
                        }
                    }.runTask(instance);
                }
            }
        }.runTaskTimerAsynchronously(instance, 1, tickrate);
        else timer = new BukkitRunnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<Entity, EntityLightTracker>> it = LightTrackedEnts.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Entity, EntityLightTracker> pair = it.next();
                        pair.getValue().LightThatShitup(false);
                    }
                }
            }.runTaskTimer(instance, 1, tickrate);
    }

    @Override
    public void onDisable() {
        timer.cancel();
        Iterator<Map.Entry<Entity, EntityLightTracker>> it = LightTrackedEnts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Entity, EntityLightTracker> pair = it.next();
            pair.getValue().Disable();
        }
        getLogger().info("DynamicLights has been disabled.");
    }
    private void configCreate() {
        conf = new File(getDataFolder(), "config.yml");
        yamlconfig = new YamlConfiguration();
        // Defaults are written only when the file is missing. The file is then loaded in both
        // cases, so values in an existing file take precedence.
        if (!conf.exists()) {
            conf.getParentFile().mkdirs();
            yamlconfig.set("EntityTracking", true);
            yamlconfig.set("TickRate", 5);
            yamlconfig.set("Async", true);
            yamlconfig.set("AllowToggle", false);
            yamlconfig.createSection("LightItems", DLItem);
            yamlconfig.set("NotTrackedPlayers", nottrackedplayersuuids);
            try {
                yamlconfig.save(conf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            yamlconfig.load(conf);
            isAsync = yamlconfig.getBoolean("Async");
            enttrack = yamlconfig.getBoolean("EntityTracking");
            tickrate = yamlconfig.getInt("TickRate");
            allowtoggle = yamlconfig.getBoolean("AllowToggle");
            // Clearing first makes the LightItems section replace the built-in table completely,
            // so a material absent from the file gives no light.
            DLItem.clear();
            yamlconfig.getConfigurationSection("LightItems").getValues(false).forEach((s, o) -> DLItem.put(Material.getMaterial(s), (Integer) o));
            nottrackedplayersuuids.clear();
            yamlconfig.getConfigurationSection("NotTrackedPlayers").getValues(false).forEach((s, o) -> {
                // Keys are UUID strings; the Boolean value is stored, but elsewhere only the
                // presence of a key is checked.
                nottrackedplayersuuids.put(UUID.fromString(s), (Boolean) o);
                nottrackedplayers.add(Bukkit.getPlayer(UUID.fromString(s)));
            });
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps each material to a light level on Minecraft's 0 to 15 scale. These defaults seed only a
     * new config.yml and are replaced on load.
     */
    public static Map<Material, Integer> DLItem = new HashMap<Material, Integer>() {
        {
            put(Material.GLOWSTONE, 15);
            put(Material.JACK_O_LANTERN, 15);
            put(Material.SEA_LANTERN, 15);
            put(Material.LANTERN, 15);
            put(Material.BEACON, 15);
            put(Material.LAVA_BUCKET, 15);
            put(Material.END_ROD, 14);
            put(Material.BLAZE_ROD, 14);
            put(Material.TORCH, 14);
            put(Material.REDSTONE_TORCH, 7);
            put(Material.ENDER_CHEST, 7);
            put(Material.GLOWSTONE_DUST, 3);
            put(Material.MAGMA_BLOCK, 3);
            put(Material.DRAGON_EGG, 1);
            put(Material.CRYING_OBSIDIAN, 10);
            put(Material.SHROOMLIGHT, 10);
            put(Material.SOUL_LANTERN, 10);
            put(Material.SOUL_TORCH, 10);
        }
    };
    /**
     * Keyed by the entity itself.
     */
    public static Map<Entity, EntityLightTracker> LightTrackedEnts = new ConcurrentHashMap<>();

    /**
     * Online Player objects of players who turned lighting off; the join handler rebuilds it each
     * session from the UUID map.
     */
    public static List<Player> nottrackedplayers = new ArrayList<>();

    public static Map<UUID, Boolean> nottrackedplayersuuids = new HashMap<>();


    /**
     * Picks one light source per player from both hands. Main hand TORCH (14) and off hand
     * GLOWSTONE (15) make whatsBetter return GLOWSTONE, so the player is tracked at 15. Main hand
     * AIR with off hand TORCH reaches the last branch, and whatsBetter returns TORCH because AIR
     * is not in DLItem.
     */
    public static void ShouldPlayerBeTracked(Player p, ItemStack mHand, ItemStack oHand) {
        if (!isHoldingLight(p, mHand) && !isHoldingLight(p, oHand)) {
            stopTracking(p);
        } else if ((oHand == null) && (mHand != null)) {
            startTracking(p, mHand.getType());
        } else if ((oHand != null) && (mHand == null)) {
            startTracking(p, oHand.getType());
        } else {
            startTracking(p, whatsBetter(mHand.getType(), oHand.getType()));
        }
    }

    /**
     * Null stacks, and stacks whose getItemMeta is null, count as giving no light whatever their
     * type.
     */
    public static boolean isHoldingLight(Player p, ItemStack item) {
        if (item == null || item.getItemMeta() == null) return false;
        if (DLItem.containsKey(item.getType())) return true;
        return false;
    }

    /**
     * Ties go to m2: TORCH (14) against BLAZE_ROD (14) returns BLAZE_ROD. If neither material is
     * in DLItem, m2 is returned.
     */
    public static Material whatsBetter(Material m1, Material m2) {
        if (!DLItem.containsKey(m1)) return m2;
        if (!DLItem.containsKey(m2)) return m1;
        if (DLItem.get(m2) >= DLItem.get(m1)) return m2;
        return m1;
    }

    public static void startTracking(Entity e, Material m) {
        // A replaced tracker is disabled first, so its light does not stay where the entity was.
        // Materials not in DLItem leave the map unchanged.
        if (DLItem.containsKey(m)) {
            stopTracking(e);
            LightTrackedEnts.put(e, new EntityLightTracker(e, DLItem.get(m)));
        }
    }

    public static void stopTracking(Entity e) {
        if (isEntityTracked(e)) {
            // Disabling before removal means a tracker never leaves the map while it is still
            // active.
            LightTrackedEnts.get(e).Disable();
            LightTrackedEnts.remove(e);
        }
    }

    public static boolean isEntityTracked(Entity e) {
        if (LightTrackedEnts.containsKey(e)) return true;
        return false;
    }

    public static boolean isDroppedLightItem(ItemStack item) {
        if (item == null || item.getItemMeta() == null) return false;
        if (DLItem.containsKey(item.getType())) return true;
        return false;
    }
}
