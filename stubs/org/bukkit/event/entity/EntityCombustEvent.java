// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import standin.CancellableEvent;

/** An entity catches fire (here by sunlight, unless a subclass says otherwise). */
public class EntityCombustEvent extends CancellableEvent {
    private final Entity entity;
    private int duration;

    public EntityCombustEvent(Entity entity, int duration) { this.entity = entity; this.duration = duration; }

    public Entity getEntity() { return entity; }
    public int getDuration() { return duration; }
}
