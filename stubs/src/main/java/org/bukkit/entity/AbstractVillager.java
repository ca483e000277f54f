// Stand-in for the Paper API (Deepwater's calls only): a trading creature.
package org.bukkit.entity;

import org.bukkit.Location;

public class AbstractVillager extends Mob {
    public AbstractVillager(EntityType type, Location location) {
        super(type, location);
    }
}
