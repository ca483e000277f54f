// Stand-in for the Paper API (Deepwater's calls only): a section of settings, read and written by
// dotted paths such as "fishing.hotspot-radius".
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** The keys of this section itself; the plug-in asks for no deeper ones. */
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored, so nested keys are never listed, unlike Paper, which adds them
        // when it is true.
        return new LinkedHashSet<>(values.keySet());
    }

    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(values);
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
    }

    /** A null value removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        if (!(values.get(head) instanceof ConfigurationSection)) {
            if (value == null) return;
            values.put(head, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
    }

    /** A new section at the path, filled from the map; maps inside it become sections too. */
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = new ConfigurationSection();
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> inner) section.createSection(key.toString(), inner);
            else section.set(key.toString(), value);
        });
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isConfigurationSection(String path) {
        return getConfigurationSection(path) != null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                // Any non-null entry is turned into text here, unlike Paper, which keeps only
                // strings and primitive wrappers.
                if (value != null) list.add(value.toString());
            }
        }
        return list;
    }

    public Location getLocation(String path) {
        return get(path) instanceof Location location ? location : null;
    }
}
