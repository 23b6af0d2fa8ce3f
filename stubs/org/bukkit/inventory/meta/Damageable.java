// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.inventory.meta;

/** Meta of an item that wears down. */
public interface Damageable {
    int getDamage();
}
