// Stand-in for the Paper API (Deepwater's calls only): a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class BlockPlaceEvent extends CancellableEvent {
    private final Block block;
    private final Player player;

    public BlockPlaceEvent(Block block, Player player) {
        super(false);
        this.block = block;
        this.player = player;
    }

    public Block getBlock() { return block; }
    public Player getPlayer() { return player; }
}
