package net.fenbevio.gartia.rpcombiner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Runs the plugin as the stand-in server loads it, in the folder target/run.
 */
class RPCombinerTest {
    private final List<String> logged = new ArrayList<>();
    private final Handler logs = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logged.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private Host host;

    @BeforeEach
    void cleanServerFolder() throws Exception {
        RPUtils.rmr(Paths.get("plugins"));
        RPUtils.rmr(Paths.get("resourcepacks"));
        Logger.getLogger("Minecraft").addHandler(logs);
    }

    @AfterEach
    void stopLogging() {
        Logger.getLogger("Minecraft").removeHandler(logs);
    }

    private void start() throws Exception {
        host = new Host();
        host.load(new File(System.getProperty("plugin.classes")));
    }

    @Test
    void enableWritesRpYmlAndMergesTheEmptyFolderIntoAZip() throws Exception {
        start();
        assertTrue(new File("plugins/RPCombiner/rp.yml").isFile());
        try (ZipFile zip = new ZipFile("resourcepacks/pack.zip")) {
            assertEquals(0, zip.size());
        }
        assertTrue(logged.stream().anyMatch(line -> line.matches("Created resource pack with: [0-9a-f]{40}")), logged.toString());
    }
}
