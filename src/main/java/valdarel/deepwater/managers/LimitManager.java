/*
 * Counts how many of each fish id every player, and the server as a whole, has caught, and checks
 * those counts against optional caps. Counts live in limits.yml under players.<uuid>.<fishId> and
 * global.<fishId>, and every change writes the file at once through save. isAllowed only reads the
 * counts, increment raises both, and the reset methods clear them.
 */
package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;

import java.io.File;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LimitManager {

    private final Deepwater plugin;
    private File limitsFile;
    private FileConfiguration limitsConfig;

    public LimitManager(Deepwater plugin) {
        this.plugin = plugin;
        this.limitsFile = new File(plugin.getDataFolder(), "limits.yml");
        this.limitsConfig = YamlConfiguration.loadConfiguration(limitsFile);
    }

    public int getPlayerCount(UUID uuid, String fishId) {
        // A missing entry reads as 0, so fish that were never caught need no initial value.
        return limitsConfig.getInt("players." + uuid.toString() + "." + fishId, 0);
    }

    public int getGlobalCount(String fishId) {
        return limitsConfig.getInt("global." + fishId, 0);
    }

    public boolean isAllowed(UUID uuid, String fishId, int limitPerPlayer, int limitGlobal) {
        // A limit of 0 or less disables that cap. Example: limitGlobal 3 with a global count of 3
        // returns false even if this player has caught none.
        if (limitGlobal > 0 && getGlobalCount(fishId) >= limitGlobal) {
            return false;
        }
        if (limitPerPlayer > 0 && getPlayerCount(uuid, fishId) >= limitPerPlayer) {
            return false;
        }
        return true;
    }

    public void increment(UUID uuid, String fishId) {
        // The player count and the global count always rise together, by one each.
        int playerCount = getPlayerCount(uuid, fishId) + 1;
        int globalCount = getGlobalCount(fishId) + 1;

        limitsConfig.set("players." + uuid.toString() + "." + fishId, playerCount);
        limitsConfig.set("global." + fishId, globalCount);
        save();
    }

    public void resetPlayer(UUID uuid, String fishId) {
        // The id all clears every fish for this player by removing their whole section.
        if (fishId.equals("all")) {
            limitsConfig.set("players." + uuid.toString(), null);
        } else {
            limitsConfig.set("players." + uuid.toString() + "." + fishId, null);
        }
        save();
    }

    public void resetGlobal(String fishId) {
        if (fishId.equals("all")) {
            limitsConfig.set("global", null);
        } else {
            limitsConfig.set("global." + fishId, null);
        }
        save();
    }

    public void resetAll(String fishId) {
        if (fishId.equals("all")) {
            limitsConfig.set("global", null);
            limitsConfig.set("players", null);
        } else {
            limitsConfig.set("global." + fishId, null);
            if (limitsConfig.isConfigurationSection("players")) {
                // Per-fish resets must visit each player's section because counts are keyed by
                // player first.
                for (String uuidStr : limitsConfig.getConfigurationSection("players").getKeys(false)) {
                    limitsConfig.set("players." + uuidStr + "." + fishId, null);
                }
            }
        }
        save();
    }

    /**
     * Any exception during writing is logged with its stack trace and swallowed, so callers carry
     * on with the in-memory counts.
     */
    public void save() {
        try {
            limitsConfig.save(limitsFile);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not save limits.yml!");
            e.printStackTrace();
        }
    }

    public void reload() {
        // Replaces the in-memory counts with the file's contents.
        this.limitsConfig = YamlConfiguration.loadConfiguration(limitsFile);
    }
}
