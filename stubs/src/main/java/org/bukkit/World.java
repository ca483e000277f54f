// Stand-in for the Paper API (Deepwater's calls only): a world of blocks, biomes, weather and
// entities. Every block is air until set; biomes are kept per column.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;

    private final String name;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Map<Long, Biome> biomes = new HashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<Map.Entry<Particle, Location>> particles = new CopyOnWriteArrayList<>();
    private boolean storm;
    private boolean thundering;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The spawn is always x 0.5, y 64, z 0.5 in this stub, unlike Paper, which returns the spawn
     * point stored for the world.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(key(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(key(x, y, z));
        else blocks.put(key(x, y, z), type);
    }

    /** The y of the top block of a column that is not air. */
    public int getHighestBlockYAt(int x, int z) {
        // Any block other than air counts here, unlike Paper, whose default height map skips
        // blocks that do not block motion and hold no fluid.
        for (int y = MAX_HEIGHT; y > MIN_HEIGHT; y--) {
            if (getType(x, y, z) != Material.AIR) return y;
        }
        return MIN_HEIGHT;
    }

    public Biome getBiome(Location location) {
        return getBiome(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Biome getBiome(int x, int y, int z) {
        // The y is ignored and one biome is kept per column, unlike Paper, where biomes vary with
        // height.
        return biomes.getOrDefault(key(x, 0, z), Biome.PLAINS);
    }

    public void setBiome(int x, int y, int z, Biome biome) {
        biomes.put(key(x, 0, z), biome);
    }

    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public boolean hasEntity(Entity entity) {
        return entities.contains(entity);
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        try {
            Entity entity = type.getEntityClass().getConstructor(EntityType.class, Location.class).newInstance(type, location);
            addEntity(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type, e);
        }
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        for (EntityType entityType : EntityType.values()) {
            if (entityType.getEntityClass() == type) return type.cast(spawnEntity(location, entityType));
        }
        throw new IllegalArgumentException("Cannot spawn " + type);
    }

    public Item dropItem(Location location, ItemStack item) {
        Item entity = (Item) spawnEntity(location, EntityType.ITEM);
        entity.setItemStack(item);
        return entity;
    }

    /** Drops the item up to a quarter block off the location, as a block does when broken. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return dropItem(location.clone().add(random.nextDouble(-0.25, 0.25), random.nextDouble(-0.25, 0.25), random.nextDouble(-0.25, 0.25)), item);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Only the particle and a copy of its location are recorded; the count, offsets and extra
        // value are ignored, and no player sees anything.
        particles.add(Map.entry(particle, location.clone()));
    }

    /** Every particle spawned so far, with where. */
    public List<Map.Entry<Particle, Location>> getParticles() {
        return particles;
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    /** Loads a chunk, which calls ChunkLoadEvent as the server does. */
    public Chunk loadChunk(int x, int z) {
        Chunk chunk = getChunkAt(x, z);
        // The event is fired on every call, even for a chunk loaded before, unlike the server,
        // which fires it only when a chunk actually loads.
        Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(chunk));
        return chunk;
    }
}
