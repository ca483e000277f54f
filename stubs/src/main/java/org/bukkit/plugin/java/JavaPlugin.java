// Stand-in for the Paper API (Deepwater's calls only): the base of a plug-in, with its data folder,
// its config.yml and the resources of its jar.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the server once, before the plug-in is enabled. */
    public final void init(Server server, PluginMeta meta, File dataFolder) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(meta.getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Marks the plug-in enabled, then calls onEnable; or calls onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public boolean isEnabled() { return enabled; }
    @Override public String getName() { return meta.getName(); }
    @Override public Logger getLogger() { return logger; }
    @Override public File getDataFolder() { return dataFolder; }
    public Server getServer() { return server; }
    public PluginMeta getPluginMeta() { return meta; }

    public PluginCommand getCommand(String name) {
        // Paper also tries the name prefixed with the plug-in's lowercased name and a colon; this
        // stub looks up the plain name only.
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Paper also sets the jar's config.yml as defaults; this stub reads only the data-folder
        // file.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies a resource of the jar into the data folder; an existing file is kept unless replace. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // Paper logs a warning here; this stub keeps the file silently.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + path, e);
        }
    }
}
