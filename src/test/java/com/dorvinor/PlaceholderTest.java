package com.dorvinor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Job 31 and the placeholder half of issue 6: every %dorvinor_...% placeholder resolves. */
class PlaceholderTest {

    /** Every name PlaceholderManager answers. */
    private static final String[] NAMES = {
        "status", "goal", "xpcost", "mobcount", "chestdistance", "timeleft", "timeuntilnext", "godmessage",
        "participating", "chestx", "chesty", "chestz", "chestworld", "eventprogress", "maxmobs", "basemobs",
        "eventmininterval", "eventmaxinterval", "eventmaxduration", "healthmultiplier", "damagemultiplier",
        "speedmultiplier", "playercanchange", "playerlevel", "difficulty", "difficultylevel", "difficultyinfo",
        "difficultyplayers", "difficultyequipment", "difficultyexperience", "difficultytime", "adjustedmobcount",
        "adjustedhealthmultiplier", "adjusteddamagemultiplier", "adjustedspeedmultiplier", "divinemessages",
        "randomtaunt", "divinetaunt", "divineprefix"
    };

    @Test
    void everyPlaceholderResolvesDuringAnEventForPlayersAndWithoutOne() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join Steve", "dhordes trigger", "tick 100");
            for (String name : NAMES) {
                for (String who : new String[] {"Steve", "Nobody"}) {
                    String value = server.run("papi " + who + " %dorvinor_" + name + "%").trim();
                    assertFalse(value.isEmpty() || value.contains("%dorvinor_") || value.contains("null")
                            || value.startsWith("error:"), who + " " + name + " -> " + value);
                }
            }
            assertEquals("%dorvinor_nosuch% %other_status%", server.run("papi Steve %dorvinor_nosuch% %other_status%").trim());
        }
    }
}
