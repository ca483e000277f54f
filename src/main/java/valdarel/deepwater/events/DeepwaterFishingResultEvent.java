/*
 * A custom Bukkit event reporting how an attempt at a given fish ended for a player. caught says
 * whether the fish was landed, and reason carries optional text. All values are fixed at
 * construction.
 */
package valdarel.deepwater.events;

import valdarel.deepwater.objects.DeepwaterFish;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeepwaterFishingResultEvent extends Event {
    /**
     * This list is shared by every instance and returned by both handler getters, which is what
     * Bukkit needs to dispatch the event.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final DeepwaterFish fish;
    private final boolean caught;
    /**
     * May be null, as the constructor parameter and getter mark it, so listeners must check before
     * using it.
     */
    private final String reason;

    public DeepwaterFishingResultEvent(Player player, DeepwaterFish fish, boolean caught, @Nullable String reason) {
        this.player = player;
        this.fish = fish;
        this.caught = caught;
        this.reason = reason;
    }

    public Player getPlayer() {
        return player;
    }

    public DeepwaterFish getFish() {
        return fish;
    }

    public boolean isCaught() {
        return caught;
    }

    @Nullable
    public String getReason() {
        return reason;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
