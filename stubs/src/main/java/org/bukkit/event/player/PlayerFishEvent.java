// Stand-in for the Paper API (Deepwater's calls only): a step of fishing with a rod.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/**
 * Unlike Paper's event, this stub carries no experience to drop for handlers to read or change.
 */
public class PlayerFishEvent extends CancellableEvent {
    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE }

    private final Player player;
    private final Entity caught;
    private final FishHook hook;
    private final State state;

    public PlayerFishEvent(Player player, Entity caught, FishHook hook, State state) {
        super(false);
        this.player = player;
        this.caught = caught;
        this.hook = hook;
        this.state = state;
    }

    public Player getPlayer() { return player; }
    public Entity getCaught() { return caught; }
    public FishHook getHook() { return hook; }
    public State getState() { return state; }
}
