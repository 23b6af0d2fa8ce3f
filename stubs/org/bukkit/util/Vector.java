// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.util;

/** A direction or offset in three dimensions. */
public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    @Override public Vector clone() { return new Vector(x, y, z); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public Vector normalize() { double l = length(); if (l != 0) { x /= l; y /= l; z /= l; } return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
}
