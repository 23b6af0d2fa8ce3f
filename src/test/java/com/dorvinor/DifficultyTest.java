/*
 * Checks how the plugin's difficulty value moves and what depends on it. Players join, level up,
 * get items or click the admin panel through server.run commands, the test advances ticks, and
 * each check reads the value back as Steve through two placeholders. The monitoring recomputes the
 * value every 600 ticks, so several assertions sit just before or just after that boundary. Horde
 * mobs are picked out of the "entities" listing by their id for the sunlight and potion checks.
 */
package com.dorvinor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Dynamic difficulty and its override levels, the horde listener (sunlight and witch potions) and
 * memory monitoring, all of which run on the difficulty the monitoring tasks keep.
 */
class DifficultyTest extends ServerTest {

    /**
     * Expands to the multiplier and its level name with a space between, so a result reads like
     * "1.2 Hard".
     */
    private static final String DIFFICULTY = "%dorvinor_difficulty% %dorvinor_difficultylevel%";

    private String difficulty() {
        // Trimmed so that trailing whitespace in the command output doesn't break the equality
        // checks.
        return server.run("papi Steve " + DIFFICULTY).trim();
    }

    /** The id of the first horde mob of this type in the entity list, or null. */
    private String hordeMob(String type) {
        // The id is group 1 even when type is an alternation such as "(ZOMBIE|SKELETON)", because
        // the id's group opens first; only names containing "Divine Horde" match, so other mobs of
        // that type are skipped.
        Matcher m = Pattern.compile("#(\\d+) " + type + " \"[^\"]*Divine Horde").matcher(server.run("entities"));
        return m.find() ? m.group(1) : null;
    }

    @Test
    void gearAndLevelsRaiseDifficultyOnTheMonitoringInterval() {
        server.run("join Steve", "tick 1");
        assertEquals("0.9 Normal", difficulty());
        // Level 100 is set now, but after 599 more ticks no monitoring pass has run yet, so the
        // old 0.9 still shows.
        server.run("level Steve 100", "tick 599");
        assertEquals("0.9 Normal", difficulty());
        // One more tick reaches the pass, which picks up level 100 and moves the value to 1.2
        // Hard.
        server.run("tick 1");
        assertEquals("1.2 Hard", difficulty());
        // A totem in the inventory counts as gear and adds 0.1 on the next pass.
        server.run("give Steve TOTEM_OF_UNDYING", "tick 600");
        assertEquals("1.3 Hard", difficulty());
        server.run("level Steve 250", "tick 600");
        assertEquals("1.7 Master", difficulty());
        server.run("level Steve 1000", "tick 600");
        assertEquals("1.8 Nightmare", difficulty());
    }

    @Test
    void panelOverrideLevelsHoldTheDifficulty() {
        server.run("join Steve", "op Steve", "tick 1", "as Steve dh");
        // The first click on slot 35 turns the override on at its lowest level.
        assertTrue(server.run("click Steve 35").contains("Difficulty override set to: \u00a7fVery Easy"));
        server.run("level Steve 250", "tick 600");
        // The override holds 0.4 even though level 250 gives 1.7 without it, as the end of this
        // test shows.
        assertEquals("0.4 Very Easy", difficulty());
        // Eight more clicks step from Very Easy up to Impossible at 3.0.
        for (int i = 0; i < 8; i++) {
            server.run("click Steve 35");
        }
        assertEquals("3.0 Impossible", difficulty());
        server.run("dhordes trigger", "tick 2");
        Mob mob = (Mob) Bukkit.getWorlds().get(0).getEntities().stream().filter(e -> e instanceof Mob).findFirst().get();
        double base = ((Mob) standin.Host.create(mob.getType(), mob.getLocation())).getMaxHealth();
        // At Impossible the expected factor is 1.5 + 2.0 × 0.3 = 2.1, so a mob whose new instance
        // has 20 max health must reach 42.
        assertEquals(base * (1.5 + 2.0 * 0.3), mob.getMaxHealth(), 1e-9);
        server.run("dhordes override");
        // One click past Impossible turns the override off, and the value falls back to 1.7
        // Master, computed from level 250.
        assertTrue(server.run("click Steve 35").contains("Difficulty override disabled"));
        assertEquals("1.7 Master", difficulty());
    }

    @Test
    void hordeMobsKeepOutOfSunlightAndLowDifficultyWitchesThrowNothing() {
        server.run("join Steve", "op Steve");
        String witch = null;
        // Horde mob types vary between triggers, so the loop ends the event and starts a new one,
        // up to 30 times, until a witch, a zombie or skeleton, and a creeper are all present.
        for (int tries = 0; tries < 30 && (witch == null || hordeMob("(ZOMBIE|SKELETON)") == null || hordeMob("CREEPER") == null); tries++) {
            server.run("dhordes override", "dhordes trigger", "tick 2");
            witch = hordeMob("WITCH");
        }
        assertNotNull(witch);
        // At the default difficulty, burning is cancelled for a zombie or skeleton but not for a
        // creeper, and the witch's potion throw is cancelled.
        assertTrue(server.run("burn " + hordeMob("(ZOMBIE|SKELETON)")).contains("combustion cancelled"));
        assertTrue(server.run("burn " + hordeMob("CREEPER")).contains("is burning"));
        assertTrue(server.run("throw " + witch).contains("potion launch cancelled"));

        server.run("as Steve dh");
        // Five clicks from no override land on Hard at 1.2.
        for (int i = 0; i < 5; i++) {
            server.run("click Steve 35");
        }
        assertEquals("1.2 Hard", difficulty());
        server.run("tick 200");
        // The same witch that was stopped before now throws once 200 ticks have passed at Hard.
        assertTrue(server.run("throw " + witch).contains("threw a potion"));
    }

    @Test
    void memoryStatsShowWhatTheMonitoringGathered() {
        server.run("join Steve", "dhordes trigger", "tick 20");
        String before = server.run("dhordes memory stats");
        // Before the first monitoring pass the stats list collections but have no activeMobs line
        // yet.
        assertTrue(before.contains("Collection Sizes:") && !before.contains("activeMobs"), before);
        int mobs = server.plugin().getHordeManager().getActiveMobCount();
        // 20 + 580 = 600 ticks reaches the first pass, which records the horde size and one
        // player's settings.
        server.run("tick 580");
        String stats = server.run("dhordes memory stats");
        assertTrue(stats.contains("activeMobs: \u00a7a" + mobs) && stats.contains("playerSettings: \u00a7a1"), stats);
        assertFalse(stats.contains("Last Cleanup:"), stats);
        // 5400 more ticks, 6000 in all, bring the periodic cleanup, which logs a message and sets
        // the time shown as "0 minutes ago".
        String cleanup = server.run("tick 5400");
        assertTrue(cleanup.contains("Performing periodic memory cleanup"), cleanup);
        assertTrue(server.run("dhordes memory stats").contains("periodic: 0 minutes ago"));
    }
}
