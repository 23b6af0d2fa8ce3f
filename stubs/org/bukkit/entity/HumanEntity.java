// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

/** A human: the one who clicks in and closes inventories. */
public abstract class HumanEntity extends LivingEntity implements InventoryHolder {
    public HumanEntity(EntityType type, Location location) { super(type, location); }

    @Override public abstract PlayerInventory getInventory();
}
