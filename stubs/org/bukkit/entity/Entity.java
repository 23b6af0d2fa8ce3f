// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/** Anything in a world with a position. */
public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final EntityType type;
    private UUID uuid = UUID.randomUUID();
    private Location location;
    private String customName;
    private boolean customNameVisible;
    private boolean persistent = true;
    private boolean gravity = true;
    private boolean invulnerable;
    private int fireTicks;
    private boolean removed;
    private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();

    public Entity(EntityType type, Location location) { this.type = type; this.location = location; }

    /** Used by the player, whose id follows the name. */
    protected void setUniqueId(UUID id) { this.uuid = id; }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    /**
     * With no custom name this gives the enum constant, such as "ZOMBIE", not the display name
     * Bukkit gives.
     */
    public String getName() { return customName != null ? customName : type.name(); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * This always moves the entity and returns true, even after remove(), while Bukkit returns
     * false for a removed entity or one with passengers.
     */
    public boolean teleport(Location to) {
        if (to.getWorld() != location.getWorld() && !removed) {
            location.getWorld().removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        return true;
    }

    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }

    public void remove() {
        if (!removed) {
            removed = true;
            getWorld().removeEntity(this);
        }
    }
    public boolean isValid() { return !removed && !isDead(); }
    public boolean isDead() { return removed; }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }
    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == owner);
            if (values.isEmpty()) metadata.remove(key);
        }
    }
    /** The metadata keys, for the console's entity list. */
    public List<String> metadataKeys() { return new ArrayList<>(metadata.keySet()); }
}
