// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** A phantom (a mob, not a monster). */
public class Phantom extends Mob {
    public Phantom(EntityType type, Location location) { super(type, location); }
}
