/*
 * Opens the /dh control panel as a plain player, as a player holding dorvinor.admin and as an op.
 * It reads the rendered slots from the "view" output and presses buttons with "click" by slot
 * number. Results are checked in chat text, in plugin state read through the managers and in
 * config.yml. The panel's slots are numbered up to 53; a click on slot 60 lands in the player's
 * own inventory below it. Several buttons cycle through fixed values on repeated clicks, so the
 * tests count clicks to reach a given value or to wrap around.
 */
package com.dorvinor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The control panel (/dh), its items and its buttons, as a player sees them. */
class ControlPanelTest extends ServerTest {

    private static int glassPanes(String view) {
        // Counts matches by splitting with limit -1, which keeps trailing empty pieces, so a match
        // at the very end of the text still counts.
        return view.split("BLACK_STAINED_GLASS_PANE", -1).length - 1;
    }

    private static String lore(Inventory inv, int slot) {
        // Throws if the slot is empty or the item has no lore.
        return String.join(" / ", inv.getItem(slot).getItemMeta().getLore());
    }

    @Test
    void itemsShowStateAdminOnlyItemsAndRepaintUntilClosed() {
        String plain = server.run("join Alex", "as Alex dh", "view Alex");
        assertTrue(plain.contains("4: 1 x EMERALD_BLOCK") && plain.contains("No Active Event"), plain);
        assertTrue(plain.contains("3: 1 x CLOCK") && plain.contains("Next event starts in"), plain);
        assertTrue(plain.contains("5: 1 x EXPERIENCE_BOTTLE") && plain.contains("Current Level"), plain);
        assertTrue(plain.contains("11: 1 x PLAYER_HEAD") && plain.contains("Player: \u00a7fAlex"), plain);
        assertTrue(plain.contains("13: 1 x BONE") && plain.contains("Base Mob Count: 30"), plain);
        assertTrue(plain.contains("15: 1 x ENDER_CHEST") && plain.contains("Base XP Cost: 10"), plain);
        assertTrue(plain.contains("22: 1 x BARRIER") && plain.contains("24: 1 x BARRIER"), plain);
        assertTrue(plain.contains("38: 1 x CHEST") && plain.contains("[Iron Ingot] [Chest] [Iron Ingot]"), plain);
        assertTrue(plain.contains("53: 1 x WRITTEN_BOOK"), plain);
        assertTrue(plain.contains("29: 1 x BLACK_STAINED_GLASS_PANE") && !plain.contains("ADMIN ONLY"), plain);
        // Forty filler panes for a plain player. An admin sees 31: the nine admin slots (29, 31,
        // 33, 35, 36, 37, 39, 41, 43) hold buttons instead, and 40 − 9 = 31.
        assertEquals(40, glassPanes(plain), plain);

        // Bob gets the admin permission without being op.
        String admin = server.run("join Bob", "perm Bob dorvinor.admin", "as Bob dh", "view Bob");
        assertTrue(admin.contains("29: 1 x REDSTONE_TORCH") && admin.contains("36: 1 x COMPASS")
                && admin.contains("43: 1 x TNT"), admin);
        assertEquals(31, glassPanes(admin), admin);

        // Alex's panel repaints on its timer: an event and a level change show without reopening.
        String active = server.run("dhordes trigger", "level Alex 7", "tick 200", "view Alex");
        assertTrue(active.contains("4: 1 x REDSTONE_BLOCK") && active.contains("HORDE ACTIVE"), active);
        assertTrue(active.contains("13: 1 x ZOMBIE_HEAD") && active.contains("Active Mobs:"), active);
        assertTrue(active.contains("15: 1 x CHEST") && active.contains("Required Offering:"), active);
        assertTrue(active.contains("22: 1 x ENDER_PEARL") && active.contains("XP Cost:"), active);
        assertTrue(active.contains("24: 1 x BARRIER") && active.contains("Insufficient XP"), active);
        assertTrue(active.contains("XP Level: \u00a7f7"), active);

        // Once closed it stops repainting.
        Player alex = Bukkit.getPlayer("Alex");
        // The reference is taken while the panel is open, because after close the player's open
        // inventory is no longer the panel.
        Inventory panel = alex.getOpenInventory().getTopInventory();
        server.run("close Alex", "level Alex 9", "tick 400");
        // Level 9 and 400 ticks later, the closed panel still shows level 7.
        assertTrue(lore(panel, 11).contains("XP Level: \u00a7f7"), lore(panel, 11));
    }

    @Test
    void userButtons() throws Exception {
        // Fifty levels cover the cost of changing the offering later in the test.
        server.run("join Steve", "level Steve 50");
        // The statistics button prints to chat and closes the panel, so later clicks reopen it
        // with dh first.
        String stats = server.run("as Steve dh", "click Steve 11", "view Steve");
        assertTrue(stats.contains("=== Your Divine Hordes Statistics ===") && stats.contains("Offerings Changed: 0"), stats);
        assertTrue(stats.contains("inventory: none open"), stats);
        String guide = server.run("as Steve dh", "click Steve 20", "as Steve dh", "click Steve 38");
        assertTrue(guide.contains("=== Divine Hordes - How to Play ===") && guide.contains("=== Extended Bounty Box Recipe ==="), guide);
        // With no event, teleport (22) and change offering (24) only refuse.
        String misc = server.run("as Steve dh", "click Steve 45", "click Steve 53", "click Steve 22", "click Steve 24");
        assertTrue(misc.contains("GUI refreshed!") && misc.contains("Divine Hordes v2.5.0 Commands"), misc);
        assertTrue(misc.contains("No active event! Cannot teleport") && misc.contains("No active event. Cannot change"), misc);

        // Overlay mode cycles always_on -> during_hordes -> always_off -> always_on; the sidebar follows.
        String during = server.run("click Steve 26", "view Steve");
        assertTrue(during.contains("changed to: \u00a7eDuring Hordes Only") && !during.contains("sidebar:"), during);
        String off = server.run("click Steve 26", "view Steve");
        assertTrue(off.contains("changed to: \u00a7cAlways Off") && !off.contains("sidebar:"), off);
        String on = server.run("click Steve 26", "view Steve");
        assertTrue(on.contains("changed to: \u00a7aAlways On") && on.contains("sidebar:"), on);
        server.run("click Steve 26");

        // During an event: teleport (runs /dhordes teleport), then change offering.
        server.run("dhordes trigger");
        String tp = server.run("click Steve 22");
        assertTrue(tp.contains("Teleported to the offering chest area!"), tp);
        Player steve = Bukkit.getPlayer("Steve");
        int before = steve.getLevel();
        String change = server.run("click Steve 24");
        assertTrue(change.contains("Offering changed! New requirement:"), change);
        // The cost printed in chat must equal exactly the levels Steve lost.
        Matcher cost = Pattern.compile("XP cost: (\\d+) levels").matcher(change);
        assertTrue(cost.find(), change);
        assertEquals(before - Integer.parseInt(cost.group(1)), steve.getLevel());
        assertEquals(1, server.plugin().getDataManager().getOrCreatePlayerStats(steve.getUniqueId()).offeringsChanged);
        assertTrue(server.run("view Steve").contains("Offerings Changed: \u00a7f1"));

        String closed = server.run("click Steve 49", "view Steve");
        assertTrue(closed.contains("inventory: none open"), closed);

        // The overlay mode is saved: after a restart the panel still shows During Hordes.
        server = server.restart();
        String again = server.run("join Steve", "as Steve dh", "view Steve");
        assertTrue(again.contains("Current: \u00a7eDuring Hordes Only"), again);
    }

    @Test
    void adminButtons() throws Exception {
        server.run("join Steve", "op Steve", "as Steve dh");
        var difficulty = server.plugin().getDifficultyManager();
        // Successive clicks on slot 35, starting with no override, go through these nine names in
        // order. After the ninth the multiplier is 3.0, and a tenth click turns the override off.
        String[] levels = {"Very Easy", "Peaceful", "Easy", "Normal", "Hard", "Expert", "Master", "Nightmare", "Impossible"};
        for (String level : levels) {
            String out = server.run("click Steve 35");
            assertTrue(out.contains("Difficulty override set to: \u00a7f" + level), out);
        }
        assertEquals(3.0, difficulty.getCurrentDifficultyMultiplier(), 1e-9);
        assertTrue(server.run("view Steve").contains("Multiplier: \u00a7f3.0x"));
        assertTrue(server.run("click Steve 35").contains("Difficulty override disabled!"));
        assertFalse(difficulty.isDifficultyOverrideEnabled());

        var horde = server.plugin().getHordeManager();
        assertTrue(server.run("click Steve 37").contains("Gun Mod Mode") && horde.isGunModMode());
        assertTrue(server.run("click Steve 37").contains("Normal Play Mode") && !horde.isGunModMode());
        // The first click on slot 39 sets a limit of 5 mobs.
        assertTrue(server.run("click Steve 39").contains("set to: \u00a7f5 mobs"));
        assertEquals(5, horde.getOverrideMobSpawnLimit());

        // Time limit: Default -> 5 -> 10, written to config.yml and used by the next event.
        server.run("click Steve 36");
        assertTrue(server.run("click Steve 36").contains("Event time limit set to: \u00a7f10 minutes"));
        String yml = Files.readString(server.configFile());
        assertTrue(yml.contains("max-minutes: 10") && yml.contains("admin-override: true"), yml);

        String trigger = server.run("click Steve 29", "view Steve");
        // The event started here uses both overrides set above: 10 minutes and 5 mobs.
        assertTrue(trigger.contains("Event duration: 10 minutes") && trigger.contains("Divine Horde started: 5 mobs"), trigger);
        // While an event runs, the trigger button turns into a barrier and the end button becomes
        // usable. Ending the event swaps them back.
        assertTrue(trigger.contains("29: 1 x BARRIER") && trigger.contains("31: 1 x GRAY_DYE"), trigger);
        assertTrue(server.run("click Steve 41").contains("=== Memory Statistics ==="));
        assertTrue(server.run("click Steve 33").contains("configuration reloaded successfully"));
        String end = server.run("click Steve 31", "view Steve");
        assertTrue(end.contains("Event forcefully ended") && end.contains("29: 1 x REDSTONE_TORCH") && end.contains("31: 1 x BARRIER"), end);
        assertFalse(server.plugin().getEventManager().isEventActive());
        String cleanup = server.run("click Steve 43", "view Steve");
        // The cleanup button prints its options and closes the panel.
        assertTrue(cleanup.contains("Emergency Cleanup Options:") && cleanup.contains("inventory: none open"), cleanup);
    }

    @Test
    void nonAdminClicksOnAdminSlotsDoNothingAndNoClickMovesItems() throws Exception {
        // Opened twice: the second panel replaces the first and still takes the clicks.
        server.run("join Alex", "as Alex dh", "as Alex dhordes gui");
        String yml = Files.readString(server.configFile());
        for (int slot : new int[] {29, 31, 33, 35, 36, 37, 39, 41, 43, 0}) {
            // Each admin slot, and filler slot 0, must produce only the cancelled click with no
            // other output; the checks below then confirm no state or config changed.
            assertEquals("Alex clicked slot " + slot + " (cancelled)\n", server.run("click Alex " + slot));
        }
        assertFalse(server.plugin().getEventManager().isEventActive());
        assertFalse(server.plugin().getDifficultyManager().isDifficultyOverrideEnabled());
        assertFalse(server.plugin().getHordeManager().isGunModMode() || server.plugin().getHordeManager().isMobSpawnOverrideEnabled());
        assertEquals(yml, Files.readString(server.configFile()));
        // A click in the player's own inventory below the panel is left alone.
        assertEquals("Alex clicked slot 60\n", server.run("click Alex 60"));
    }

    @Test
    void cyclesWrapAroundAndChangeOfferingNeedsLevels() throws Exception {
        // Sets the time limit to 60 and turns the admin override on, so one click on slot 36 moves
        // past the last step and wraps back to the default.
        server.editConfig("max-minutes: 30", "max-minutes: 60", "admin-override: false", "admin-override: true");
        server.run("dhordes reload", "join Steve", "op Steve", "as Steve dh");
        String wrap = server.run("click Steve 36");
        assertTrue(wrap.contains("Event time limit reset to default (30 minutes)"), wrap);
        assertFalse(server.plugin().getConfig().getBoolean("events.duration.admin-override"));
        String limits = "";
        // Thirteen clicks on slot 39 go past the last spawn limit and wrap round to disabled.
        for (int i = 0; i < 13; i++) {
            limits = server.run("click Steve 39");
        }
        assertTrue(limits.contains("Mob spawn limit override disabled!"), limits);
        assertFalse(server.plugin().getHordeManager().isMobSpawnOverrideEnabled());

        // Steve has no levels, so the offering change during an event is refused and his level
        // stays 0.
        String poor = server.run("dhordes trigger", "click Steve 24");
        assertTrue(poor.contains("You cannot change the offering right now."), poor);
        assertEquals(0, Bukkit.getPlayer("Steve").getLevel());
    }
}
