// Stand-in for the Paper API (Deepwater's calls only): what a plug-in's plugin.yml says.
package io.papermc.paper.plugin.configuration;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginMeta {
    private final Map<String, Object> yaml;

    public PluginMeta(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public PluginMeta(InputStream pluginYml) {
        this(new Yaml().<Map<String, Object>>load(pluginYml));
    }

    public String getName() { return (String) yaml.get("name"); }
    /**
     * A missing version gives "null" here, where Paper refuses to load such a plugin.yml.
     */
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMainClass() { return (String) yaml.get("main"); }

    @SuppressWarnings("unchecked")
    public Set<String> getCommands() {
        return ((Map<String, Object>) yaml.getOrDefault("commands", Map.of())).keySet();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getPermissions() {
        return (Map<String, Object>) yaml.getOrDefault("permissions", Map.of());
    }
}
