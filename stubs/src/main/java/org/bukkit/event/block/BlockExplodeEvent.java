// Stand-in for the Paper API (Deepwater's calls only): a block, such as a bed in the nether, explodes.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.CancellableEvent;

public class BlockExplodeEvent extends CancellableEvent {
    private final Block block;

    public BlockExplodeEvent(Block block) {
        super(false);
        this.block = block;
    }

    public Block getBlock() { return block; }
}
