// Stand-in for the Paper API (Deepwater's calls only): an orb of experience.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {
    private int experience;

    public ExperienceOrb(EntityType type, Location location) {
        super(type, location);
    }

    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }
}
