package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;

import java.io.File;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Writes the default config.yml and serves the texts of messages_<language>.yml from the data
 * folder. The language comes from the "language" setting.
 */
public class ConfigManager {

    private final Deepwater plugin;
    private FileConfiguration messages;

    public ConfigManager(Deepwater plugin) {
        this.plugin = plugin;
        plugin.saveDefaultConfig();
        loadMessages();
    }

    /**
     * A messages file missing from the data folder is copied from the jar. A language the jar does
     * not have either falls back to English.
     */
    private void loadMessages() {
        String fileName = "messages_" + plugin.getConfig().getString("language", "en") + ".yml";
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists() && plugin.getResource(fileName) != null) {
            plugin.saveResource(fileName, false);
        }
        if (!file.exists()) {
            file = new File(plugin.getDataFolder(), "messages_en.yml");
            if (!file.exists()) plugin.saveResource("messages_en.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Returns the text with & colour codes turned into §, or null when the key is absent, so
     * callers can fall back to their own default.
     */
    public String getMessage(String key) {
        String message = messages.getString(key, null);
        return message != null ? ChatColor.translateAlternateColorCodes('&', message) : null;
    }

    /**
     * The item's display name, or its material in words: COD_BUCKET gives "Cod Bucket".
     */
    public String getItemName(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) return meta.getDisplayName();

        StringBuilder name = new StringBuilder();
        for (String word : item.getType().name().toLowerCase(Locale.ROOT).split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /**
     * Re-reads the language setting and its messages. The caller reloads config.yml first.
     */
    public void reload() {
        loadMessages();
    }
}
