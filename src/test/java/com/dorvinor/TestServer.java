package com.dorvinor;

import org.bukkit.Location;
import org.bukkit.Material;
import standin.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Boots the stand-in server with the plug-in as the start command does, in a temporary folder,
 * and drives it through console lines. Each call returns what the server printed meanwhile.
 */
public class TestServer implements AutoCloseable {

    private final File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Console console;

    public TestServer() throws Exception {
        this(Files.createTempDirectory("dhordes-test").toFile());
    }

    /** Boots on a server folder, which may hold an earlier run's data. */
    public TestServer(File folder) throws Exception {
        this.folder = folder;
        console = new Console(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        console.boot();
    }

    /** Runs console lines in order; returns everything printed while they ran. */
    public String run(String... lines) {
        output.reset();
        for (String line : lines) {
            console.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** What was printed since the last run (for example during boot or stop). */
    public String printed() {
        return output.toString(StandardCharsets.UTF_8);
    }

    public DorviNorPlugin plugin() {
        return DorviNorPlugin.getInstance();
    }

    public File folder() {
        return folder;
    }

    /** The plug-in's config.yml on disk. */
    public Path configFile() {
        return folder.toPath().resolve("plugins/DivineHordes/config.yml");
    }

    /** Replaces text in config.yml on disk (each pair: old, new; the old text must be there). */
    public void editConfig(String... pairs) throws IOException {
        String text = Files.readString(configFile());
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(text.contains(pairs[i]), pairs[i]);
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(configFile(), text);
    }

    /** The current offering's item: "16x Oak Log" back to OAK_LOG. */
    public Material offeringMaterial() {
        String offering = plugin().getOfferingManager().getCurrentOffering();
        return Material.valueOf(offering.substring(offering.indexOf("x ") + 2).toUpperCase().replace(' ', '_'));
    }

    /** Puts amount of the offering's item (-1: the full requirement) into the chest as the player, then ticks. */
    public String putOffering(String player, int amount, int ticks) {
        Location c = plugin().getOfferingManager().getChestLocation();
        int n = amount < 0 ? plugin().getOfferingManager().getOfferingQuantity() : amount;
        return run("put " + player + " " + c.getBlockX() + " " + c.getBlockY() + " " + c.getBlockZ()
                + " " + offeringMaterial() + " " + n, "tick " + ticks);
    }

    /** Stops the server (onDisable runs) and returns what it printed. */
    public String stop() {
        output.reset();
        console.stop();
        return printed();
    }

    /** Stops the server and boots a new one on the same folder. */
    public TestServer restart() throws Exception {
        stop();
        return new TestServer(folder);
    }

    /** Stops the server and deletes its folder. */
    @Override
    public void close() throws IOException {
        console.stop();
        try (var paths = Files.walk(folder.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
