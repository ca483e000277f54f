// Stand-in for the Paper API (Deepwater's calls only): a creature that lives in water.
package org.bukkit.entity;

import org.bukkit.Location;

public class WaterMob extends Mob {
    public WaterMob(EntityType type, Location location) {
        super(type, location);
    }
}
