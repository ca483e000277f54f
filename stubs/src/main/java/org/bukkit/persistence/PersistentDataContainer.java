// Stand-in for the Paper API (Deepwater's calls only): values kept on an item under namespaced keys.
// They travel with copies of the meta and into YAML.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return (C) values.get(key);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return values.containsKey(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key.toString(), value));
        return map;
    }

    public void load(Map<String, Object> map) {
        map.forEach((key, value) -> values.put(NamespacedKey.fromString(key), value));
    }
}
