/*
 * Keeps per-player catch counts in memory, keyed by UUID, and stores them in stats.yml in the
 * plugin data folder. The constructor loads the file into the cache. addCatch changes only the
 * cache, so counts reach disk only when saveStats runs. Each player's map holds two reserved keys,
 * "name" and "total", next to one count per fish id, and every reader either picks out or skips
 * those two keys. The leaderboard methods turn the cache into PlayerStat snapshots sorted by
 * score, highest first.
 */
package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class StatsManager {
    private final Deepwater plugin;
    private File statsFile;
    private FileConfiguration statsConfig;
    /**
     * Per-player map: "name" holds a String, "total" an int, and every other key is a fish id
     * mapped to its int count. Fish ids share this map with the reserved keys, so they must differ
     * from "name" and "total".
     */
    private final Map<UUID, Map<String, Object>> cache = new HashMap<>();

    public StatsManager(Deepwater plugin) {
        this.plugin = plugin;
        loadStats();
    }

    /**
     * Replaces the whole cache with the file contents, so catches not yet saved are lost. A
     * missing file is created empty first; a failure there is only logged and loading carries on.
     */
    public void loadStats() {
        statsFile = new File(plugin.getDataFolder(), "stats.yml");
        if (!statsFile.exists()) {
            try {
                statsFile.getParentFile().mkdirs();
                statsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create stats.yml: " + e.getMessage());
            }
        }

        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
        // The cache is cleared before refilling, so a reload drops players who are no longer in
        // the file.
        cache.clear();

        ConfigurationSection playersSection = statsConfig.getConfigurationSection("players");
        if (playersSection != null) {
            for (String uuidStr : playersSection.getKeys(false)) {
                // Keys that are not valid UUIDs make UUID.fromString throw
                // IllegalArgumentException, and that player is skipped silently.
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    ConfigurationSection pSec = playersSection.getConfigurationSection(uuidStr);
                    if (pSec != null) {
                        Map<String, Object> data = new HashMap<>();
                        // A missing name or total falls back to "Unknown" and 0.
                        data.put("name", pSec.getString("name", "Unknown"));
                        data.put("total", pSec.getInt("total", 0));
                        
                        ConfigurationSection caughtSec = pSec.getConfigurationSection("caught");
                        if (caughtSec != null) {
                            for (String fishId : caughtSec.getKeys(false)) {
                                // Counts under caught.<fishId> are flattened into the same map as
                                // name and total.
                                data.put(fishId, caughtSec.getInt(fishId, 0));
                            }
                        }
                        cache.put(uuid, data);
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    public void saveStats() {
        // Clearing "players" first drops anyone removed from the cache since the last save; every
        // cached player is then rewritten in full, e.g. players.<uuid>.caught.salmon = 3.
        statsConfig.set("players", null); // Clear old data
        for (Map.Entry<UUID, Map<String, Object>> entry : cache.entrySet()) {
            String path = "players." + entry.getKey().toString() + ".";
            Map<String, Object> data = entry.getValue();
            
            statsConfig.set(path + "name", data.get("name"));
            statsConfig.set(path + "total", data.get("total"));
            
            for (Map.Entry<String, Object> stat : data.entrySet()) {
                // Every key except the two reserved ones is written back under caught.
                if (!stat.getKey().equals("name") && !stat.getKey().equals("total")) {
                    statsConfig.set(path + "caught." + stat.getKey(), stat.getValue());
                }
            }
        }
        try {
            // A save failure is logged, not rethrown, and the counts stay in the cache.
            statsConfig.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save stats.yml: " + e.getMessage());
        }
    }

    /**
     * Creates an entry on a player's first catch, stores the latest name each time, then adds one
     * to both total and the fish's own count. Example: a first "salmon" gives total 1 and salmon
     * 1, and a second gives 2 and 2.
     */
    public void addCatch(UUID uuid, String name, String fishId) {
        cache.putIfAbsent(uuid, new HashMap<>());
        Map<String, Object> data = cache.get(uuid);
        
        data.put("name", name);
        data.put("total", (int)data.getOrDefault("total", 0) + 1);
        data.put(fishId, (int)data.getOrDefault(fishId, 0) + 1);
    }

    public int getTotalCatches(UUID uuid) {
        Map<String, Object> data = cache.get(uuid);
        // An unknown player reads as 0 catches.
        return data != null ? (int)data.getOrDefault("total", 0) : 0;
    }

    public int getCatches(UUID uuid, String fishId) {
        Map<String, Object> data = cache.get(uuid);
        return data != null ? (int)data.getOrDefault(fishId, 0) : 0;
    }

    public String getPlayerName(UUID uuid) {
        Map<String, Object> data = cache.get(uuid);
        return data != null ? (String)data.getOrDefault("name", "Unknown") : "Unknown";
    }

    /**
     * Copies only the fish-id counts into a new map, so changing the result leaves the cache
     * untouched.
     */
    public Map<String, Integer> getPlayerBreakdown(UUID uuid) {
        Map<String, Integer> breakdown = new HashMap<>();
        Map<String, Object> data = cache.get(uuid);
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (!entry.getKey().equals("name") && !entry.getKey().equals("total")) {
                    breakdown.put(entry.getKey(), (Integer)entry.getValue());
                }
            }
        }
        return breakdown;
    }

    /**
     * Lists every cached player by total, highest first. Both load and addCatch always set
     * "total", so the cast here meets a value. Players with equal scores come out in the cache's
     * HashMap order, which has no set order.
     */
    public List<PlayerStat> getTopPlayersByTotal() {
        return cache.entrySet().stream()
                .map(e -> new PlayerStat(e.getKey(), (String)e.getValue().get("name"), (int)e.getValue().get("total")))
                .sorted(Comparator.comparingInt(PlayerStat::getScore).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Uses the player's count for one fish, with 0 when absent, and filters out zero scores, so
     * only players who caught that fish appear.
     */
    public List<PlayerStat> getTopPlayersByFish(String fishId) {
        return cache.entrySet().stream()
                .map(e -> new PlayerStat(e.getKey(), (String)e.getValue().get("name"), (int)e.getValue().getOrDefault(fishId, 0)))
                .filter(ps -> ps.getScore() > 0)
                .sorted(Comparator.comparingInt(PlayerStat::getScore).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Immutable snapshot for a leaderboard row: the score is either the total or a single fish's
     * count, depending on which method built it.
     */
    public static class PlayerStat {
        private final UUID uuid;
        private final String name;
        private final int score;

        public PlayerStat(UUID uuid, String name, int score) {
            this.uuid = uuid;
            this.name = name;
            this.score = score;
        }

        public UUID getUuid() { return uuid; }
        public String getName() { return name; }
        public int getScore() { return score; }
    }
}
