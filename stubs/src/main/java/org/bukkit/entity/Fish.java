// Stand-in for the Paper API (Deepwater's calls only): a fish.
package org.bukkit.entity;

import org.bukkit.Location;

public class Fish extends WaterMob {
    public Fish(EntityType type, Location location) {
        super(type, location);
    }
}
