/*
 * Each test loads the plugin into a new Host from the folder named by the plugin.classes system
 * property. It then runs text commands on it in order, such as "join alice", "hold alice TORCH" or
 * "tick 5". Assertions read the Host's world: its light map, "x y z" to level, and the light
 * updates counted per player UUID. The plugins folder is deleted before every test, so the first
 * enable writes a default config.yml, which configure edits as text for the next start.
 */
package net.fenbevio.gartia.dynamiclights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Runs the plugin as the stand-in server loads it, in the folder target/run.
 */
class DynamicLightsTest {
    private final Path config = Paths.get("plugins/DynamicLights/config.yml");
    private Host host;

    @BeforeEach
    void cleanServerFolder() throws IOException {
        if (!Files.exists(Paths.get("plugins"))) return;
        try (Stream<Path> paths = Files.walk(Paths.get("plugins"))) {
            // Reverse order puts each path after everything under it, so a folder is already empty
            // when its turn to be deleted comes.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    private void start(String... lines) throws Exception {
        host = new Host();
        host.load(new File(System.getProperty("plugin.classes")));
        for (String line : lines) host.run(line);
    }

    /**
     * Starts and stops once so the plugin writes its defaults, then replaces every occurrence of
     * from; if from is absent the file stays as it was and nothing fails.
     */
    private void configure(String from, String to) throws Exception {
        start();
        host.stop();
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private int updates(String player) {
        return host.world.lightUpdates.getOrDefault(host.player(player).getUniqueId(), 0);
    }

    private void lights(String... blockAndLevel) {
        // The map keeps insertion order, so the lights and their order must both match, and no
        // arguments means no light at all. Example: lights("0 64 0 14") expects exactly one light
        // at 0 64 0 with level 14.
        assertEquals(String.join(", ", blockAndLevel), String.join(", ", host.world.lights.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).toArray(String[]::new)));
    }

    @Test
    void enableWritesTheDefaultsThenTheFileWins() throws Exception {
        start();
        String written = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        assertTrue(written.contains("TickRate: 5") && written.contains("EntityTracking: true") && written.contains("  TORCH: 14"), written);
        host.stop();

        // TORCH drops to 9 and TickRate to 2, so the checks below show the file's values beat the
        // defaults; LANTERN is left out of LightItems, which is why holding it clears the light.
        Files.write(config, "EntityTracking: true\nTickRate: 2\nAsync: false\nLightItems:\n  TORCH: 9\nNotTrackedPlayers: {}\n".getBytes(StandardCharsets.UTF_8));
        start("join alice", "hold alice TORCH", "tick");
        lights("0 64 0 9");
        host.run("move alice 3 64 0");
        host.run("tick 2");
        lights("3 64 0 9");
        host.run("hold alice LANTERN");
        lights();
    }

    @Test
    void heldLightFollowsThePlayerAndNoStrayLightStays() throws Exception {
        start("join alice", "hold alice TORCH");
        lights("0 64 0 14");
        host.run("move alice 5 64 0");
        host.run("tick 5");
        lights("5 64 0 14");
        host.run("move alice 9 64 0");
        // Changing the item right after a move, with no tick between, must still put the new light
        // at 9 64 0 and leave none behind.
        host.run("hold alice LANTERN");
        lights("9 64 0 15");
        host.run("hold alice BOW");
        lights();
    }

    @Test
    void theBrighterHandWinsAndATieGoesToTheOffHand() throws Exception {
        start("join alice", "hold alice TORCH", "swap alice", "tick");
        lights("0 64 0 14");
        host.run("hold alice LANTERN");
        lights("0 64 0 15");
        assertEquals(Material.LANTERN, DynamicLights.whatsBetter(Material.GLOWSTONE, Material.LANTERN));
    }

    @Test
    void droppedLightItemsLightOnlyWithEntityTracking() throws Exception {
        start("join alice", "join bob", "hold alice TORCH", "drop alice");
        lights("1 64 0 14");
        host.run("pickup bob 3");
        // Once bob picks the item up no light remains until the next tick, which places one at 0
        // 64 0.
        lights();
        host.run("tick");
        lights("0 64 0 14");

        // configure starts and stops a Host of its own, so the start below reads EntityTracking:
        // false.
        configure("EntityTracking: true", "EntityTracking: false");
        start("join alice", "hold alice TORCH", "drop alice");
        lights();
    }

    @Test
    void flameArrowsCarryLightUntilTheyHit() throws Exception {
        start("join alice", "shoot alice");
        lights();
        host.run("shoot alice flame");
        lights("1 64 0 15");
        host.run("hit 3 entity");
        lights();
        host.run("shoot alice flame");
        host.run("hit 5 block");
        // After hitting a block the light stays through 19 ticks and is gone on the 20th.
        host.run("tick 19");
        lights("1 64 0 15");
        host.run("tick");
        lights();
    }

    @Test
    void optedOutPlayersGetNoUpdatesAcrossRejoinAndRestart() throws Exception {
        start("join bob", "as bob dynamiclights");
        // AllowToggle is false by default, so the command sends bob no message.
        assertTrue(host.player("bob").messages.isEmpty());

        configure("AllowToggle: false", "AllowToggle: true");
        start("join alice", "join bob", "as bob dynamiclights", "hold alice TORCH");
        assertEquals("[DynLights has been turned off]", host.player("bob").messages.toString());
        // The opt-out is saved in config.yml as bob's UUID followed by ": true".
        assertTrue(new String(Files.readAllBytes(config), StandardCharsets.UTF_8).contains(host.player("bob").getUniqueId() + ": true"));
        int alice = updates("alice");
        host.run("quit bob");
        host.run("join bob");
        host.run("move alice 5 64 0");
        host.run("tick 5");
        assertTrue(updates("alice") > alice);
        assertEquals(0, updates("bob"));
        host.stop();

        // A new Host reads the saved opt-out, so bob still gets no updates; running the command
        // again turns them back on.
        start("join alice", "join bob", "hold alice TORCH");
        assertTrue(updates("alice") > 0);
        assertEquals(0, updates("bob"));
        host.run("as bob dynamiclights");
        host.run("hold alice LANTERN");
        assertTrue(updates("bob") > 0);
    }

    @Test
    void disableRemovesEveryLightAndStopsTheTimer() throws Exception {
        start("join alice", "join bob", "hold alice TORCH", "hold bob TORCH", "drop bob");
        assertEquals("0 lights remain", host.stop());
        host.run("move alice 5 64 0");
        host.run("tick 10");
        lights();
    }

    /**
     * getEventName answers the simple class name, so this class reports itself as
     * CreatureSpawnEvent.
     */
    static class CreatureSpawnEvent extends Event {
    }

    @Test
    void onEventLogsAllButTheListedHighFrequencyEvents() {
        List<String> logged = new ArrayList<>();
        // The filter records each message and still passes it on, since ArrayList.add returns
        // true.
        Logger.getLogger("Minecraft").setFilter(record -> logged.add(record.getMessage()));
        new DLEvents(null).onEvent(new CreatureSpawnEvent());
        new DLEvents(null).onEvent(new PlayerJoinEvent(null));
        Logger.getLogger("Minecraft").setFilter(null);
        assertEquals("[PlayerJoinEvent]", logged.toString());
    }
}
