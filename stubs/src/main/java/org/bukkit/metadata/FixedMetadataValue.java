// Stand-in for the Paper API (Deepwater's calls only): a value a plug-in attaches to an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue {
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.value = value;
    }

    public Object value() { return value; }
}
