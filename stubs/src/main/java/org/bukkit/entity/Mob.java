// Stand-in for the Paper API (Deepwater's calls only): a creature with a mind.
package org.bukkit.entity;

import org.bukkit.Location;

public class Mob extends Entity {
    public Mob(EntityType type, Location location) {
        super(type, location);
    }
}
