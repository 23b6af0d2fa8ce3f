// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;

/** An entity with health, attributes and equipment. */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health;
    private boolean dead;
    private boolean removeWhenFarAway = true;
    private boolean collidable = true;
    private Player killer;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        for (Attribute a : Attribute.values()) attributes.put(a, new AttributeInstance(a));
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
        this.health = health;
    }
    public double getMaxHealth() { return attributes.get(Attribute.GENERIC_MAX_HEALTH).getValue(); }
    public EntityEquipment getEquipment() { return equipment; }
    public Player getKiller() { return killer; }
    /** Sets the player credited with the kill (the console's hit verb). */
    public void setKiller(Player killer) { this.killer = killer; }
    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
    public void setCollidable(boolean collidable) { this.collidable = collidable; }

    /** Takes health without events (events are fired by whoever strikes). */
    public void damage(double amount) { setHealth(Math.max(0, health - amount)); }

    @Override public boolean isDead() { return dead || super.isDead(); }
    /** Marks the entity dead (after its death event). */
    public void setDead() { dead = true; health = 0; }
}
