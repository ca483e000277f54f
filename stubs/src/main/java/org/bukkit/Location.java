// Stand-in for the Paper API (Deepwater's calls only): a position in a world. add and subtract change
// and return this object, as the real one does.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.util.Vector;

/**
 * Without equals or hashCode, equal positions compare unequal here; Bukkit's Location compares
 * world, coordinates, yaw and pitch.
 */
public class Location implements Cloneable, ConfigurationSerializable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location subtract(Location other) {
        // Two locations with no world throw here; Bukkit's subtract allows them and rejects only
        // differing worlds.
        checkWorld(other);
        return add(-other.x, -other.y, -other.z);
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    public double distance(Location other) {
        return Math.sqrt(distanceSquared(other));
    }

    public double distanceSquared(Location other) {
        checkWorld(other);
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    private void checkWorld(Location other) {
        if (world == null || other.world == null || !world.equals(other.world)) {
            throw new IllegalArgumentException("Cannot measure distance between worlds");
        }
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", world == null ? null : world.getName());
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        map.put("yaw", (double) yaw);
        map.put("pitch", (double) pitch);
        return map;
    }

    /** A world that no longer exists leaves the location without one. */
    public static Location deserialize(Map<String, Object> map) {
        // Bukkit instead throws when a named world does not exist.
        World world = map.get("world") == null ? null : Bukkit.getWorld((String) map.get("world"));
        return new Location(world, number(map, "x"), number(map, "y"), number(map, "z"),
                (float) number(map, "yaw"), (float) number(map, "pitch"));
    }

    private static double number(Map<String, Object> map, String key) {
        // Numeric strings read as 0 here, where Bukkit's conversion parses them.
        return map.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",yaw=" + yaw + "}";
    }
}
