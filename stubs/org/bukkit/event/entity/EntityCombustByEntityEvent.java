// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** An entity catches fire from another entity. */
public class EntityCombustByEntityEvent extends EntityCombustEvent {
    public EntityCombustByEntityEvent(Entity entity, int duration) { super(entity, duration); }
}
