/*
 * Checks the plug-in's start and stop on a fresh server from ServerTest. It covers the boot log,
 * the copied config.yml and the registered commands, help text that differs for the console, an op
 * and a plain player, and the 54-slot panel. It also checks that disabling removes the plug-in's
 * own named mobs and closes open inventories while other named entities stay.
 */
package com.dorvinor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The plug-in enables, disables cleanly, answers help and opens the panel. */
class PluginLifecycleTest extends ServerTest {

    @Test
    void enableCopiesConfigAndRegistersCommands() {
        String boot = server.printed();
        assertTrue(boot.contains("Divine Hordes v2.5.0 has been enabled!"), boot);
        assertTrue(boot.contains("PlaceholderAPI integration enabled!"), boot);
        assertTrue(server.configFile().toFile().isFile());
        assertTrue(server.run("dhordes").contains("=== Divine Hordes v2.5.0 Commands ==="));
        // dh opens the panel, so it is refused from the console.
        assertTrue(server.run("dh").contains("only be used by players"));
    }

    @Test
    void disableRemovesPluginEntities() {
        server.run("join Steve", "dhordes trigger", "tick 200", "as Steve dh");
        // 200 ticks after the trigger, horde mobs with "Divine Horde" in their names exist.
        assertTrue(server.run("entities").contains("Divine Horde"));
        // A player's name-tagged mob and a named armour stand are not the plug-in's.
        Location at = new Location(Bukkit.getWorlds().get(0), 5, 64, 5);
        Mob pet = (Mob) at.getWorld().spawnEntity(at, EntityType.ZOMBIE);
        pet.setCustomName("Divine Rex");
        // The zombie is kept from despawning, so if it is still valid after the stop, disabling
        // left it alone even though its name starts with "Divine".
        pet.setRemoveWhenFarAway(false);
        Entity stand = at.getWorld().spawnEntity(at, EntityType.ARMOR_STAND);
        stand.setCustomName("bounty board");
        String stop = server.stop();
        assertTrue(stop.contains("Divine Hordes has been completely disabled"), stop);
        // Stopping must not schedule another event.
        assertFalse(stop.contains("Next Divine Horde event scheduled"), stop);
        assertTrue(pet.isValid() && stand.isValid());
        assertFalse(Bukkit.getPlayer("Steve").hasOpenInventory());
        assertTrue(Bukkit.getWorlds().get(0).getEntities().stream()
                .noneMatch(e -> e.getCustomName() != null && e.getCustomName().contains("Divine Horde")));
    }

    @Test
    void helpDependsOnSenderAndPermission() {
        String console = server.run("dhordes help");
        assertTrue(console.contains("trigger"), console);
        // The console is shown trigger but not player commands such as change.
        assertFalse(console.contains("/dhordes change"), console);
        String op = server.run("join Steve", "op Steve", "as Steve dhordes help");
        assertTrue(op.contains("/dhordes change") && op.contains("/dhordes teleport") && op.contains("/dhordes trigger"), op);
        String plain = server.run("join Alex", "as Alex dhordes help");
        // A player without op is not shown the trigger command.
        assertFalse(plain.contains("/dhordes trigger"), plain);
    }

    @Test
    void panelOpensForPlayers() {
        String view = server.run("join Steve", "as Steve dh", "view Steve");
        assertTrue(view.contains("(54 slots)"), view);
    }
}
