// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;
import standin.CancellableEvent;

/** A projectile is launched. */
public class ProjectileLaunchEvent extends CancellableEvent {
    private final Projectile entity;

    public ProjectileLaunchEvent(Projectile entity) { this.entity = entity; }

    public Projectile getEntity() { return entity; }
}
