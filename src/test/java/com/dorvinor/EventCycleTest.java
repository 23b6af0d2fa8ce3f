/*
 * Drives the event cycle through ticks and config.yml edits: scheduled countdowns and automatic
 * starts, the end at maximum duration or when nobody is online, and the divine messages spoken
 * during an event. configure edits the file and then either restarts, which reschedules the next
 * event from the new values, or reloads in place. count tallies how many times a line appears, so
 * most checks assert that a message appeared exactly once in a tick window rather than just that
 * it appeared.
 */
package com.dorvinor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The event cycle and divine messages, driven by ticks and config.yml. */
class EventCycleTest extends ServerTest {

    /**
     * The default divine prefix as Steve's chat shows it, with its colour codes turned into
     * section signs.
     */
    private static final String PREFIX = "[Steve] chat: \u00a75\u00a7l[The Divine One]";

    /** Replaces text in config.yml (each pair: old, new) and reloads or restarts the server. */
    private void configure(boolean restart, String... pairs) throws Exception {
        server.editConfig(pairs);
        if (restart) {
            // restart returns a new server, so the field is replaced and later calls go to it.
            server = server.restart();
        } else {
            server.run("dhordes reload");
        }
    }

    private static int count(String text, String needle) {
        // Quote makes the needle literal, and limit -1 keeps trailing empty pieces, so a needle at
        // the very end still counts: "a,b," split on "," gives 3 pieces, hence 2.
        return text.split(java.util.regex.Pattern.quote(needle), -1).length - 1;
    }

    @Test
    void countdownWarnsThenEventStartsOnItsOwn() throws Exception {
        // Setting both min and max to 4 fixes the next event at exactly 4 minutes, 4800 ticks,
        // after the restart.
        configure(true, "    min: 5", "    min: 4", "    max: 35", "    max: 4");
        assertTrue(server.printed().contains("Next Divine Horde event scheduled in 4 minutes"), server.printed());
        // Alex's two clicks on slot 26 of his panel leave him without the boss bar that Steve gets
        // later.
        server.run("join Steve", "join Alex", "as Alex dh", "click Alex 26", "click Alex 26", "close Alex");

        // 4799 ticks is one short of the start: the 3, 2 and 1 minute warnings each arrive once,
        // with no 4 minute warning and no start.
        String countdown = server.run("tick 4799");
        for (int minutes = 3; minutes >= 1; minutes--) {
            assertEquals(1, count(countdown, "[Steve] chat: \u00a7e\u26a0 Divine Horde event starting in " + minutes + " minute(s)!"), countdown);
        }
        assertFalse(countdown.contains("starting in 4 minute") || countdown.contains("AWAKENS"), countdown);

        // The 4800th tick starts the event, with one divine message.
        String start = server.run("tick 1");
        assertTrue(start.contains("[Steve] chat: \u00a7c\ud83d\udd25 THE DIVINE HORDE AWAKENS"), start);
        assertEquals(1, count(start, PREFIX), start);
        assertTrue(server.plugin().getEventManager().isEventActive());

        String view = server.run("tick 20", "view Steve", "view Alex", "entities");
        Location chest = server.plugin().getOfferingManager().getChestLocation();
        assertEquals(Material.CHEST, chest.getBlock().getType());
        assertTrue(view.contains("[Steve] bossbar: \u00a7c\ud83d\udd25 DIVINE HORDE ACTIVE"), view);
        assertFalse(view.contains("[Alex] bossbar"), view);
        // Steve's compass points at the offering chest.
        assertTrue(view.contains("[Steve] compass: " + chest + ";"), view);
        assertTrue(view.contains("Status: \u00a7cACTIVE"), view);
        assertTrue(view.contains("Divine Horde"), view);

        // After the override the next event, still fixed at 4 minutes, warns at 1 minute and
        // starts within 4800 ticks.
        String next = server.run("dhordes override", "tick 4800");
        assertTrue(next.contains("starting in 1 minute(s)!") && next.contains("AWAKENS"), next);
    }

    @Test
    void eventFailsAtMaxDurationAndWhenNobodyIsOnline() throws Exception {
        // A maximum of 0 minutes ends the event as failed on the first tick and schedules the next
        // one.
        configure(true, "max-minutes: 30", "max-minutes: 0");
        server.run("join Steve", "dhordes trigger");
        String timeout = server.run("tick 1");
        assertTrue(timeout.contains("[Steve] chat: \u00a7eTime has run out..."), timeout);
        assertEquals(1, count(timeout, PREFIX), timeout);
        assertTrue(timeout.contains("Next Divine Horde event scheduled in"), timeout);
        assertFalse(server.plugin().getEventManager().isEventActive());

        // Reloading back to 30 minutes with no-players-online off means an empty server does not
        // end the event.
        configure(false, "max-minutes: 0", "max-minutes: 30", "no-players-online: true", "no-players-online: false");
        server.run("dhordes trigger", "quit Steve");
        assertFalse(server.run("tick 40").contains("Time has run out"));
        configure(false, "no-players-online: false", "no-players-online: true");
        // With the option on, the event keeps running while Steve is online.
        server.run("dhordes override", "join Steve", "dhordes trigger");
        assertFalse(server.run("tick 40").contains("Time has run out"));
        // Once Steve quits, the event fails within 20 ticks.
        String empty = server.run("quit Steve", "tick 20");
        assertTrue(empty.contains("Time has run out") && empty.contains("Successful: false"), empty);
        assertTrue(empty.contains("Next Divine Horde event scheduled in"), empty);
        assertFalse(server.plugin().getEventManager().isEventActive());
    }

    @Test
    void divineMessagesSpeakThroughTheEventWithTheConfiguredPrefix() throws Exception {
        // Uses a custom prefix and turns taunts on every 7 minutes, 8400 ticks.
        configure(true, "prefix: \"&5&l[The Divine One]&r&d \"", "prefix: \"&6[Sky Judge]&r \"",
                "periodic-taunts: false", "periodic-taunts: true", "taunt-interval-minutes: 5", "taunt-interval-minutes: 7");
        String judge = "[Steve] chat: \u00a76[Sky Judge]\u00a7r ";
        server.run("join Steve", "level Steve 50");
        String start = server.run("dhordes trigger");
        assertEquals(1, count(start, judge));
        // The start message plays exactly one sound.
        assertEquals(1, count(start, "[Steve] sound: "), start);
        String taunt = server.run("tick 8400");
        // One taunt arrives within the first 8400 ticks.
        assertEquals(1, count(taunt, judge), taunt);
        String mid = server.run("tick 3600");
        // A further 3600 ticks, 12000 since the start, carry exactly one more message.
        assertEquals(1, count(mid, judge), mid);
        String change = server.run("as Steve dhordes change");
        assertEquals(1, count(change, judge), change);
        String success = server.putOffering("Steve", -1, 20);
        assertTrue(success.contains("THE GOD IS APPEASED"), success);
        assertEquals(1, count(success, judge), success);
    }

    @Test
    void anEndedEventsTauntsStopWithIt() throws Exception {
        // Taunts every minute; after 600 ticks the first event is ended and a second one starts.
        configure(true, "periodic-taunts: false", "periodic-taunts: true", "taunt-interval-minutes: 5", "taunt-interval-minutes: 1");
        server.run("join Steve", "dhordes trigger", "tick 600", "dhordes override", "dhordes trigger");
        String taunts = server.run("tick 1200");
        // Only one prefixed message in the next 1200 ticks shows that the ended event's taunts do
        // not run alongside the new event's.
        assertEquals(1, count(taunts, PREFIX), taunts);
    }

    @Test
    void eachDivineMessageKeySilencesItsMessage() throws Exception {
        // Turns off the start, mid-event, success and failure messages.
        configure(true, "event-start-enabled: true", "event-start-enabled: false", "mid-event-enabled: true", "mid-event-enabled: false",
                "success-enabled: true", "success-enabled: false", "failure-enabled: true", "failure-enabled: false");
        server.run("join Steve", "level Steve 50");
        String quiet = server.run("dhordes trigger", "tick 12000");
        String success = server.putOffering("Steve", -1, 20);
        assertTrue(success.contains("THE GOD IS APPEASED"), success);
        // Overriding an active event counts as a failure and prints the time-out text.
        String failure = server.run("dhordes trigger", "dhordes override");
        assertTrue(failure.contains("Time has run out"), failure);
        for (String out : new String[] {quiet, success, failure}) {
            assertEquals(0, count(out, PREFIX), out);
        }
        // With play-sound off and the start message back on, the message appears with no sound.
        configure(false, "play-sound: true", "play-sound: false", "event-start-enabled: false", "event-start-enabled: true");
        String silent = server.run("dhordes trigger", "dhordes override");
        assertEquals(1, count(silent, PREFIX), silent);
        assertEquals(0, count(silent, "sound: "), silent);

        // The enabled key just above prefix is the divine messages' own switch; matching it
        // together with "prefix:" keeps other sections' enabled keys unchanged.
        configure(false, "  enabled: true\n  prefix:", "  enabled: false\n  prefix:");
        String change = server.run("dhordes trigger", "as Steve dhordes change");
        assertTrue(change.contains("changed the offering"), change);
        assertEquals(0, count(change, PREFIX), change);
    }
}
