/*
 * Keeps the in-memory list of fishing hotspots and mirrors it to hotspots.yml in the plugin data
 * folder. The constructor loads the file once. generateHotspot adds a randomized hotspot and
 * rewrites the whole file, and the lookups scan the list linearly by world and distance.
 * getHotspots returns the manager's own list, so changes made through it are written by the next
 * saveHotspots call.
 */
package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.objects.Hotspot;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class HotspotManager {

    private final Deepwater plugin;
    private final List<Hotspot> hotspots = new ArrayList<>();
    private final File hotspotFile;
    /**
     * Kept between load and save, so any other top-level keys in the file survive a save.
     */
    private FileConfiguration hotspotConfig;

    public HotspotManager(Deepwater plugin) {
        this.plugin = plugin;
        this.hotspotFile = new File(plugin.getDataFolder(), "hotspots.yml");
        loadHotspots();
    }

    public void loadHotspots() {
        if (!hotspotFile.exists()) {
            hotspotConfig = new YamlConfiguration();
            // Without a file the list stays empty and an empty configuration is created, so a
            // later save writes a new file.
            return;
        }

        hotspotConfig = YamlConfiguration.loadConfiguration(hotspotFile);
        ConfigurationSection section = hotspotConfig.getConfigurationSection("hotspots");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // Each section key is the hotspot's UUID as written by saveHotspots.
                UUID id = UUID.fromString(key);
                Location loc = section.getLocation(key + ".location");
                // Entries whose location or world can't be resolved are skipped, and they drop out
                // of the file on the next save because saving rewrites the section from the list.
                if (loc == null || loc.getWorld() == null) {
                    continue;
                }
                int remaining = section.getInt(key + ".remaining");
                int max = section.getInt(key + ".max");
                double bonus = section.getDouble(key + ".bonus");
                hotspots.add(new Hotspot(id, loc, remaining, max, bonus));
            }
        }
    }

    public void saveHotspots() {
        // Clearing the section first means hotspots removed from the list disappear from the file
        // instead of lingering.
        hotspotConfig.set("hotspots", null);
        for (Hotspot hotspot : hotspots) {
            String path = "hotspots." + hotspot.getId().toString();
            hotspotConfig.set(path + ".location", hotspot.getLocation());
            hotspotConfig.set(path + ".remaining", hotspot.getRemainingFish());
            hotspotConfig.set(path + ".max", hotspot.getMaxFish());
            hotspotConfig.set(path + ".bonus", hotspot.getQualityBonus());
        }
        try {
            hotspotConfig.save(hotspotFile);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory list is unchanged.
            plugin.getLogger().severe("Could not save hotspots.yml!");
        }
    }

    public void generateHotspot(Location location) {
        // Upper bounds are exclusive: maxFish is 100 to 500 and the bonus falls in [0.2, 0.8).
        int maxFish = ThreadLocalRandom.current().nextInt(100, 501);
        double bonus = ThreadLocalRandom.current().nextDouble(0.2, 0.8);
        hotspots.add(new Hotspot(location, maxFish, bonus));
        saveHotspots();
    }

    /**
     * Returns the first hotspot in list order that lies within radius, which is not necessarily
     * the nearest; if the given location has no world, nothing matches and the result is null.
     */
    public Hotspot getNearbyHotspot(Location location, double radius) {
        for (Hotspot hotspot : hotspots) {
            Location hotloc = hotspot.getLocation();
            if (hotloc == null || hotloc.getWorld() == null || location.getWorld() == null) continue;
            if (hotloc.getWorld().equals(location.getWorld()) && hotloc.distance(location) <= radius) {
                return hotspot;
            }
        }
        return null;
    }

    /**
     * Ties keep the earlier hotspot because only a strictly smaller distance replaces it; returns
     * null when no hotspot shares the location's world.
     */
    public Hotspot getClosestHotspot(Location location) {
        Hotspot closest = null;
        double minDistance = Double.MAX_VALUE;

        for (Hotspot hotspot : hotspots) {
            Location hotloc = hotspot.getLocation();
            if (hotloc == null || hotloc.getWorld() == null || location.getWorld() == null) continue;
            if (hotloc.getWorld().equals(location.getWorld())) {
                double dist = hotloc.distance(location);
                if (dist < minDistance) {
                    minDistance = dist;
                    closest = hotspot;
                }
            }
        }
        return closest;
    }

    public List<Hotspot> getHotspots() {
        return hotspots;
    }
}
