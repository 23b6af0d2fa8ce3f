/*
 * Checks the horde an event spawns and the cleanup commands. Tests trigger events with players
 * placed apart, then inspect every Mob in the loaded worlds against HordeManager's tracked count,
 * names, metadata flags, health and targets. Other tests set the mob count through config.yml, the
 * admin panel's spawn limit or gun mod mode, and check that top-up, periodic cleanup, the cleanup
 * command and the end of an event remove only the right mobs. leftover puts untracked zombies in
 * the world to show which ones the cleanup keeps.
 */
package com.dorvinor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import com.dorvinor.plugin.utils.VersionUtils;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** HordeManager (the event's horde) and /dhordes cleanup. */
class HordeTest extends ServerTest {

    /**
     * Players are not Mob, so only creatures end up in the list.
     */
    private static List<Mob> mobs() {
        List<Mob> mobs = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Mob) {
                    mobs.add((Mob) entity);
                }
            }
        }
        return mobs;
    }

    private int activeMobs() {
        return server.plugin().getHordeManager().getActiveMobCount();
    }

    /** A mob put in the world outside the horde, as an earlier run might have left one. */
    private static Mob leftover(String name) {
        // Spawned at 5, 64, 5 in the first world, outside any horde tracking.
        Mob mob = (Mob) Bukkit.getWorlds().get(0).spawnEntity(new Location(Bukkit.getWorlds().get(0), 5, 64, 5), EntityType.ZOMBIE);
        mob.setCustomName(name);
        return mob;
    }

    @Test
    void triggerSpawnsMarkedStrongerMobsAroundEachPlayer() {
        // Alex is sent 300 blocks away on both axes so each player draws a separate group of mobs.
        server.run("join Steve", "join Alex", "tp Alex 300 64 300", "dhordes trigger", "tick 20");
        Player steve = Bukkit.getPlayer("Steve");
        Player alex = Bukkit.getPlayer("Alex");
        List<Mob> mobs = mobs();
        assertTrue(mobs.size() >= 10, "mobs: " + mobs.size());
        assertEquals(mobs.size(), activeMobs());
        assertTrue(server.run("dhordes status").contains("Mobs spawned: " + mobs.size()));
        // These types are the ones expected to carry the sunlight immunity flag.
        Set<String> burning = Set.of("ZOMBIE", "SKELETON", "STRAY", "DROWNED", "PHANTOM");
        double difficulty = server.plugin().getDifficultyManager().getCurrentDifficultyMultiplier();
        int nearSteve = 0;
        for (Mob mob : mobs) {
            String name = mob.getCustomName();
            assertTrue(mob.hasMetadata("divine_hordes_mob") && name.contains("Divine Horde") && name.contains("\u26a1"), name);
            assertTrue(mob.isCustomNameVisible() && mob.isPersistent() && !mob.getRemoveWhenFarAway(), name);
            assertEquals(burning.contains(mob.getType().name()), mob.hasMetadata("divine_sunlight_immune"), name);
            // Witches get the no-potions flag only while the multiplier is below 1.0.
            assertEquals(mob.getType() == EntityType.WITCH && difficulty < 1.0, mob.hasMetadata("divine_hordes_no_potions"), name);
            // The strongest types must not appear below 1.5.
            assertFalse(difficulty < 1.5 && Set.of("WARDEN", "RAVAGER", "EVOKER", "PIGLIN_BRUTE").contains(mob.getType().name()), name);
            // The max health Host.create gives a new mob of the same type at that spot, which the
            // horde mob must exceed.
            double base = ((Mob) standin.Host.create(mob.getType(), mob.getLocation())).getMaxHealth();
            assertTrue(mob.getMaxHealth() > base && mob.getHealth() == mob.getMaxHealth(), name + " " + base);
            // The health bar in the name rounds both values up, so 17.5 of 40 would show as 18/40.
            assertTrue(name.contains("\u2764 " + (int) Math.ceil(mob.getHealth()) + "/" + (int) Math.ceil(mob.getMaxHealth())), name);
            double toSteve = mob.getLocation().distance(steve.getLocation());
            double toAlex = mob.getLocation().distance(alex.getLocation());
            assertTrue(Math.min(toSteve, toAlex) <= 32, name + " at " + mob.getLocation());
            // Each mob targets whichever of the two players is nearer.
            assertSame(toSteve < toAlex ? steve : alex, mob.getTarget(), name);
            nearSteve += toSteve < toAlex ? 1 : 0;
        }
        // Both players must get part of the horde, not all of it going to one.
        assertTrue(nearSteve > 0 && nearSteve < mobs.size(), "near Steve: " + nearSteve);
    }

    @Test
    void hitUpdatesHealthBarAndKillGivesDoubleXpRecordedKillAndTopUp() {
        server.run("join Steve", "dhordes trigger", "tick 5");
        int target = activeMobs();
        Mob mob = mobs().get(0);
        String before = mob.getCustomName();
        // 3 damage, then 2 ticks for the name to refresh; the percentage prints with no decimals,
        // so 17 of 20 shows "85% HP remaining".
        String hit = server.run("hit Steve " + mob.getEntityId() + " 3", "tick 2");
        assertEquals(mob.getMaxHealth() - 3, mob.getHealth(), 1e-9);
        assertTrue(hit.contains(String.format("%.0f", mob.getHealth() / mob.getMaxHealth() * 100) + "% HP remaining"), hit);
        String after = mob.getCustomName();
        assertTrue(after.contains("\u2764 " + (int) Math.ceil(mob.getHealth()) + "/" + (int) Math.ceil(mob.getMaxHealth())), after);
        assertFalse(after.equals(before), after);

        // 1000 damage kills the mob, and Steve is told he got 10 XP.
        String kill = server.run("hit Steve " + mob.getEntityId() + " 1000");
        assertTrue(kill.contains("Steve got 10 XP"), kill);
        Player steve = Bukkit.getPlayer("Steve");
        assertEquals(1, server.plugin().getDataManager().getOrCreatePlayerStats(steve.getUniqueId()).mobsKilled);
        // The kill drops the tracked count by one, and within 200 ticks the horde is topped back
        // up to its target.
        assertEquals(target - 1, activeMobs());
        server.run("tick 200");
        assertEquals(target, activeMobs());
        assertEquals(target, mobs().size());
    }

    @Test
    void panelSpawnLimitGivesExactlyThatManyAndCyclesBackToDynamic() {
        // The first click on slot 39 sets the spawn limit override to 5.
        String set = server.run("join Steve", "op Steve", "as Steve dh", "click Steve 39");
        assertTrue(set.contains("Mob spawn limit override set to: \u00a7f5 mobs"), set);
        server.run("dhordes trigger", "tick 300");
        // Even after 300 ticks of top-ups there are exactly 5 mobs.
        assertEquals(5, mobs().size());
        assertEquals(5, activeMobs());
        String cycle = "";
        // Twelve more clicks cycle through the remaining limits back to dynamic.
        for (int i = 0; i < 12; i++) {
            cycle = server.run("click Steve 39");
        }
        assertTrue(cycle.contains("Mob spawn limit override disabled!"), cycle);
    }

    @Test
    void gunModDoublesTheDynamicCountAndSurvivesRestart() throws Exception {
        // The dynamic count is drawn at random (at least 10), then capped at max-mob-count: 4.
        server.editConfig("max-mob-count: 50", "max-mob-count: 4");
        server.run("dhordes reload", "join Steve", "op Steve", "dhordes trigger", "tick 20");
        assertEquals(4, mobs().size());
        // Cleanup ends the event, so the next trigger can start a fresh one.
        server.run("dhordes cleanup");
        // Slot 37 toggles gun mod mode.
        String toggle = server.run("as Steve dh", "click Steve 37");
        assertTrue(toggle.contains("Gun Mod Mode"), toggle);
        server.run("dhordes trigger", "tick 20");
        // With gun mod mode on, the capped count of 4 doubles to 8.
        assertEquals(8, mobs().size());
        assertEquals(8, activeMobs());

        server = server.restart();
        // The mode is still on after a restart.
        assertTrue(server.plugin().getHordeManager().isGunModMode());
    }

    @Test
    void configCountWithoutDynamicDifficulty() throws Exception {
        server.editConfig("difficulty:\n  enabled: true", "difficulty:\n  enabled: false",
                "base-mob-count: 30", "base-mob-count: 4", "per-player-scaling: 5", "per-player-scaling: 3");
        String reload = server.run("dhordes reload");
        assertTrue(server.plugin().getDifficultyManager() == null, reload);
        server.run("join Steve", "join Alex", "dhordes trigger", "tick 20");
        // With difficulty off and two players, the count is 7, which matches a base of 4 plus 3
        // for the second player.
        assertEquals(7, mobs().size());
    }

    @Test
    void armourTiersIncludeGoldOnThisServer() {
        assertTrue(VersionUtils.getVersionSafeArmor("HELMET").contains(Material.GOLDEN_HELMET));
    }

    @Test
    void cleanupEndsTheEventAndRemovesEveryHordeMobWithPerWorldCounts() {
        server.run("join Steve", "dhordes trigger", "tick 20");
        assertTrue(activeMobs() > 0);
        // This name has the lightning mark and "Horde", and the mob is persistent and never
        // despawns, so cleanup removes it.
        Mob stray = leftover("\u26a1 Horde Zombie");
        stray.setPersistent(true);
        stray.setRemoveWhenFarAway(false);
        // A mob with no name, which cleanup leaves alone.
        Mob plain = leftover(null);
        // A player's name-tagged mob: persistent, never despawning, a common word in its name.
        Mob pet = leftover("Divine Rex");
        pet.setRemoveWhenFarAway(false);
        String out = server.run("dhordes cleanup");
        assertTrue(out.contains("Active event stopped."), out);
        // Stopping the event already removes the live horde, so the world scan counts only the
        // stray zombie.
        assertTrue(out.contains("Removed 1 mobs from world") && out.contains("Removed 1 Divine Horde mobs"), out);
        assertFalse(server.plugin().getEventManager().isEventActive());
        // Only the unnamed mob and the pet remain, in spawn order.
        assertEquals(List.of(plain, pet), mobs());
        assertEquals(0, activeMobs());
        // A second run finds nothing left to remove.
        assertTrue(server.run("dhordes cleanup").contains("No Divine Horde mobs found to remove."));
    }

    @Test
    void periodicCleanupKeepsTheLiveHordeAndEventEndRemovesIt() {
        server.run("join Steve", "dhordes trigger", "tick 20");
        int target = activeMobs();
        Mob stray = leftover("\u26a1 Divine Horde Zombie");
        // The stray carries the horde metadata but is not tracked by HordeManager.
        stray.setMetadata("divine_hordes_mob", new FixedMetadataValue(server.plugin(), true));
        // 6000 ticks bring the periodic cleanup, which removes the untracked stray and leaves
        // every tracked mob in place.
        server.run("tick 6000");
        assertFalse(stray.isValid(), "stray marked mob left by the periodic cleanup");
        assertEquals(target, activeMobs());
        assertEquals(target, mobs().size());

        // The offering needs a chest, and the failure message shows the current offering.
        assertNotNull(server.plugin().getOfferingManager().getChestLocation(),
                server.plugin().getOfferingManager().getCurrentOffering());
        // A successful offering ends the event and removes the whole tracked horde.
        String end = server.putOffering("Steve", -1, 40);
        assertTrue(end.contains("Divine Horde stopped - removed " + target + " mobs"), end);
        assertTrue(mobs().isEmpty());
        assertEquals(0, activeMobs());
    }
}
