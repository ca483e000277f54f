// Stand-in for the Paper API (Deepwater's calls only): an entity, such as lit TNT, explodes.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.CancellableEvent;

public class EntityExplodeEvent extends CancellableEvent {
    private final Entity entity;
    private final Location location;

    public EntityExplodeEvent(Entity entity, Location location) {
        super(false);
        this.entity = entity;
        this.location = location.clone();
    }

    public Entity getEntity() { return entity; }
    public EntityType getEntityType() { return entity.getType(); }
    public Location getLocation() { return location.clone(); }
}
