// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** An item stack lying in the world. */
public class Item extends Entity {
    private ItemStack stack;

    public Item(Location location, ItemStack stack) { super(EntityType.ITEM, location); this.stack = stack; }

    public ItemStack getItemStack() { return stack; }
}
