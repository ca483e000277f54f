// Stand-in for the Paper API (Deepwater's calls only): a value a plug-in attaches to an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    public Plugin getOwningPlugin() { return owningPlugin; }
    public Object value() { return value; }
    public String asString() { return String.valueOf(value); }
}
