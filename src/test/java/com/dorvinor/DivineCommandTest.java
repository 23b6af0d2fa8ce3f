/*
 * Runs every /dhordes subcommand from the console and as players, with and without permission, and
 * checks their chat and console output against the plugin's own state. Expected values such as the
 * offering, the time to the next event or the mob count are read from the plugin's managers just
 * before or after the command, so the text must agree with them. Some tests edit config.yml and
 * then reload or restart the server to switch dynamic difficulty off. Player names in the output
 * are prefixed as "[Name] chat:", which lets a test tell who received each line.
 */
package com.dorvinor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /dhordes subcommands, the unknown one too, run from the console and by players. */
class DivineCommandTest extends ServerTest {

    /**
     * Checks each part in order and fails on the first one missing, printing the whole output so
     * the failure shows what was sent.
     */
    private static void assertHas(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), "missing \"" + p + "\" in:\n" + out);
    }

    @Test
    void statusWithoutAndDuringEvent() throws InterruptedException {
        // With no event running, the status gives the scheduler's minutes to the next event and
        // the base multiplier of 1.0x.
        String idle = server.run("dhordes status");
        assertHas(idle, "No active horde event",
                "Next event in: " + server.plugin().getEventManager().getTimeUntilNextEvent() + " minutes",
                "Base difficulty: \u00a7f1.0x");
        server.run("join Steve", "dhordes trigger", "tick 20");
        // The time left is read off the wall clock: a millisecond after the start it shows 29.
        Thread.sleep(2);
        // Read before the status call, so the expected offering line matches the one the command
        // prints.
        String offering = server.plugin().getOfferingManager().getCurrentOffering();
        String busy = server.run("as Steve dhordes status");
        assertHas(busy, "[Steve] chat: \u00a7c\ud83d\udd25 DIVINE HORDE ACTIVE",
                "Mobs spawned: " + server.plugin().getHordeManager().getActiveMobCount(),
                "Time remaining: 29 minutes", "Difficulty: \u00a7f", "Required offering: \u00a7f" + offering,
                "Distance to offering chest: ", "Sleep prevention is active during this event");
        // The console sees the event but gets no player-only lines.
        String console = server.run("dhordes status");
        assertHas(console, "Mobs spawned: ");
        assertFalse(console.contains("Required offering"), console);
    }

    @Test
    void difficultyInfoBreakdownAndUpdate() {
        // With no event and no players the console sees the base value.
        assertHas(server.run("dhordes difficulty"), "Current difficulty: \u00a7f1.0x (Base)");
        server.run("join Steve", "op Steve", "join Alex", "dhordes trigger");
        // Alex is not an operator, so the update subcommand is refused.
        assertHas(server.run("as Alex dhordes difficulty update"), "[Alex] chat: \u00a7cYou don't have permission to update difficulty.");
        String admin = server.run("as Steve dhordes difficulty");
        // An operator gets the same text getDifficultyInfo returns, followed by the per-component
        // breakdown.
        assertHas(admin, server.plugin().getDifficultyManager().getDifficultyInfo(), "Component Breakdown:",
                "Mob Quantity: \u00a7f", "Equipment: \u00a7f", "Experience: \u00a7f", "Time: \u00a7f");
        String plain = server.run("as Alex dhordes difficulty");
        // A player without admin rights gets the header but not the breakdown.
        assertHas(plain, "[Alex] chat: \u00a76=== Difficulty Information ===");
        assertFalse(plain.contains("Component Breakdown"), plain);
        // The reported new level must equal what the manager holds after the recalculation.
        assertHas(server.run("as Steve dhordes difficulty update"), "[Steve] chat: \u00a7aDifficulty has been recalculated!",
                "New difficulty: \u00a7f" + server.plugin().getDifficultyManager().getDifficultyLevel());
    }

    @Test
    void triggerStartsEventOnceForAdmins() {
        server.run("join Steve", "op Steve", "join Alex");
        // A refused trigger must not start an event.
        assertHas(server.run("as Alex dhordes trigger"), "[Alex] chat: \u00a7cYou don't have permission");
        assertFalse(server.plugin().getEventManager().isEventActive());
        String out = server.run("as Steve dhordes trigger");
        // Alex, who was refused, still receives the broadcast naming Steve as the summoner.
        assertHas(out, "[Steve] chat: \u00a7aDivine Horde event triggered manually!", "Event duration: 30 minutes",
                "[Alex] chat: \u00a76Steve\u00a7e has summoned the Divine Horde!");
        assertTrue(server.plugin().getEventManager().isEventActive());
        // A second trigger while one runs is refused.
        assertHas(server.run("as Steve dhordes trigger"), "An event is already active!");
    }

    @Test
    void overrideEndsEventAndTellsNearbyPlayers() {
        // Bob stands 30 blocks along x, while Alex is far off at 500, 64, 500, so only Bob counts
        // as nearby.
        server.run("join Steve", "op Steve", "join Bob", "join Alex", "tp Bob 30 64 0", "tp Alex 500 64 500");
        assertHas(server.run("as Steve dhordes override"), "No active event to override.");
        server.run("dhordes trigger", "tick 20");
        assertHas(server.run("as Alex dhordes override"), "[Alex] chat: \u00a7cYou don't have permission");
        assertTrue(server.plugin().getEventManager().isEventActive());
        String out = server.run("as Steve dhordes override");
        // The 5 minute cooldown matches the default cooldown-seconds of 300.
        assertHas(out, "[Steve] chat: \u00a7aEvent forcefully ended. 5 minute cooldown applied.",
                "[Steve] chat: \u00a7eSteve has triggered an emergency override!",
                "[Bob] chat: \u00a7eSteve has triggered an emergency override!");
        // Alex is too far away to get the override notice.
        assertFalse(out.contains("[Alex] chat: \u00a7eSteve has triggered"), out);
        assertFalse(server.plugin().getEventManager().isEventActive());
        // The override removes the tracked horde as well as ending the event.
        assertEquals(0, server.plugin().getHordeManager().getActiveMobCount());
    }

    @Test
    void reloadSwitchesDifficultyOffAndOn() throws Exception {
        // Each pair replaces old text with new; this disables difficulty and sets a 120 second
        // cooldown, which the reload reports as 2 minutes.
        server.editConfig("difficulty:\n  enabled: true", "difficulty:\n  enabled: false",
                "cooldown-seconds: 300", "cooldown-seconds: 120");
        assertHas(server.run("dhordes reload"), "configuration reloaded successfully!",
                "Dynamic difficulty system: \u00a7cDISABLED", "Emergency override cooldown: 2 minutes");
        // A disabled difficulty system leaves no manager at all, so callers see null.
        assertNull(server.plugin().getDifficultyManager());
        assertHas(server.run("dhordes difficulty"), "Dynamic difficulty system is disabled.");
        // Turning it back on and reloading creates a manager again.
        server.editConfig("difficulty:\n  enabled: false", "difficulty:\n  enabled: true");
        assertHas(server.run("dhordes reload"), "Dynamic difficulty system: \u00a7aENABLED");
        assertNotNull(server.plugin().getDifficultyManager());
        assertHas(server.run("dhordes difficulty"), "=== Difficulty Information ===");
    }

    @Test
    void commandsRunWithDifficultyDisabledAtBoot() throws Exception {
        server.editConfig("difficulty:\n  enabled: true", "difficulty:\n  enabled: false");
        // restart returns a new server, which boots with difficulty already off.
        server = server.restart();
        assertNull(server.plugin().getDifficultyManager());
        // Without a manager the status omits the base difficulty line.
        assertFalse(server.run("dhordes status").contains("Base difficulty"));
        String trigger = server.run("join Steve", "op Steve", "as Steve dhordes trigger", "tick 200");
        assertHas(trigger, "[Steve] chat: \u00a7aDivine Horde event triggered manually!");
        // The trigger's output has no starting difficulty line when the system is off.
        assertFalse(trigger.contains("Starting difficulty"), trigger);
        String status = server.run("as Steve dhordes status");
        assertHas(status, "Mobs spawned: " + server.plugin().getHordeManager().getActiveMobCount(), "Required offering: ");
        // The player's status still shows mobs and the offering but no difficulty line.
        assertFalse(status.contains("Difficulty: "), status);
        assertHas(server.run("as Steve dhordes difficulty update"), "Dynamic difficulty system is disabled.");
        assertHas(server.run("as Steve dhordes test difficulty"), "Difficulty system is disabled");
    }

    @Test
    void testDiagnostics() {
        // With no test type the usage line lists the three accepted ones.
        assertHas(server.run("dhordes test"), "Usage: /dhordes test <emergency|difficulty|offering>");
        // The console passes both permission checks, and the cooldown shown is the default 300
        // seconds.
        assertHas(server.run("dhordes test emergency"), "Override permission check: PASS", "Admin permission check: PASS",
                "Event manager status: ACTIVE", "Emergency cooldown: 300 seconds");
        assertHas(server.run("dhordes test difficulty"), "Difficulty system functional", "Current difficulty: ");
        // Before any event the offering test reports the system as inactive.
        assertHas(server.run("dhordes test offering"), "No active event - offering system inactive");
        server.run("join Steve", "dhordes trigger");
        // Once an event runs, the test prints the manager's current offering and chest location.
        assertHas(server.run("dhordes test offering"),
                "Current offering: " + server.plugin().getOfferingManager().getCurrentOffering(),
                "Chest location: " + server.plugin().getOfferingManager().getChestLocation());
        assertHas(server.run("dhordes test bogus"), "Unknown test type.");
    }

    @Test
    void memoryStatsClearAndCleanup() throws Exception {
        // Alex quits but his settings stay cached; after 600 ticks the stats count 2 player
        // settings and no live mobs.
        server.run("join Steve", "join Alex", "quit Alex", "tick 600");
        assertHas(server.run("dhordes memory stats"), "=== Memory Statistics ===", "JVM Memory:",
                "playerSettings: \u00a7a2", "activeMobs: \u00a7a0");
        // Alex is offline, so his cached data is the one item cleared.
        assertHas(server.run("dhordes memory clear"), "Cache clearing completed! Cleared 1 cached items.");
        // A player last seen long ago is removed by the cleanup.
        Path data = server.folder().toPath().resolve("plugins/DivineHordes/playerdata.yml");
        // Appends an entry for a random player with last-seen 0, the epoch, which is older than
        // any cutoff.
        Files.writeString(data, Files.readString(data) + UUID.randomUUID() + ":\n  last-seen: 0\n");
        // The cleanup removes exactly that one stale entry.
        assertHas(server.run("dhordes memory cleanup"), "Emergency cleanup completed! Cleaned 1 items.");
        assertHas(server.run("dhordes memory"), "Usage: /dhordes memory <stats|clear|cleanup>");
        assertHas(server.run("dhordes memory bogus"), "Unknown memory action.");
    }

    @Test
    void emergencyRemovesEverything() {
        // The crafted block placed at 5 64 5 and the triggered horde give the non-player entities
        // counted next.
        server.run("join Steve", "craft Steve iron_ingot iron_ingot iron_ingot iron_ingot chest iron_ingot iron_ingot iron_ingot iron_ingot",
                "place Steve 5 64 5", "dhordes trigger", "tick 20");
        // Counted before the pet is spawned, so the removal count must equal exactly the plugin's
        // entities.
        long ours = server.run("entities").lines().filter(l -> !l.contains(" PLAYER ")).count();
        assertTrue(ours > 3, "horde and hologram expected");
        // A player's name-tagged mob with a common word in its name stays.
        Location at = new Location(Bukkit.getWorlds().get(0), 5, 64, 5);
        Mob pet = (Mob) at.getWorld().spawnEntity(at, EntityType.ZOMBIE);
        pet.setCustomName("Horde Hunter");
        // Like a name-tagged mob, it is set never to despawn when players are far away.
        pet.setRemoveWhenFarAway(false);
        assertHas(server.run("dhordes emergency"), "Emergency cleanup completed!", "Removed " + ours + " Divine Hordes entities");
        // After the emergency command the pet is the only non-player entity left.
        assertEquals(List.of(pet), Bukkit.getWorlds().get(0).getEntities().stream().filter(e -> e.getType() != EntityType.PLAYER).toList());
        assertFalse(server.plugin().getEventManager().isEventActive());
        assertEquals(0, server.plugin().getHordeManager().getActiveMobCount());
        // The emergency command also ends the event, clears all bounty boxes and drops the current
        // offering.
        assertEquals(0, server.plugin().getBountyBoxManager().getActiveBountyBoxCount());
        assertNull(server.plugin().getOfferingManager().getCurrentOffering());
        // With no tracked mobs the stats no longer print an activeMobs line.
        assertFalse(server.run("dhordes memory stats").contains("activeMobs"));
    }

    @Test
    void unknownSubcommand() {
        assertHas(server.run("join Steve", "as Steve dhordes bogus"), "[Steve] chat: \u00a7cUnknown command. Use /dhordes help for assistance.");
        // Subcommand names match regardless of case, so STATUS works like status.
        assertHas(server.run("dhordes STATUS"), "No active horde event");
    }

    @Test
    void adminCommandsNeedTheirPermission() {
        server.run("join Alex", "dhordes trigger");
        // Each of the four admin commands is refused with its own permission message.
        String plain = server.run("as Alex dhordes reload", "as Alex dhordes test emergency", "as Alex dhordes memory stats", "as Alex dhordes emergency");
        assertEquals(4, plain.lines().filter(l -> l.startsWith("[Alex] chat: \u00a7cYou don't have permission")).count(), plain);
        // The refused emergency command left the event running.
        assertTrue(server.plugin().getEventManager().isEventActive());
        // dorvinor.override alone ends an event but starts none.
        server.run("perm Alex dorvinor.override");
        assertHas(server.run("as Alex dhordes override"), "[Alex] chat: \u00a7aEvent forcefully ended.");
        assertHas(server.run("as Alex dhordes trigger"), "[Alex] chat: \u00a7cYou don't have permission");
        // The console ends an event with the generic broadcast.
        server.run("dhordes trigger");
        assertHas(server.run("dhordes override"), "[Alex] chat: \u00a7eAn administrator has ended the Divine Horde event!");
    }
}
