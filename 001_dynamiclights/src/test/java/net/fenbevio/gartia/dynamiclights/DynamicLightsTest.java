package net.fenbevio.gartia.dynamiclights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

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
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    private void start(String... lines) throws Exception {
        host = new Host();
        host.load(new File(System.getProperty("plugin.classes")));
        for (String line : lines) host.run(line);
    }

    private void lights(String... blockAndLevel) {
        assertEquals(String.join(", ", blockAndLevel), String.join(", ", host.world.lights.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).toArray(String[]::new)));
    }

    @Test
    void enableWritesTheDefaultsThenTheFileWins() throws Exception {
        start();
        String written = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        assertTrue(written.contains("TickRate: 5") && written.contains("EntityTracking: true") && written.contains("  TORCH: 14"), written);
        host.stop();

        Files.write(config, "EntityTracking: true\nTickRate: 2\nAsync: false\nLightItems:\n  TORCH: 9\nNotTrackedPlayers: {}\n".getBytes(StandardCharsets.UTF_8));
        start("join alice", "hold alice TORCH", "tick");
        lights("0 64 0 9");
        host.run("move alice 3 64 0");
        host.run("tick 2");
        lights("3 64 0 9");
        host.run("hold alice LANTERN");
        lights();
    }
}
