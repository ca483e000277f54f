// Stand-in for the Paper API (Deepwater's calls only): a chat line, before it is sent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class AsyncPlayerChatEvent extends CancellableEvent {
    private final Player player;
    private final String message;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(true);
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public String getMessage() { return message; }
}
