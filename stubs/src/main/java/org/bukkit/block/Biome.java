// Stand-in for the Paper API (Deepwater's calls only): a few biomes, each with its minecraft: key.
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Biome {
    PLAINS, RIVER, OCEAN, DEEP_OCEAN, WARM_OCEAN, SWAMP, BEACH, DESERT, FOREST;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
