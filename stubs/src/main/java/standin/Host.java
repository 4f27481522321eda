// Stand-in for a Bukkit server, which no registry serves: loads plugin jars, passes events, runs tasks
// by tick and plays players from console lines. Start: java -jar stubs.jar PLUGIN.jar...
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * One world. The working folder is the server root: a plugin's data folder is plugins/NAME/.
 */
public class Host implements Server, PluginManager, BukkitScheduler {
    public final World world = new World();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<Integer, StandInEntity> entities = new HashMap<>();
    private final ConsoleCommandSender console = System.out::println;
    private long currentTick;
    private int lastEntityId;

    public Host() {
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        Host host = new Host();
        for (String jar : args) host.load(new File(jar));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.trim().isEmpty()) System.out.println(host.run(line.trim()));
        }
        System.out.println(host.stop());
        System.exit(0); // bStats keeps a thread of its own
    }

    /** Loads a plugin jar, or a folder of classes, in a class loader of its own and enables it. */
    public void load(File file) throws Exception {
        // The plugin's own classes come first, so that each load starts with fresh static fields.
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Host.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    try {
                        return loaded != null ? loaded : findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        PluginDescriptionFile description;
        try (InputStream yml = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(yml);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File("plugins", description.getName()));
        plugins.add(plugin);
        // Each jar is enabled before the next one loads, in argument order, while Bukkit loads
        // every plugin, sorts them by depend and softdepend, and calls onLoad before enabling any.
        plugin.setEnabled(true);
    }

    /** Disables the plugins in reverse order and tells how many lights remain. */
    public String stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) plugins.get(i).setEnabled(false);
        return world.lights.size() + " lights remain";
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, while Bukkit also takes the listener's own
        // non-public handlers; the plugin argument is ignored, so handlers stay after their plugin
        // is disabled.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[] {listener, method});
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order, with no regard to priority or ignoreCancelled; an
        // exception ends the remaining handlers and reaches the caller, where Bukkit logs it and
        // goes on.
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            try {
                if (method.getParameterTypes()[0].isInstance(event)) method.invoke(handler[0], event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(method.getName() + " failed", e.getCause());
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return world.getPlayers();
    }

    @Override
    public Player getPlayer(UUID id) {
        return world.getPlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public StandInPlayer player(String name) {
        return (StandInPlayer) world.getPlayers().stream().filter(p -> ((StandInPlayer) p).name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    private static class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // The plugin is ignored, so its tasks keep running after it is disabled, where Bukkit
        // cancels them.
        Task task = new Task(runnable, currentTick + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return runTaskTimer(plugin, runnable, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, 0);
    }

    /** Lets ticks pass; each runs the tasks due, in the order they were scheduled. */
    public void tick(long ticks) {
        // Time moves only through this call, from the tick verb, not at 20 ticks a second as on a
        // server.
        for (long i = 0; i < ticks; i++) {
            List<Task> due;
            synchronized (this) {
                currentTick++;
                due = tasks.stream().filter(task -> task.next <= currentTick).collect(Collectors.toList());
            }
            for (Task task : due) {
                if (!task.cancelled) task.runnable.run();
                synchronized (this) {
                    if (task.period > 0 && !task.cancelled) task.next += task.period;
                    else tasks.remove(task);
                }
            }
        }
    }

    /** Runs a command line from the sender; answers what the console prints. */
    private String dispatch(CommandSender sender, String line) {
        String[] words = line.split("\\s+");
        for (JavaPlugin plugin : plugins) {
            // Exact, case-sensitive match on the first word, in load order, while a server
            // lowercases names and also knows aliases.
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return "ran /" + line;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return "unknown command /" + words[0];
    }

    /** Runs one console line, a verb that plays a player or a console command; answers what to print. */
    public String run(String line) {
        String[] a = line.split("\\s+");
        try {
            StandInPlayer p = a[0].matches("quit|hold|swap|move|drop|pickup|shoot|as") ? player(a[1]) : null;
            PlayerInventory inv = p == null ? null : p.inventory;
            StandInEntity entity = a[0].matches("pickup|despawn|hit") ? entities.get(Integer.valueOf(a[a[0].equals("pickup") ? 2 : 1].replace("#", ""))) : null;
            switch (a[0]) {
                case "join":
                    p = new StandInPlayer(a[1]);
                    world.getPlayers().add(p);
                    callEvent(new PlayerJoinEvent(p));
                    return a[1] + " joined at 0 64 0";
                case "quit":
                    callEvent(new PlayerQuitEvent(p));
                    world.getPlayers().remove(p);
                    return a[1] + " left";
                case "hold":
                    // The next hotbar slot, with 8 wrapping to 0, gets a new stack of the named
                    // material before the event and loses what it held; on a server, changing slot
                    // makes no item.
                    int slot = (inv.heldItemSlot + 1) % 9;
                    inv.contents[slot] = new ItemStack(Material.valueOf(a[2].toUpperCase()));
                    callEvent(new PlayerItemHeldEvent(p, slot));
                    inv.heldItemSlot = slot;
                    return a[1] + " holds " + inv.contents[slot].getType() + " in slot " + slot;
                case "swap":
                    callEvent(new PlayerSwapHandItemsEvent(p));
                    ItemStack main = inv.contents[inv.heldItemSlot];
                    inv.contents[inv.heldItemSlot] = inv.offHand;
                    inv.offHand = main;
                    return a[1] + " swapped hands";
                case "move":
                    // No PlayerMoveEvent fires here, unlike on a server.
                    p.location = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                    return a[1] + " is at " + a[2] + " " + a[3] + " " + a[4];
                case "drop":
                    if (inv.contents[inv.heldItemSlot] == null) return a[1] + " holds nothing";
                    StandInItem item = new StandInItem(inv.contents[inv.heldItemSlot], p.ahead());
                    inv.contents[inv.heldItemSlot] = null;
                    callEvent(new PlayerDropItemEvent(p, item));
                    return a[1] + " dropped " + item.stack.getType() + " as #" + item.id + ", a block ahead";
                case "pickup":
                    callEvent(new EntityPickupItemEvent(p, (Item) entity));
                    entities.remove(entity.id);
                    slot = inv.contents[inv.heldItemSlot] == null ? inv.heldItemSlot : Arrays.asList(inv.contents).indexOf(null);
                    inv.contents[slot] = ((Item) entity).getItemStack();
                    return a[1] + " picked up #" + entity.id + " into slot " + slot;
                case "despawn":
                    entities.remove(entity.id);
                    callEvent(new ItemDespawnEvent((Item) entity));
                    return "#" + entity.id + " despawned";
                case "shoot":
                    // A fresh bow from outside the inventory, so the player's items and arrows are
                    // left untouched.
                    ItemStack bow = new ItemStack(Material.BOW);
                    if (line.endsWith(" flame")) bow.addUnsafeEnchantment(Enchantment.ARROW_FIRE, 1);
                    StandInArrow arrow = new StandInArrow(p.ahead());
                    callEvent(new EntityShootBowEvent(p, bow, arrow));
                    return a[1] + " shot arrow #" + arrow.id + (line.endsWith(" flame") ? " with Flame" : "");
                case "hit":
                    // The hit entity is made on the spot, of type UNKNOWN, at the projectile's
                    // location.
                    StandInEntity target = a[2].equals("entity") ? new StandInEntity(EntityType.UNKNOWN, entity.location) : null;
                    callEvent(new ProjectileHitEvent(entity, target));
                    return "#" + entity.id + " hit " + (target == null ? "a block" : "entity #" + target.id);
                case "as":
                    return a[1] + " " + dispatch(p, line.split("\\s+", 3)[2]);
                case "tick":
                    tick(a.length > 1 ? Long.parseLong(a[1]) : 1);
                    return (a.length > 1 ? a[1] : "1") + " ticks passed";
                case "lights":
                    StringBuilder out = new StringBuilder(world.lights.size() + " lights");
                    world.lights.forEach((block, level) -> out.append("\n").append(block).append(" ").append(level));
                    world.getPlayers().forEach(player -> out.append("\n").append(((StandInPlayer) player).name).append(" received ")
                            .append(world.lightUpdates.getOrDefault(player.getUniqueId(), 0)).append(" light updates"));
                    return out.toString();
                default:
                    return dispatch(console, line);
            }
        } catch (RuntimeException e) {
            return "error: " + e;
        }
    }

    public class StandInEntity implements Entity {
        final int id = ++lastEntityId;
        final EntityType type;
        Location location;

        StandInEntity(EntityType type, Location location) {
            this.type = type;
            this.location = location;
            entities.put(id, this);
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public int getEntityId() {
            return id;
        }

        @Override
        public UUID getUniqueId() {
            // A server gives entities random UUIDs; here the entity id fills the low half.
            return new UUID(0, id);
        }

        @Override
        public EntityType getType() {
            return type;
        }

        @Override
        public int getFireTicks() {
            // Always 0, so nothing here burns.
            return 0;
        }

        /** Where a dropped item lands or an arrow starts, off the player's own light block. */
        Location ahead() {
            return new Location(world, location.getBlockX() + 1, location.getBlockY(), location.getBlockZ());
        }
    }

    public class StandInItem extends StandInEntity implements Item {
        final ItemStack stack;

        StandInItem(ItemStack stack, Location location) {
            super(EntityType.DROPPED_ITEM, location);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }
    }

    public class StandInArrow extends StandInEntity implements Arrow {
        StandInArrow(Location location) {
            super(EntityType.ARROW, location);
        }
    }

    /** A player whose UUID derives from the name, as on an offline-mode server. */
    public class StandInPlayer extends StandInEntity implements Player {
        public final String name;
        public final PlayerInventory inventory = new PlayerInventory();
        public final List<String> messages = new ArrayList<>();

        StandInPlayer(String name) {
            super(EntityType.PLAYER, new Location(world, 0, 64, 0));
            this.name = name;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public PlayerInventory getEquipment() {
            return inventory;
        }

        @Override
        public PlayerInventory getInventory() {
            return inventory;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[to " + name + "] " + message);
        }
    }
}
