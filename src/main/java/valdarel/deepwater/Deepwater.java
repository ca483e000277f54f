/*
 * Bukkit entry point for the Deepwater plugin. On enable it builds the managers, each holding a
 * reference back to this plugin, then registers the event listeners and the /deepwater command
 * executor. It also hooks into voice chat and PlaceholderAPI only when those plugins are loaded.
 * Other classes reach shared state through getInstance() or the plugin reference and its manager
 * getters. On disable it saves hotspots, limits and stats, cancels this plugin's scheduled tasks
 * and clears the static instance.
 */
package valdarel.deepwater;

import valdarel.deepwater.commands.DeepwaterCommand;
import valdarel.deepwater.hooks.DeepwaterExpansion;
import valdarel.deepwater.listeners.FishingListener;
import valdarel.deepwater.listeners.NoiseListener;
import valdarel.deepwater.listeners.TreasureListener;
import valdarel.deepwater.listeners.VillagerTradeListener;
import valdarel.deepwater.managers.AdminGuiManager;
import valdarel.deepwater.managers.ConfigManager;
import valdarel.deepwater.managers.EnvironmentManager;
import valdarel.deepwater.managers.FishingManager;
import valdarel.deepwater.managers.HotspotManager;
import valdarel.deepwater.managers.LimitManager;
import valdarel.deepwater.managers.LootManager;
import valdarel.deepwater.managers.StatsGuiManager;
import valdarel.deepwater.managers.StatsManager;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class Deepwater extends JavaPlugin {
    /**
     * Set at the start of onEnable and cleared in onDisable, so it is null before enable and after
     * disable.
     */
    private static Deepwater instance;
    private FishingManager fishingManager;
    private LootManager lootManager;
    private ConfigManager configManager;
    private HotspotManager hotspotManager;
    private AdminGuiManager adminGuiManager;
    private FishingListener fishingListener;
    private LimitManager limitManager;
    private EnvironmentManager environmentManager;
    private StatsManager statsManager;
    private StatsGuiManager statsGuiManager;

    @Override
    public void onEnable() {
        instance = this;

        // ConfigManager is created first, so any manager constructed below can already reach it
        // through getConfigManager().
        this.configManager = new ConfigManager(this);

        this.lootManager = new LootManager(this);
        this.hotspotManager = new HotspotManager(this);
        this.limitManager = new LimitManager(this);
        this.environmentManager = new EnvironmentManager(this);
        this.statsManager = new StatsManager(this);
        this.fishingManager = new FishingManager(this);
        this.adminGuiManager = new AdminGuiManager(this);
        this.statsGuiManager = new StatsGuiManager(this);
        // The listener is kept in a field so that getFishingListener() returns the same instance
        // that is registered below.
        this.fishingListener = new FishingListener(this);

        getServer().getPluginManager().registerEvents(fishingListener, this);

        getServer().getPluginManager().registerEvents(new TreasureListener(this), this);
        getServer().getPluginManager().registerEvents(new NoiseListener(this), this);
        getServer().getPluginManager().registerEvents(new VillagerTradeListener(this), this);

        // Relies on "deepwater" being declared in the plugin descriptor, because getCommand
        // returns null for undeclared commands.
        getCommand("deepwater").setExecutor(new DeepwaterCommand(this));

        checkVoiceChat();

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new DeepwaterExpansion(this).register();
        }

        getLogger().info("Deepwater fishing system initialized!");
    }

    /**
     * Loads the activator by name, so that class is only resolved when the voicechat plugin is
     * present. Its static register(Plugin) is invoked with a null receiver. Any Throwable is
     * swallowed, so a failed hook leaves the plugin running without voice chat support.
     */
    private void checkVoiceChat() {
        if (getServer().getPluginManager().getPlugin("voicechat") != null) {
            try {
                Class.forName("valdarel.deepwater.integrations.VoiceChatActivator")
                        .getMethod("register", Plugin.class).invoke(null, this);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onDisable() {
        // Each manager is null-checked because onEnable may have thrown before assigning it.
        if (hotspotManager != null)
            hotspotManager.saveHotspots();
        if (limitManager != null)
            limitManager.save();
        if (statsManager != null)
            statsManager.saveStats();

        getServer().getScheduler().cancelTasks(this);
        instance = null;
    }

    public static Deepwater getInstance() {
        return instance;
    }

    public FishingManager getFishingManager() {
        return fishingManager;
    }

    public LootManager getLootManager() {
        return lootManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public HotspotManager getHotspotManager() {
        return hotspotManager;
    }

    public AdminGuiManager getAdminGuiManager() {
        return adminGuiManager;
    }

    public FishingListener getFishingListener() {
        return fishingListener;
    }

    public LimitManager getLimitManager() {
        return limitManager;
    }

    public EnvironmentManager getEnvironmentManager() {
        return environmentManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public StatsGuiManager getStatsGuiManager() {
        return statsGuiManager;
    }
}
