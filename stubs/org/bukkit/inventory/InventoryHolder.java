// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.inventory;

/** Something that owns an inventory (a chest, a plug-in's panel). */
public interface InventoryHolder {
    Inventory getInventory();
}
