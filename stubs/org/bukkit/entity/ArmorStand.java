// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** An armour stand (living, no mob). */
public class ArmorStand extends LivingEntity {
    private boolean visible = true;
    private boolean small;
    private boolean marker;

    public ArmorStand(EntityType type, Location location) { super(type, location); }

    public void setVisible(boolean visible) { this.visible = visible; }
    public void setSmall(boolean small) { this.small = small; }
    public void setMarker(boolean marker) { this.marker = marker; }
}
