// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** A ghast (a mob, not a monster). */
public class Ghast extends Mob {
    public Ghast(EntityType type, Location location) { super(type, location); }
}
