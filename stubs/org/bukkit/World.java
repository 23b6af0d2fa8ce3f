// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import standin.Host;

/** A flat world: stone below GROUND, air from GROUND up, and the blocks set since. */
public class World {
    /** The first air layer. */
    public static final int GROUND = 64;

    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Material> blocks = new HashMap<>();
    private final Map<String, Inventory> chests = new HashMap<>();
    private final Map<String, String> chestNames = new HashMap<>();
    private int particles;

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Location getSpawnLocation() { return new Location(this, 0.5, GROUND, 0.5); }

    private static String key(int x, int y, int z) { return x + "," + y + "," + z; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    public int getHighestBlockYAt(int x, int z) {
        int top = GROUND - 1;
        for (Map.Entry<String, Material> e : blocks.entrySet()) {
            String[] p = e.getKey().split(",");
            if (Integer.parseInt(p[0]) == x && Integer.parseInt(p[2]) == z && !e.getValue().isAir()) {
                top = Math.max(top, Integer.parseInt(p[1]));
            }
        }
        return top;
    }

    /** The type at a position (used by Block). */
    public Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), y < GROUND ? Material.STONE : Material.AIR);
    }

    /** Sets a type; a chest gets a fresh inventory, anything else drops the chest's. */
    public void setTypeAt(int x, int y, int z, Material type) {
        String k = key(x, y, z);
        blocks.put(k, type);
        if (type == Material.CHEST) {
            chests.put(k, new Inventory(new org.bukkit.block.Chest(getBlockAt(x, y, z)), 27, "Chest"));
        } else {
            chests.remove(k);
            chestNames.remove(k);
        }
    }

    public Inventory chestInventory(int x, int y, int z) { return chests.get(key(x, y, z)); }
    public String chestName(int x, int y, int z) { return chestNames.get(key(x, y, z)); }
    public void setChestName(int x, int y, int z, String name) { chestNames.put(key(x, y, z), name); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player) list.add((Player) e);
        return list;
    }
    public Collection<Entity> getNearbyEntities(Location l, double dx, double dy, double dz) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities) {
            Location o = e.getLocation();
            if (Math.abs(o.getX() - l.getX()) <= dx && Math.abs(o.getY() - l.getY()) <= dy && Math.abs(o.getZ() - l.getZ()) <= dz) {
                list.add(e);
            }
        }
        return list;
    }

    /** Adds an entity to this world's list (spawn, join). */
    public void addEntity(Entity e) { entities.add(e); }
    /** Drops an entity from this world's list (remove, death, quit). */
    public void removeEntity(Entity e) { entities.remove(e); }

    public Entity spawnEntity(Location l, EntityType type) {
        Entity e = Host.create(type, l.clone());
        entities.add(e);
        return e;
    }
    public Item dropItem(Location l, ItemStack stack) {
        Item item = new Item(l.clone(), stack);
        entities.add(item);
        return item;
    }
    public Item dropItemNaturally(Location l, ItemStack stack) { return dropItem(l, stack); }

    public void playSound(Location l, Sound sound, float volume, float pitch) { }
    public void spawnParticle(Particle particle, Location l, int count, double ox, double oy, double oz, double speed) { particles += count; }
    /** How many particles were spawned in this world so far. */
    public int particleCount() { return particles; }

    @Override public String toString() { return name; }
}
