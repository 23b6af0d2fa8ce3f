// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** An entity catches fire from a block. */
public class EntityCombustByBlockEvent extends EntityCombustEvent {
    public EntityCombustByBlockEvent(Entity entity, int duration) { super(entity, duration); }
}
