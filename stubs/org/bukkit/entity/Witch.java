// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** A witch, which throws potions. */
public class Witch extends Monster {
    public Witch(EntityType type, Location location) { super(type, location); }
}
