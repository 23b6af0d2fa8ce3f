/*
 * Drives a fresh test server per test through console lines to check the offering event: where the
 * chest is placed and what it requires, completion by deposits from two players, the XP-priced
 * change and teleport commands, compass and action-bar navigation, difficulty scaling, and chest
 * removal on a new trigger, the emergency command or shutdown. Each test reads plug-in state
 * through the OfferingManager and per-player stats through the DataManager, so the helpers below
 * are only called after the commands that create that state.
 */
package com.dorvinor;

import com.dorvinor.plugin.managers.DataManager;
import com.dorvinor.plugin.managers.OfferingManager;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The offering chest, its XP-cost change, the teleport to it and the navigation toward it. */
class OfferingTest extends ServerTest {

    private OfferingManager offerings() {
        return server.plugin().getOfferingManager();
    }

    /**
     * The player must have joined, because the test Bukkit.getPlayer returns null for an unknown
     * name and getUniqueId would then throw.
     */
    private DataManager.PlayerStats stats(String name) {
        return server.plugin().getDataManager().getOrCreatePlayerStats(Bukkit.getPlayer(name).getUniqueId());
    }

    @Test
    void offeringChestCompletesTheEventWithRewards() {
        // The output of all five lines is kept because the trigger's announcement of the
        // requirement is checked in it below.
        String start = server.run("join Steve", "join Alex", "op Steve", "as Steve dhordes trigger", "tick 20");
        String offering = offerings().getCurrentOffering();
        Location chest = offerings().getChestLocation();
        // The offering reads as a count, "x" and a title-cased item name, such as 16x Oak Log,
        // which is the form offeringMaterial turns back into a Material.
        assertTrue(offering.matches("\\d+x [A-Z][a-z]+( [A-Z][a-z]+)*"), offering);
        assertEquals(Material.CHEST, chest.getBlock().getType());
        assertTrue(chest.clone().add(0, -1, 0).getBlock().getType().isSolid());
        double distance = chest.distance(Bukkit.getPlayer("Steve").getLocation());
        // The chest must stand on solid ground between 90 and 220 blocks from the player, and a
        // failure reports the measured distance.
        assertTrue(distance > 90 && distance < 220, "chest " + distance + " blocks away");
        assertTrue(start.contains("Required: " + offering), start);
        assertTrue(server.run("as Steve dhordes status").contains("Required offering: \u00a7f" + offering));

        Material material = server.offeringMaterial();
        int amount = offerings().getOfferingQuantity();
        // One item short of the requirement must leave the event running, and the 40 ticks give
        // the plug-in time to inspect the chest.
        String shortPut = server.putOffering("Steve", amount - 1, 40);
        assertFalse(shortPut.contains("accepted"), shortPut);
        assertTrue(server.plugin().getEventManager().isEventActive());

        // Alex's single item completes the count, so acceptance depends on what the chest holds in
        // total and not on what each player adds.
        String done = server.putOffering("Alex", 1, 40);
        assertTrue(done.contains("The offering has been accepted!"), done);
        assertFalse(server.plugin().getEventManager().isEventActive());
        assertEquals(Material.AIR, chest.getBlock().getType());
        assertNull(offerings().getChestLocation());
        // Both players get the same reward of at least 5 levels, and each is credited with the
        // full amount in itemsOffered, although Steve put amount - 1 items and Alex put 1.
        int steve = Bukkit.getPlayer("Steve").getLevel();
        assertTrue(steve >= 5, "reward " + steve);
        assertEquals(steve, Bukkit.getPlayer("Alex").getLevel());
        assertEquals(amount, stats("Steve").itemsOffered.get(material.name()));
        assertEquals(amount, stats("Alex").itemsOffered.get(material.name()));
    }

    @Test
    void changeCostsLevelsAndIsRefusedWithoutLevelsOrPastMaxChanges() {
        server.run("join Steve", "op Steve", "as Steve dhordes trigger");
        Player steve = Bukkit.getPlayer("Steve");
        String first = offerings().getCurrentOffering();
        // At 0 levels the first change, which costs 10 levels, is refused and the offering is left
        // as it was.
        assertTrue(server.run("as Steve dhordes change").contains("You need 10 XP levels to change the offering."));
        assertEquals(first, offerings().getCurrentOffering());

        String changed = server.run("level Steve 100", "as Steve dhordes change");
        String second = offerings().getCurrentOffering();
        assertNotEquals(first, second);
        assertTrue(changed.contains("New requirement: \u00a7f" + second), changed);
        // The change is also broadcast under the Divine One prefix, and that line names the new
        // offering.
        assertTrue(changed.lines().anyMatch(l -> l.startsWith("[broadcast] \u00a75\u00a7l[The Divine One]") && l.contains(second)), changed);
        assertEquals(90, steve.getLevel());

        // The second and third changes cost 18 and 31 levels, so 100 - 10 - 18 - 31 = 41 levels
        // remain, with three changes counted and 59 levels spent.
        server.run("as Steve dhordes change", "as Steve dhordes change");
        assertEquals(100 - 10 - 18 - 31, steve.getLevel());
        assertEquals(3, stats("Steve").offeringsChanged);
        assertEquals(10 + 18 + 31, stats("Steve").totalXpSpent);
        // After three changes a fourth is refused even with the player back at 100 levels, and no
        // levels are taken.
        String fourth = server.run("level Steve 100", "as Steve dhordes change");
        assertTrue(fourth.contains("maximum number of offering changes"), fourth);
        assertEquals(100, steve.getLevel());
    }

    @Test
    void teleportTakesLevelsAndLandsBesideTheChest() {
        server.run("join Steve", "op Steve", "as Steve dhordes trigger");
        Player steve = Bukkit.getPlayer("Steve");
        Location chest = offerings().getChestLocation();
        Location before = steve.getLocation();

        // Without levels the teleport is refused and the player does not move.
        String refused = server.run("as Steve dhordes teleport");
        assertTrue(refused.contains("XP levels to teleport"), refused);
        assertEquals(before, steve.getLocation());

        // tp works as teleport does: with 10 levels the player lands within 3 blocks of the chest,
        // on an air block above solid ground.
        String moved = server.run("level Steve 10", "as Steve dhordes tp");
        assertTrue(moved.contains("Teleported to the offering chest area!"), moved);
        Location at = steve.getLocation();
        assertTrue(at.distance(chest) < 3, at + " vs " + chest);
        assertTrue(at.getBlock().getType().isAir() && at.clone().add(0, -1, 0).getBlock().getType().isSolid());
        assertEquals(1, stats("Steve").totalTeleports);
        // The price is read from the level drop, for example 10 to 7 gives 3, and it must lie
        // between 1 and 5 and equal totalXpSpent.
        int cost = 10 - steve.getLevel();
        assertTrue(cost >= 1 && cost <= 5, "cost " + cost);
        assertEquals(cost, stats("Steve").totalXpSpent);
    }

    @Test
    void navigationPointsAtTheChestWhileTheEventRuns() {
        String during = server.run("join Steve", "op Steve", "as Steve dhordes trigger", "tick 40");
        Location chest = offerings().getChestLocation();
        Player steve = Bukkit.getPlayer("Steve");
        assertEquals(chest, steve.getCompassTarget());
        // The action bar shows only the horizontal distance over x and z, to one decimal place,
        // and height is ignored.
        double flat = Math.hypot(chest.getX() - steve.getLocation().getX(), chest.getZ() - steve.getLocation().getZ());
        assertTrue(during.contains("[Steve] actionbar: \u00a7eOffering Chest: \u00a7f" + String.format("%.1f", flat) + "m"), during);

        // Once dhordes override has ended the event, 60 ticks pass without any offering-chest
        // action bar.
        String after = server.run("dhordes override", "tick 60");
        assertFalse(after.contains("actionbar: \u00a7eOffering Chest"), after);
    }

    @Test
    void difficultyRaisesTierChangeCostAndReward() throws Exception {
        // The cost only scales with difficulty after this key is switched on and the reload below
        // reads the edited file.
        server.editConfig("difficulty-based-xp-cost: false", "difficulty-based-xp-cost: true");
        server.run("dhordes reload", "join Steve", "op Steve", "as Steve dh");
        // Nine clicks on panel slot 35, followed by closing the panel, bring the multiplier to the
        // 3.0 asserted below.
        for (int i = 0; i < 9; i++) server.run("click Steve 35");
        server.run("close Steve", "as Steve dhordes trigger");
        assertEquals(3.0, server.plugin().getDifficultyManager().getCurrentDifficultyMultiplier());
        assertFalse(List.of("OAK_LOG", "COBBLESTONE", "COAL", "DIRT", "WHEAT").contains(server.offeringMaterial().name()),
                offerings().getCurrentOffering());

        // At multiplier 3 the first change costs 30 levels instead of 10, so 29 levels are
        // refused.
        String refused = server.run("level Steve 29", "as Steve dhordes change");
        assertTrue(refused.contains("You need 30 XP levels"), refused);
        server.run("level Steve 0");
        // -1 puts the full requirement, and the reward then lifts Steve from level 0 to exactly
        // 10.
        String done = server.putOffering("Steve", -1, 40);
        assertTrue(done.contains("accepted"), done);
        assertEquals(10, Bukkit.getPlayer("Steve").getLevel());
    }

    @Test
    void leftoverChestIsReplacedAndCleanupRemovesIt() throws Exception {
        // Triggering and then overriding leaves a chest that was never accepted; the next trigger
        // must remove it and place a new chest elsewhere.
        server.run("join Steve", "op Steve", "as Steve dhordes trigger", "dhordes override");
        Location failed = offerings().getChestLocation();
        server.run("dhordes trigger");
        Location next = offerings().getChestLocation();
        assertNotEquals(failed, next);
        assertEquals(Material.AIR, failed.getBlock().getType());
        assertEquals(Material.CHEST, next.getBlock().getType());

        // The emergency command clears the chest block, the offering and the stored location.
        server.run("dhordes emergency");
        assertEquals(Material.AIR, next.getBlock().getType());
        assertNull(offerings().getCurrentOffering());
        assertNull(offerings().getChestLocation());

        server.run("dhordes trigger");
        Location last = offerings().getChestLocation();
        // Stopping the server also removes the chest, which is checked after the stop through the
        // Location kept from before it.
        server.stop();
        assertEquals(Material.AIR, last.getBlock().getType());
    }
}
