// Stand-in for the Paper API (Deepwater's calls only): a cast bobber. While it lies in water its wait
// time counts down a tick at a time; at zero a fish bites and PlayerFishEvent BITE is called, as the
// server does.
package org.bukkit.entity;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.player.PlayerFishEvent;

public class FishHook extends Entity {
    private Player shooter;
    private Entity hookedEntity;
    private int waitTime = ThreadLocalRandom.current().nextInt(100, 600);
    private boolean biting;

    public FishHook(EntityType type, Location location) {
        super(type, location);
    }

    public Player getShooter() { return shooter; }
    public void setShooter(Player shooter) { this.shooter = shooter; }
    public int getWaitTime() { return waitTime; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
    public Entity getHookedEntity() { return hookedEntity; }
    public void setHookedEntity(Entity hookedEntity) { this.hookedEntity = hookedEntity; }

    /** A fish is on the hook and has not been reeled in yet. */
    public boolean isBiting() {
        return biting;
    }

    /** Reeling in takes the fish off the hook. */
    boolean takeBite() {
        boolean bit = biting;
        biting = false;
        return bit;
    }

    @Override
    public void remove() {
        super.remove();
        if (shooter != null && shooter.getFishHook() == this) shooter.setFishHook(null);
    }

    @Override
    public void tick() {
        if (shooter == null || biting || waitTime <= 0 || !isInWater()) return;
        if (--waitTime == 0) {
            biting = true;
            Bukkit.getPluginManager().callEvent(new PlayerFishEvent(shooter, null, this, PlayerFishEvent.State.BITE));
        }
    }
}
