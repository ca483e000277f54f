// Stand-in for the Paper API (Deepwater's calls only): a chat message as a component.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class AsyncChatEvent extends CancellableEvent {
    private final Player player;
    private final Component message;

    public AsyncChatEvent(Player player, Component message) {
        super(true);
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public Component message() { return message; }
}
