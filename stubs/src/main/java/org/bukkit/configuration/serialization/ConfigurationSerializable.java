// Stand-in for the Paper API (Deepwater's calls only): an object written to YAML as a map, with its
// class under "==". The class reads it back through a static deserialize(Map).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
