/*
 * Each test starts the plugin in a new Host and lays out pack folders under resourcepacks. It then
 * checks resourcepacks/pack.zip, rp.yml and the messages captured from the "Minecraft" logger.
 * Before every test the plugins and resourcepacks folders are deleted and a log filter is
 * installed, then removed afterwards. Settings change by text replacement in rp.yml followed by
 * the rpmerge command, without a restart.
 */
package net.fenbevio.gartia.rpcombiner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Catbox;
import standin.Host;

/**
 * Runs the plugin as the stand-in server loads it, in the folder target/run.
 */
class RPCombinerTest {
    private final List<String> logged = new ArrayList<>();
    private Host host;

    @BeforeEach
    void cleanServerFolder() throws Exception {
        RPUtils.rmr(Paths.get("plugins"));
        RPUtils.rmr(Paths.get("resourcepacks"));
        // The filter returns true from ArrayList.add, so messages are still logged as well as
        // recorded.
        Logger.getLogger("Minecraft").setFilter(record -> logged.add(record.getMessage()));
    }

    @AfterEach
    void stopLogging() {
        Logger.getLogger("Minecraft").setFilter(null);
    }

    private final Path config = Paths.get("plugins/RPCombiner/rp.yml");

    private void start() throws Exception {
        host = new Host();
        host.load(new File(System.getProperty("plugin.classes")));
    }

    /**
     * Edits rp.yml in place; the tests then run rpmerge and expect the new value to apply.
     */
    private void configure(String from, String to) throws Exception {
        Files.write(config, read(config).replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static void write(String file, String text) throws Exception {
        Files.createDirectories(Paths.get(file).getParent());
        Files.write(Paths.get(file), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A missing entry makes getEntry return null, and the test fails with a NullPointerException.
     */
    private static String zipped(String entry) throws Exception {
        try (ZipFile zip = new ZipFile("resourcepacks/pack.zip")) {
            byte[] bytes = new byte[(int) zip.getEntry(entry).getSize()];
            new java.io.DataInputStream(zip.getInputStream(zip.getEntry(entry))).readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    @Test
    void enableWritesRpYmlAndMergesTheEmptyFolderIntoAZip() throws Exception {
        start();
        assertTrue(new File("plugins/RPCombiner/rp.yml").isFile());
        try (ZipFile zip = new ZipFile("resourcepacks/pack.zip")) {
            // An empty resourcepacks folder still gives a zip, with no entries.
            assertEquals(0, zip.size());
        }
        // SHA-1 is 20 bytes and calcSHA1String writes each as two hex digits, hence 40.
        assertTrue(logged.stream().anyMatch(line -> line.matches("Created resource pack with: [0-9a-f]{40}")), logged.toString());
    }

    @Test
    void mergeKeepsTheMainPacksFilesAndJoinsSharedJson() throws Exception {
        String bow = "assets/minecraft/models/item/bow.json";
        write("resourcepacks/mainpack/pack.mcmeta", "main");
        write("resourcepacks/mainpack/" + bow, "{\"parent\":\"item/generated\",\"textures\":{\"layer0\":\"item/bow\"},\"overrides\":[{\"model\":\"a\"}]}");
        write("resourcepacks/extra/pack.mcmeta", "extra");
        write("resourcepacks/extra/" + bow, "{\"parent\":\"item/handheld\",\"textures\":{\"layer1\":\"x\"},\"overrides\":[{\"model\":\"a\"},{\"model\":\"b\"}],\"display\":{}}");
        write("resourcepacks/extra/assets/extra.txt", "only here");
        start();
        // The main pack's pack.mcmeta wins over extra's, while a file only extra has still gets
        // in.
        assertEquals("main", zipped("pack.mcmeta"));
        assertEquals("only here", zipped("assets/extra.txt"));
        // Traced through merge with the main file kept and extra's added: parent stays
        // "item/generated" and textures gain layer1. overrides keeps {"model":"a"} once and
        // appends {"model":"b"}, and display, absent from the main file, is added.
        assertEquals("{\"parent\":\"item/generated\",\"textures\":{\"layer0\":\"item/bow\",\"layer1\":\"x\"},"
                + "\"overrides\":[{\"model\":\"a\"},{\"model\":\"b\"}],\"display\":{}}", zipped(bow));

        configure("JsonMerge: true", "JsonMerge: false");
        host.run("rpmerge");
        // With JsonMerge off the shared file is the main pack's, byte for byte.
        assertEquals(read(Paths.get("resourcepacks/mainpack/" + bow)), zipped(bow));
    }

    @Test
    void uploadsTheZipAndDeletesThePreviousUploadFirst() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port, which is released again before the
        // server takes it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File stored = new File("catbox");
        RPUtils.rmr(stored.toPath());
        // Uploads land in the catbox folder, cleared first so stored.list() counts only this
        // test's files.
        HttpServer catbox = Catbox.start(port, stored);
        try {
            start();
            configure("ShouldUpload: false", "ShouldUpload: true");
            configure("https://catbox.moe", "http://127.0.0.1:" + port);
            host.run("rpmerge");
            String[] first = stored.list();
            assertEquals(1, first.length);
            assertTrue(read(config).contains("DontTouchThis: " + first[0]));
            // The logged link keeps the files.catbox.moe host with the stored name, even though
            // the upload went to 127.0.0.1.
            assertTrue(logged.contains("New Resource pack at: https://files.catbox.moe/" + first[0]), logged.toString());
            assertTrue(logged.stream().anyMatch(line -> line.startsWith("If you see this error")));

            host.run("rpmerge");
            String[] second = stored.list();
            // Still one stored file, but under a new name, so the first upload is gone and rp.yml
            // holds the new name.
            assertEquals(1, second.length);
            assertFalse(Arrays.equals(first, second));
            assertTrue(read(config).contains("DontTouchThis: " + second[0]));
        } finally {
            // In finally, so the port is freed even when an assertion fails; 0 means no waiting.
            catbox.stop(0);
        }
    }

    @Test
    void rpmergeFromAPlayerDoesNothing() throws Exception {
        start();
        // Deleting the zip first shows whether rpmerge from a player rebuilds it.
        Files.delete(Paths.get("resourcepacks/pack.zip"));
        host.run("join alice");
        host.run("as alice rpmerge");
        assertFalse(Files.exists(Paths.get("resourcepacks/pack.zip")));
    }
}
