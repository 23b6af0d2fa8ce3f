// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** Something shot or thrown by a living entity. */
public class Projectile extends Entity {
    private LivingEntity shooter;

    public Projectile(EntityType type, Location location) { super(type, location); }

    public LivingEntity getShooter() { return shooter; }
    public void setShooter(LivingEntity shooter) { this.shooter = shooter; }
}
