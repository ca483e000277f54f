// Stand-in for the Paper API (Deepwater's calls only): a namespaced key such as minecraft:ocean.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * Nothing is validated here; Bukkit's NamespacedKey throws on disallowed characters.
 */
public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? minecraft(text) : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
