// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** An entity catches fire from a block. */
public class EntityCombustByBlockEvent extends EntityCombustEvent {
    private final Block combuster;

    public EntityCombustByBlockEvent(Block combuster, Entity entity, int duration) { super(entity, duration); this.combuster = combuster; }

    public Block getCombuster() { return combuster; }
}
