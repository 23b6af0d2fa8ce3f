// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** Lit TNT. */
public class TNTPrimed extends Entity {
    public TNTPrimed(EntityType type, Location location) { super(type, location); }
}
