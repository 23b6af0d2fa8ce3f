// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** A creature with a target. */
public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(EntityType type, Location location) { super(type, location); }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
