// Stand-in for the Paper API (Deepwater's calls only): something in a world. getLocation hands out a
// copy, as the real one does. Entities do not move by themselves; tests place them.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean dead;
    private final Map<String, List<FixedMetadataValue>> metadata = new HashMap<>();

    public Entity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
    }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isDead() { return dead; }

    /** Alive and still in its world. */
    public boolean isValid() {
        return !dead && getWorld().hasEntity(this);
    }

    public boolean teleport(Location target) {
        if (target.getWorld() != getWorld() && getWorld().hasEntity(this)) {
            getWorld().removeEntity(this);
            target.getWorld().addEntity(this);
        }
        location = target.clone();
        return true;
    }

    public boolean isInWater() {
        return location.getBlock().getType() == Material.WATER;
    }

    /** Standing on a solid block. */
    public boolean isOnGround() {
        return getLocation().add(0, -0.05, 0).getBlock().getType().isSolid();
    }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    /** The other entities of this world within x, y and z blocks on each axis. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.location;
            if (other != this && Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<FixedMetadataValue> getMetadata(String key) {
        return metadata.getOrDefault(key, List.of());
    }

    /** Called by the server once a tick. */
    public void tick() {
    }
}
