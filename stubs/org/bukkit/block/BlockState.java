// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A snapshot view of one block. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public Material getType() { return block.getType(); }
    public Location getLocation() { return block.getLocation(); }
    public World getWorld() { return block.getWorld(); }
    public boolean update() { return true; }
    public boolean update(boolean force) { return true; }
}
