/*
 * Drives a running test server with scripted commands to check the Extended Bounty Box from end to
 * end: crafting, placing as the player Steve, filling it with what its requirement text names,
 * breaking it, letting it time out and clearing it with the emergency command. Each test starts
 * with Steve online and opped. Every box sits at y 64, z 3, at an x the test picks, so at, chest,
 * place and fill share those coordinates. Assertions read the text that server.run returns and the
 * plugin's BountyBoxManager, which is keyed by the box's Location.
 */
package com.dorvinor;

import com.dorvinor.plugin.managers.BountyBoxManager;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Extended Bounty Box: its recipe, placing, filling, breaking, timeout and emergency removal. */
class BountyBoxTest extends ServerTest {

    /**
     * Nine grid entries in reading order: the chest is the fifth, the centre of a three-by-three
     * grid, and iron ingots fill the other eight.
     */
    private static final String RING = "craft Steve iron_ingot iron_ingot iron_ingot iron_ingot chest iron_ingot iron_ingot iron_ingot iron_ingot";

    /**
     * Places, puts and breaks are all done as Steve, so he must be online before any test body
     * runs.
     */
    @BeforeEach
    void joinSteve() {
        server.run("join Steve", "op Steve");
    }

    private BountyBoxManager boxes() {
        return server.plugin().getBountyBoxManager();
    }

    private World world() {
        return Bukkit.getWorlds().get(0);
    }

    /**
     * Must match the coordinates given to the place and put commands, because
     * getBountyBoxRequirement and getActiveBountyBoxes().contains compare by this Location.
     */
    private Location at(int x) {
        return new Location(world(), x, 64, 3);
    }

    private Inventory chest(int x) {
        // The cast throws ClassCastException if no chest stands at x, for example after a
        // cancelled place.
        return ((Chest) world().getBlockAt(x, 64, 3).getState()).getInventory();
    }

    /** Crafts a box and places it at (x, 64, 3). */
    private String place(int x) {
        // Crafts before each placement, so every call places a freshly crafted box item.
        return server.run(RING, "place Steve " + x + " 64 3");
    }

    /** Puts exactly the required items into the box at x, as its requirement text names them. */
    private String fill(int x) {
        // Splitting a requirement such as "12x Iron Ingot" once on "x " gives "12" and "Iron
        // Ingot". The limit of 2 keeps any later "x " inside the name.
        String[] req = boxes().getBountyBoxRequirement(at(x)).split("x ", 2);
        // "Iron Ingot" becomes IRON_INGOT, the material name that the put command takes.
        String material = req[1].toUpperCase().replace(' ', '_');
        // The ten ticks give the plugin time to notice the filled chest, so the fulfilment
        // messages appear in the returned text.
        return server.run("put Steve " + x + " 64 3 " + material + " " + req[0], "tick 10");
    }

    @Test
    void recipeCraftsNamedBoxFromChestRingedByIronIngotsOnly() {
        String out = server.run(RING);
        // The crafted chest carries the box's display name, colour codes included.
        assertTrue(out.contains("Steve crafted 1 x CHEST \"§6§lExtended Bounty Box\""), out);
        // The same ring with a stone centre, a ring of iron blocks and a ring with one empty slot
        // ("-") must each fail to match.
        assertTrue(server.run("craft Steve iron_ingot iron_ingot iron_ingot iron_ingot stone iron_ingot iron_ingot iron_ingot iron_ingot").contains("no recipe matches"));
        assertTrue(server.run("craft Steve iron_block iron_block iron_block iron_block chest iron_block iron_block iron_block iron_block").contains("no recipe matches"));
        assertTrue(server.run("craft Steve iron_ingot iron_ingot iron_ingot iron_ingot chest iron_ingot iron_ingot iron_ingot -").contains("no recipe matches"));
        server.stop();
        // The recipe registry is checked after stop, so shutdown has to unregister the box recipe.
        assertTrue(standin.Host.recipes.isEmpty(), standin.Host.recipes.toString());
    }

    @Test
    void placedBoxShowsRequirementHologramParticlesAndActionBarOnlyNearPlayers() {
        String out = place(3);
        assertTrue(out.contains("Extended Bounty Box placed!"), out);
        String req = boxes().getBountyBoxRequirement(at(3));
        // The requirement is a count followed by one of ten fixed material names.
        assertTrue(req.matches("\\d+x (Coal|Redstone|Stone|Cobblestone|Iron Ingot|Copper Ingot|Diamond|Emerald|Gold Ingot|Netherite Ingot)"), req);
        assertEquals("§6§lExtended Bounty Box", ((Chest) world().getBlockAt(3, 64, 3).getState()).getCustomName());
        // Baseline count, so the check further down only needs the box to add particles while
        // Steve is close.
        int particles = world().particleCount();
        out = server.run("tick 160", "entities");
        assertTrue(out.contains("[Steve] actionbar: §d§l⭐ BOUNTY BOX §r§8| §e" + req + " §8| §7§6⏳ Needed"), out);
        assertTrue(out.contains("ARMOR_STAND \"§d⭐ BOUNTY BOX\"") && out.contains("ARMOR_STAND \"§e" + req + "\"")
                && out.contains("ARMOR_STAND \"§6⏳ Needed\""), out);
        assertTrue(world().particleCount() > particles);

        // The 40 ticks after the teleport let the displays react to Steve leaving before the new
        // particle baseline is taken.
        server.run("tp Steve 100 64 100", "tick 40");
        particles = world().particleCount();
        out = server.run("tick 200", "entities");
        assertFalse(out.contains("ARMOR_STAND") || out.contains("actionbar"), out);
        // At 100, 64, 100 Steve is far away, so no hologram, action bar or particle may appear.
        assertEquals(particles, world().particleCount());
        // Returning 17 blocks away along z brings the displays back, and exactly three armour
        // stands appear: title, requirement and status lines. split with -1 keeps a trailing empty
        // piece, so the count is right even when the text ends on a match.
        assertEquals(3, server.run("tp Steve 3 64 20", "tick 20", "entities").split("ARMOR_STAND", -1).length - 1);
    }

    @Test
    void plainChestIsNoBoxAndPlacingStopsAtFiftyBoxes() {
        // A plain chest placed by Steve must not register as a box.
        String out = server.run("give Steve chest", "place Steve 3 64 3");
        assertFalse(out.contains("Bounty Box placed"), out);
        assertFalse(boxes().hasActiveBountyBoxes());
        // x from 10 to 59 places exactly 50 boxes, the cap.
        for (int x = 10; x < 60; x++) {
            place(x);
        }
        assertEquals(50, boxes().getActiveBountyBoxCount());
        // The 51st placement is cancelled: the count stays 50, the block stays air and earlier
        // boxes stay registered.
        out = place(60);
        assertTrue(out.contains("Maximum number of bounty boxes reached") && out.contains("placing cancelled"), out);
        assertEquals(50, boxes().getActiveBountyBoxCount());
        assertEquals(Material.AIR, world().getBlockAt(60, 64, 3).getType());
        assertTrue(boxes().getActiveBountyBoxes().contains(at(10)));
    }

    @Test
    void fillingTakesItemsDelaysHordeToAtLeastThirtyMinutesAndRenews() {
        place(3);
        // The horde is 12 minutes away. Filling must raise that to 30, a worked case of the
        // at-least-thirty rule.
        server.plugin().getEventManager().setTimeUntilNextEvent(12);
        String out = fill(3);
        assertTrue(out.contains("[broadcast] §a✅ Steve's Extended Bounty Box has been fulfilled!")
                && out.contains("Bounty Box reset with new requirement!"), out);
        // The offered items are consumed from the chest.
        assertTrue(chest(3).isEmpty());
        assertTrue(server.run("dhordes status").contains("Next event in: 30 minutes"));
        String req = boxes().getBountyBoxRequirement(at(3));
        out = server.run("tick 20", "entities");
        // After the reset the hologram shows the new requirement and the status is back to Needed.
        assertTrue(out.contains("ARMOR_STAND \"§e" + req + "\"") && out.contains("ARMOR_STAND \"§6⏳ Needed\""), out);

        // A 45-minute wait is already above 30, so filling again must leave it at 45.
        server.plugin().getEventManager().setTimeUntilNextEvent(45);
        assertTrue(fill(3).contains("fulfilled"));
        assertTrue(server.run("dhordes status").contains("Next event in: 45 minutes"));
    }

    @Test
    void breakingOneOfTwoOnlyTellsThePlayerAndBreakingTheLastResetsTimerAndDropsBox() {
        place(3);
        place(6);
        server.plugin().getEventManager().setTimeUntilNextEvent(20);
        String out = server.run("break Steve 6 64 3");
        // With another box still active, breaking one only messages the breaker, broadcasts
        // nothing and keeps the 20-minute timer.
        assertTrue(out.contains("[Steve] chat: §eExtended Bounty Box removed. Other boxes still active."), out);
        assertFalse(out.contains("[broadcast]"), out);
        assertTrue(server.run("dhordes status").contains("Next event in: 20 minutes"));

        out = server.run("break Steve 3 64 3");
        // Breaking the last box broadcasts and sets the timer to 3 minutes.
        assertTrue(out.contains("[broadcast] §c⚠️ Steve broke the last Extended Bounty Box!")
                && out.contains("[broadcast] §eNext horde timer reset to 3 minutes!"), out);
        assertTrue(server.run("dhordes status").contains("Next event in: 3 minutes"));
        assertFalse(boxes().hasActiveBountyBoxes());
        // Two dropped box items are counted, one from each break.
        assertEquals(2, world().getEntities().stream()
                .filter(e -> e instanceof Item && boxes().isBountyBox(((Item) e).getItemStack())).count());
        assertFalse(server.run("tick 40", "entities").contains("ARMOR_STAND"));
    }

    /** Cancels every block break, as a protected region does. */
    public static class Protection implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            // Registered only in breakCancelledElsewhereKeepsTheBoxAndDropsNothing, so the
            // plugin's break handling has to respect a cancellation made by another listener.
            event.setCancelled(true);
        }
    }

    @Test
    void breakCancelledElsewhereKeepsTheBoxAndDropsNothing() {
        place(3);
        Bukkit.getPluginManager().registerEvents(new Protection(), server.plugin());
        String out = server.run("break Steve 3 64 3");
        // The break is reported as cancelled and nothing is broadcast; the box stays registered
        // and no item entity is dropped.
        assertTrue(out.contains("breaking cancelled") && !out.contains("[broadcast]"), out);
        assertTrue(boxes().getActiveBountyBoxes().contains(at(3)));
        assertTrue(world().getEntities().stream().noneMatch(e -> e instanceof Item));
    }

    @Test
    void boxTimesOutAfterFortyFiveMinutesWithNewRequirementAndEmptiedChest() throws Exception {
        place(3);
        // Five dirt matches none of the ten requirement materials, so the chest holds unfulfilled
        // items for the timeout to clear.
        server.run("put Steve 3 64 3 dirt 5", "tick 10");
        // The timeout reads the wall clock, so the box's creation time is moved 45 minutes back.
        Field field = BountyBoxManager.class.getDeclaredField("activeBountyBoxes");
        field.setAccessible(true);
        // activeBountyBoxes maps each Location to a record of the box. Its creationTime is in
        // milliseconds, so 45 × 60 × 1000 = 2,700,000 ms is subtracted.
        Object data = ((Map<?, ?>) field.get(boxes())).get(at(3));
        Field created = data.getClass().getDeclaredField("creationTime");
        created.setAccessible(true);
        created.setLong(data, created.getLong(data) - 45 * 60 * 1000L);
        // Forty ticks give the periodic check a chance to see the expired box.
        String out = server.run("tick 40");
        assertTrue(out.contains("Steve's Bounty Box has timed out after 45 minutes!")
                && out.contains("New requirement: §f" + boxes().getBountyBoxRequirement(at(3))), out);
        assertTrue(chest(3).isEmpty());
        // A second wait brings no second timeout, so timing out restarts the box's clock.
        assertFalse(server.run("tick 40").contains("timed out"));
    }

    @Test
    void emergencyUnregistersBoxesAndTheirHologramsStayGone() {
        place(3);
        // Holograms are shown first, so their absence after the emergency command means they were
        // removed.
        assertTrue(server.run("tick 40", "entities").contains("ARMOR_STAND"));
        String out = server.run("as Steve dhordes emergency", "tick 100", "entities");
        assertFalse(out.contains("Error during bounty box cleanup"), out);
        assertFalse(out.contains("ARMOR_STAND"), out);
        assertFalse(boxes().hasActiveBountyBoxes());
        // A box placed after the emergency must still be cleaned up without error when the server
        // stops.
        place(5);
        assertFalse(server.stop().contains("Error during bounty box cleanup"));
    }
}
