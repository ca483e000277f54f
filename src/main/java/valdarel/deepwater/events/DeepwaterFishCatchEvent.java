/*
 * A custom Bukkit event that carries the player, the entity pulled from the water and the matched
 * DeepwaterFish to listeners. All three values are fixed in the constructor and read back through
 * getters.
 */
package valdarel.deepwater.events;

import valdarel.deepwater.objects.DeepwaterFish;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class DeepwaterFishCatchEvent extends Event {
    /**
     * Bukkit finds the listeners for an event through the static getHandlerList, so both it and
     * getHandlers must return this one shared list.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    
    private final Player player;
    private final Entity caughtEntity;
    private final DeepwaterFish fish;
    
    public DeepwaterFishCatchEvent(Player player, Entity caughtEntity, DeepwaterFish fish) {
        this.player = player;
        this.caughtEntity = caughtEntity;
        this.fish = fish;
    }
    
    public Player getPlayer() {
        return player;
    }
    
    public Entity getCaughtEntity() {
        return caughtEntity;
    }
    
    public DeepwaterFish getFish() {
        return fish;
    }
    
    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
    
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
