// Stand-in for the Paper API (Deepwater's calls only): an item that keeps a block's state, such as a
// barrel with its contents. The state is handed out and stored as a snapshot.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public class BlockStateMeta extends Damageable {
    private BlockState state;

    BlockStateMeta(BlockState state) {
        this.state = state;
    }

    public BlockState getBlockState() { return state.copy(); }
    public void setBlockState(BlockState state) { this.state = state.copy(); }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = state.copy();
        return copy;
    }
}
