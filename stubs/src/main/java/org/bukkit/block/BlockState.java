// Stand-in for the Paper API (Deepwater's calls only): a snapshot of a block's state.
package org.bukkit.block;

public class BlockState {
    /** A snapshot that shares nothing with this one. */
    public BlockState copy() {
        return new BlockState();
    }
}
