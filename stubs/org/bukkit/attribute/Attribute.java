// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.attribute;

/** Living entity attributes, with their default values. */
public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_ATTACK_DAMAGE(2), GENERIC_MOVEMENT_SPEED(0.25);

    private final double defaultValue;

    Attribute(double defaultValue) { this.defaultValue = defaultValue; }

    public double defaultValue() { return defaultValue; }
}
