// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/** One block position of a world; reads and writes go to the world. */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    public boolean isEmpty() { return getType().isAir(); }

    /** A chest block's state is a Chest; any other block's is a plain BlockState. */
    public BlockState getState() { return getType() == Material.CHEST ? new Chest(this) : new BlockState(this); }

    /** The block itself as an item, and the chest's contents for a chest. */
    public Collection<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        if (getType().isAir() || getType() == Material.FIRE || getType() == Material.LAVA) return drops;
        drops.add(new ItemStack(getType() == Material.STONE ? Material.COBBLESTONE : getType()));
        if (getType() == Material.CHEST) {
            for (ItemStack s : world.chestInventory(x, y, z).getContents()) if (s != null) drops.add(s);
        }
        return drops;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Block && ((Block) o).world == world && ((Block) o).x == x && ((Block) o).y == y && ((Block) o).z == z;
    }
    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
    @Override public String toString() { return getType() + "@" + x + "," + y + "," + z; }
}
