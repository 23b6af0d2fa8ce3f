/*
 * Boots test servers on temporary folders, some seeded with a prepared playerdata.yml, to check
 * how player data is stored. Overlay mode and statistics must survive a restart, and cleanup must
 * drop only offline players past retention. Invalid entries must be skipped, and cleared caches
 * must reload from the file. Unlike the other tests it manages its own TestServer field and closes
 * whichever instance is left after each test.
 */
package com.dorvinor;

import com.dorvinor.plugin.managers.DataManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** DataManager's storage, cleanup and caches: statistics kept across restarts. */
class DataManagerTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private TestServer server;

    @AfterEach
    void shutdown() throws Exception {
        // Closes the instance currently in the field, which after a restart is the new one.
        if (server != null) server.close();
    }

    private static UUID id(String name) {
        // Same name-based UUID as offline-mode players get, so entries written here line up with
        // players joined by name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String entry(String name, long lastSeen, String mode, int deaths) {
        // One YAML section keyed by the UUID, with two-space indented values; last-seen is in
        // epoch milliseconds.
        return id(name) + ":\n  last-seen: " + lastSeen + "\n  overlay-mode: " + mode + "\n  deaths: " + deaths + "\n";
    }

    /** Boots on a folder whose playerdata.yml holds the given text. */
    private TestServer bootWithData(String yaml) throws Exception {
        File folder = Files.createTempDirectory("dhordes-test").toFile();
        File data = new File(folder, "plugins/DivineHordes/playerdata.yml");
        data.getParentFile().mkdirs();
        Files.writeString(data.toPath(), yaml);
        return new TestServer(folder);
    }

    private String dataFile() throws Exception {
        return Files.readString(new File(server.folder(), "plugins/DivineHordes/playerdata.yml").toPath());
    }

    @Test
    void overlayModeAndPlayedStatisticsSurviveRestart() throws Exception {
        server = new TestServer();
        // Clicking slot 26 once sets During Hordes Only; the event is then triggered.
        server.run("join Steve", "level Steve 100", "as Steve dh", "click Steve 26", "close Steve", "dhordes trigger", "tick 100");
        // The teleport spends levels and the death is counted. The printed cost is checked against
        // Total XP Spent after the restart.
        String tp = server.run("as Steve dhordes teleport", "die Steve");
        Matcher cost = Pattern.compile("\\((\\d+) XP levels used\\)").matcher(tp);
        assertTrue(cost.find(), tp);

        server = server.restart();
        DataManager.PlayerStats stats = server.plugin().getDataManager().getOrCreatePlayerStats(id("Steve"));
        assertEquals(1, stats.deaths);
        assertEquals(1, stats.eventsParticipated);
        String panel = server.run("join Steve", "tick 20", "view Steve", "as Steve dh", "view Steve");
        assertFalse(panel.contains("sidebar:"), "during_hordes hides the sidebar between events: " + panel);
        assertTrue(panel.contains("Current: \u00a7eDuring Hordes Only"), panel);
        assertTrue(panel.contains("Teleports Used: \u00a7f1"), panel);
        assertTrue(panel.contains("Total XP Spent: \u00a7f" + cost.group(1)), panel);
    }

    @Test
    void cleanupDropsOfflinePlayersPastRetentionOnly() throws Exception {
        long now = System.currentTimeMillis();
        // Alex and Steve were last seen 8 days ago, Bob 1 day ago.
        server = bootWithData(entry("Alex", now - 8 * DAY, "always_on", 1) + entry("Bob", now - DAY, "always_on", 2)
                + entry("Steve", now - 8 * DAY, "always_on", 3));
        // The periodic cleanup (every 5 minutes) keeps 7 days.
        String cleanup = server.run("join Steve", "tick 6000");
        assertTrue(cleanup.contains("Removed data of 1 inactive players"), cleanup);
        String file = dataFile();
        assertFalse(file.contains(id("Alex").toString()), file);
        assertTrue(file.contains(id("Bob").toString()) && file.contains(id("Steve").toString()), file);

        // With no retention at all, only the online player is kept.
        assertEquals(1, server.plugin().getDataManager().cleanupOldPlayerData(0));
        file = dataFile();
        assertFalse(file.contains(id("Bob").toString()), file);
        assertTrue(file.contains(id("Steve").toString()) && file.contains("deaths: 3"), file);
    }

    @Test
    void badEntriesSkippedAndClearedCachesReloadFromFile() throws Exception {
        // The items-offered block follows Alex's entry at the same indent, so it belongs to Alex.
        server = bootWithData("not-a-uuid:\n  deaths: 9\n" + entry("Alex", System.currentTimeMillis(), "always_off", 4)
                + "  items-offered:\n    COBBLESTONE: 32\n");
        String boot = server.printed();
        assertTrue(boot.contains("Skipping invalid player entry in playerdata.yml: not-a-uuid"), boot);
        assertTrue(boot.contains("Loaded data of 1 players"), boot);

        // Alex is offline: clearing the caches drops him from memory only.
        String clear = server.run("dhordes memory clear");
        // The one cached item is offline Alex's settings, and the playerSettings map is empty
        // afterwards.
        assertTrue(clear.contains("Cleared 1 cached items"), clear);
        assertEquals(0, server.plugin().getDataManager().getCollectionSizes().get("playerSettings"));
        String join = server.run("join Alex", "dhordes trigger", "tick 40", "view Alex");
        // Alex's always_off comes back from the file on join, so neither the boss bar nor the
        // sidebar shows during the event.
        assertFalse(join.contains("bossbar:") || join.contains("sidebar:"), "always_off came back from the file: " + join);
        DataManager.PlayerStats stats = server.plugin().getDataManager().getOrCreatePlayerStats(id("Alex"));
        assertEquals(4, stats.deaths);
        assertEquals(32, stats.itemsOffered.get("COBBLESTONE"));
    }
}
