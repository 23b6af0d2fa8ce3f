// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** A slime (a mob, not a monster). */
public class Slime extends Mob {
    public Slime(EntityType type, Location location) { super(type, location); }
}
