// Stand-in for the Paper API (Deepwater's calls only): a villager and its profession.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends AbstractVillager {
    public enum Profession { NONE, FARMER, FISHERMAN, LIBRARIAN }

    private Profession profession = Profession.NONE;

    public Villager(EntityType type, Location location) {
        super(type, location);
    }

    public Profession getProfession() { return profession; }
    public void setProfession(Profession profession) { this.profession = profession; }
}
