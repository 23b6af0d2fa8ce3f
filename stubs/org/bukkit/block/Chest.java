// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A chest block: its own inventory and custom name, kept by the world per position. */
public class Chest extends BlockState implements InventoryHolder {
    private String customName;

    public Chest(Block block) {
        super(block);
        customName = block.getWorld().chestName(block.getX(), block.getY(), block.getZ());
    }

    @Override public Inventory getInventory() {
        Block b = getBlock();
        return b.getWorld().chestInventory(b.getX(), b.getY(), b.getZ());
    }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }

    /** Stores the custom name on the block. */
    @Override public boolean update() { return update(false); }
    @Override public boolean update(boolean force) {
        Block b = getBlock();
        if (b.getType() != org.bukkit.Material.CHEST) return false;
        b.getWorld().setChestName(b.getX(), b.getY(), b.getZ(), customName);
        Inventory inv = getInventory();
        if (inv != null && customName != null) inv.setTitle(customName);
        return true;
    }
}
