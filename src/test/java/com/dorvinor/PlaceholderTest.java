/*
 * Boots its own server, closed by try-with-resources instead of through ServerTest, and resolves
 * every plug-in placeholder with the papi console command 100 ticks into an event. Each name is
 * resolved for a joined player and for a name that never joined. Number placeholders must give a
 * plain number, text placeholders a resolved, non-empty answer, and unknown placeholders must come
 * back unchanged.
 */
package com.dorvinor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Every %dorvinor_...% placeholder resolves. */
class PlaceholderTest {

    /** Every name PlaceholderManager answers: those that give a number, then those that give text. */
    private static final String[] NUMBERS = {
        "xpcost", "mobcount", "timeleft", "timeuntilnext", "chestx", "chesty", "chestz", "eventprogress", "maxmobs",
        "basemobs", "eventmininterval", "eventmaxinterval", "eventmaxduration", "healthmultiplier",
        "damagemultiplier", "speedmultiplier", "playerlevel", "difficulty", "difficultyplayers",
        "difficultyequipment", "difficultyexperience", "difficultytime", "adjustedmobcount",
        "adjustedhealthmultiplier", "adjusteddamagemultiplier", "adjustedspeedmultiplier"
    };
    private static final String[] TEXTS = {
        "status", "goal", "chestdistance", "godmessage", "participating", "chestworld", "playercanchange",
        "difficultylevel", "difficultyinfo", "divinemessages", "randomtaunt", "divinetaunt", "divineprefix"
    };

    @Test
    void everyPlaceholderResolvesDuringAnEventForPlayersAndWithoutOne() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join Steve", "dhordes trigger", "tick 100");
            for (String who : new String[] {"Steve", "Nobody"}) {
                for (String name : NUMBERS) {
                    String value = server.run("papi " + who + " %dorvinor_" + name + "%").trim();
                    // The value may be negative or decimal, such as -1 or 2.5, but may carry no
                    // unit or grouping, so 1,000 fails.
                    assertTrue(value.matches("-?\\d+(\\.\\d+)?"), who + " " + name + " -> " + value);
                }
                for (String name : TEXTS) {
                    String value = server.run("papi " + who + " %dorvinor_" + name + "%").trim();
                    // A text answer fails if it is empty, still holds a dorvinor placeholder,
                    // contains "null" or starts with an error text.
                    assertFalse(value.isEmpty() || value.contains("%dorvinor_") || value.contains("null")
                            || value.startsWith("error:"), who + " " + name + " -> " + value);
                }
            }
            // An unknown dorvinor name and a placeholder of another identifier are both left
            // exactly as written.
            assertEquals("%dorvinor_nosuch% %other_status%", server.run("papi Steve %dorvinor_nosuch% %other_status%").trim());
        }
    }
}
