/*
 * Checks what each player sees and what is tracked about them: the sidebar and boss bar under the
 * three overlay modes chosen by clicking the panel, beds refused during an event with optional
 * spawn setting, and join, quit and death stats, including when playerdata.yml is written. Each
 * test runs console lines on a fresh server from ServerTest and asserts on the printed output,
 * where view lines show a player's sidebar and boss bar.
 */
package com.dorvinor;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The sidebar per overlay mode, sleep prevention, and join, quit and death. */
class PlayerTrackingTest extends ServerTest {

    /**
     * Builds the offline-mode UUID, a name-based UUID of "OfflinePlayer:" plus the name, so stats
     * can be read for a player who has quit and is no longer found by Bukkit.getPlayer.
     */
    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The player joins and clicks the panel's overlay button the given number of times. */
    private void joinWithOverlay(String name, int clicks) {
        server.run("join " + name, "as " + name + " dh");
        // Slot 26 is the overlay button: 0 clicks keep always_on, 1 gives during_hordes and 2
        // gives always_off, as the sidebar test shows.
        for (int i = 0; i < clicks; i++) server.run("click " + name + " 26");
        server.run("close " + name);
    }

    @Test
    void sidebarFollowsOverlayMode() {
        joinWithOverlay("Steve", 0);
        joinWithOverlay("Alex", 1);
        joinWithOverlay("Bob", 2);
        server.run("tick 20");
        String steve = server.run("view Steve");
        int next = server.plugin().getEventManager().getTimeUntilNextEvent();
        // Between events an always_on sidebar shows INACTIVE with the same minute count that
        // getTimeUntilNextEvent returns.
        assertTrue(steve.contains("Status: \u00a7aINACTIVE") && steve.contains("Next Event In:")
                && steve.contains(next + " minutes") && steve.contains("Difficulty: "), steve);
        assertFalse(server.run("view Alex", "view Bob").contains("sidebar:"));

        server.run("dhordes trigger", "tick 40");
        // Only the first item before ", " is checked, and of it only the first 24 characters.
        String offering = server.plugin().getOfferingManager().getCurrentOffering().split(", ")[0];
        for (String name : new String[] {"Steve", "Alex"}) {
            String view = server.run("view " + name);
            // Two seconds into the event, the remaining time already reads 29m.
            assertTrue(view.contains("Status: \u00a7cACTIVE") && view.contains("Mobs: \u00a7f") && view.contains("Time: \u00a7f29m")
                    && view.contains("Difficulty: \u00a7f") && view.contains("Required:")
                    && view.contains("\u00a7f" + offering.substring(0, Math.min(24, offering.length()))), view);
        }
        String bob = server.run("view Bob");
        assertFalse(bob.contains("sidebar:") || bob.contains("bossbar:"), bob);

        // Between events again: always_on players, newcomers too, see the next-event minutes; during_hordes no sidebar.
        String after = server.run("dhordes override", "tick 20", "join Carl", "tick 20", "view Steve", "view Carl");
        // Splitting with limit -1 keeps trailing empty pieces, so the count of 2 means exactly
        // Steve and the newly joined Carl see the next-event line.
        assertEquals(2, after.split("Next Event In:", -1).length - 1, after);
        assertFalse(after.contains("\u00a7cACTIVE"), after);
        assertFalse(server.run("view Alex").contains("sidebar:"));
    }

    @Test
    void sleepBlockedDuringEventOnly() {
        String before = server.run("join Alex", "sleep Alex 3 64 3");
        assertTrue(before.contains("Alex is sleeping"), before);

        String during = server.run("join Steve", "dhordes trigger", "tick 20", "sleep Steve 5 64 5");
        assertTrue(during.contains("Steve could not sleep (cancelled)"), during);
        // During the event the bed still sets the spawn point, but sleep is cancelled with a
        // message.
        assertTrue(during.contains("Your spawn point has been set!") && during.contains("You cannot sleep during a Divine Horde event!"), during);
        String death = server.run("tp Steve 40 64 40", "die Steve");
        // Dying away from the bed respawns Steve at the bed spot 5, 64, 5, which shows the spawn
        // point was kept.
        assertTrue(death.contains("Steve respawned at world(5.0, 64.0, 5.0)"), death);
    }

    @Test
    void sleepPreventionConfigKeys() throws Exception {
        server.editConfig("allow-spawn-setting: true", "allow-spawn-setting: false");
        String noSpawn = server.run("dhordes reload", "join Steve", "dhordes trigger", "tick 20", "sleep Steve 5 64 5", "die Steve");
        assertTrue(noSpawn.contains("Steve could not sleep (cancelled)") && noSpawn.contains("You cannot sleep during"), noSpawn);
        // With allow-spawn-setting off, the bed neither sets the spawn point nor becomes the
        // respawn place.
        assertFalse(noSpawn.contains("spawn point has been set") || noSpawn.contains("respawned at world(5.0"), noSpawn);

        // The nested key is matched together with its line break and indent, so this edit depends
        // on the exact layout of config.yml.
        server.editConfig("allow-spawn-setting: false", "allow-spawn-setting: true",
                "sleep-prevention:\n    enabled: true", "sleep-prevention:\n    enabled: false");
        // With sleep-prevention disabled and the config reloaded, sleeping works again.
        String off = server.run("dhordes reload", "sleep Steve 6 64 6");
        assertTrue(off.contains("Steve is sleeping"), off);
    }

    @Test
    void joinQuitAndDeathTracking() throws Exception {
        joinWithOverlay("Bob", 2);
        server.run("join Steve", "die Bob", "quit Bob", "dhordes trigger", "tick 20");
        String alex = server.run("join Alex", "tick 20", "view Alex");
        // Alex joins mid-event with the default always_on mode and gets both the boss bar and the
        // sidebar within 20 ticks.
        assertTrue(alex.contains("bossbar: \u00a7c\ud83d\udd25 DIVINE HORDE ACTIVE") && alex.contains("Status: \u00a7cACTIVE"), alex);
        String bob = server.run("join Bob", "tick 20", "view Bob");
        // Bob's always_off choice lasts through his quit and rejoin.
        assertFalse(bob.contains("bossbar:") || bob.contains("sidebar:"), "Bob chose always_off: " + bob);

        server.run("die Alex", "die Alex");
        // Bob died before the trigger and is not counted, whereas Alex's two deaths during the
        // event are.
        assertEquals(0, server.plugin().getDataManager().getOrCreatePlayerStats(id("Bob")).deaths);
        Path data = new File(server.folder(), "plugins/DivineHordes/playerdata.yml").toPath();
        // The deaths stay in memory until Alex quits, and the quit writes playerdata.yml within
        // one tick.
        assertFalse(Files.readString(data).contains("deaths: 2"));
        server.run("quit Alex", "tick 1");
        assertTrue(Files.readString(data).contains("deaths: 2"), "quitting saves the deaths");
    }
}
