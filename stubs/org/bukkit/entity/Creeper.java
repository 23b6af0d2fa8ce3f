// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** A creeper. */
public class Creeper extends Monster {
    public Creeper(EntityType type, Location location) { super(type, location); }
}
