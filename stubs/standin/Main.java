// Stand-in for the Minecraft server API: the stand-in server's console, not part of the real API.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

/** Starts the stand-in server in ./run: 20 ticks a second, console lines from standard input run between ticks. */
public final class Main {
    private Main() { }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("run"), System.out);
        console.boot();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException e) {
                Host.print("console input failed: " + e);
            }
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!console.isStopped()) {
            for (String line; !console.isStopped() && (line = lines.poll()) != null; ) console.handle(line);
            console.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        System.exit(0);
    }
}
