// Stand-in for the Paper API (Deepwater's calls only): a projectile hits a block or an entity.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class ProjectileHitEvent extends CancellableEvent {
    private final Entity projectile;
    private final Entity hitEntity;
    private final Block hitBlock;

    public ProjectileHitEvent(Entity projectile, Entity hitEntity, Block hitBlock) {
        super(false);
        this.projectile = projectile;
        this.hitEntity = hitEntity;
        this.hitBlock = hitBlock;
    }

    public Entity getEntity() { return projectile; }
    public Entity getHitEntity() { return hitEntity; }
    public Block getHitBlock() { return hitBlock; }
}
