package com.dorvinor;

import standin.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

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
