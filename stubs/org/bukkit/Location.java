// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/** A point in a world. */
public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double x) { this.x = x; }
    public void setZ(double z) { this.z = z; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    /** Points yaw and pitch along the vector. */
    public Location setDirection(Vector v) {
        double xz = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
        if (xz == 0) {
            pitch = v.getY() > 0 ? -90 : 90;
        } else {
            yaw = (float) Math.toDegrees((Math.atan2(-v.getX(), v.getZ()) + 2 * Math.PI) % (2 * Math.PI));
            pitch = (float) Math.toDegrees(Math.atan(-v.getY() / xz));
        }
        return this;
    }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(this); }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    /**
     * Unlike Bukkit, which throws when the other location is in a different world, this stub
     * ignores both worlds and just shifts the coordinates.
     */
    public Location subtract(Location o) { return add(-o.x, -o.y, -o.z); }
    public Vector toVector() { return new Vector(x, y, z); }
    public double distanceSquared(Location o) {
        // Worlds are compared by reference, so two null worlds count as the same here, where
        // Bukkit throws for a null world.
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }
    public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
    @Override public boolean equals(Object o) {
        if (!(o instanceof Location)) return false;
        Location l = (Location) o;
        return l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }
    @Override public int hashCode() { return Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch); }
    /**
     * Gives a short form such as "world(1.0, 64.0, 2.0)" that leaves out yaw and pitch, which is
     * not the format Bukkit uses.
     */
    @Override public String toString() {
        return String.format("%s(%.1f, %.1f, %.1f)", world == null ? "?" : world.getName(), x, y, z);
    }
}
