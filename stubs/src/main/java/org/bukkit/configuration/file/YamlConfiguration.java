// Stand-in for the Paper API (Deepwater's calls only): settings in a YAML file, read and written with
// SnakeYAML. Objects such as Location and ItemStack are written as maps with their class under "==".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** An empty configuration when the file is absent or cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // A file whose top level is not a map silently gives an empty configuration, unlike
            // Paper, which rejects it and logs an error.
            if (new Yaml().load(reader) instanceof Map<?, ?> map) config.fill(map);
        } catch (Exception e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    private static Object fromYaml(Object value) throws ReflectiveOperationException {
        if (!(value instanceof Map<?, ?> map)) return value;
        if (map.containsKey("==")) {
            // Only a static deserialize(Map) on the named class is tried, unlike Paper, which also
            // looks up registered aliases, valueOf(Map) and a constructor taking a Map.
            return Class.forName((String) map.get("==")).getMethod("deserialize", Map.class).invoke(null, map);
        }
        ConfigurationSection section = new ConfigurationSection();
        fill(section, map);
        return section;
    }

    private void fill(Map<?, ?> map) throws ReflectiveOperationException {
        fill(this, map);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) throws ReflectiveOperationException {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            section.set(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
        }
    }

    private static Object toYaml(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof ConfigurationSection section) {
            section.getValues(false).forEach((key, inner) -> map.put(key, toYaml(inner)));
        } else if (value instanceof ConfigurationSerializable serializable) {
            map.put("==", value.getClass().getName());
            serializable.serialize().forEach((key, inner) -> map.put(key, toYaml(inner)));
        } else if (value instanceof List<?> list) {
            return new ArrayList<>(list.stream().map(YamlConfiguration::toYaml).toList());
        } else {
            return value;
        }
        return map;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(this)), StandardCharsets.UTF_8);
    }
}
