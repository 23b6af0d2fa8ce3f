// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import standin.CancellableEvent;

/** An entity takes damage. */
public class EntityDamageEvent extends CancellableEvent {
    /** Why damage was taken. */
    public enum DamageCause { ENTITY_ATTACK, FIRE, FIRE_TICK, CUSTOM }

    private final Entity entity;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity; this.cause = cause; this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    /** No armour or effects here, so the final damage is the damage. */
    public double getFinalDamage() { return damage; }
}
