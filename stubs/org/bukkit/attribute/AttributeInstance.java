// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.attribute;

/** One attribute of one entity. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.defaultValue(); }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }
    public double getValue() { return baseValue; }
}
