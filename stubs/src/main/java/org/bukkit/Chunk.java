// Stand-in for the Paper API (Deepwater's calls only): a 16x16 column of a world.
package org.bukkit;

import org.bukkit.block.Block;

public record Chunk(World world, int x, int z) {
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    /** A block by its position inside the chunk. */
    public Block getBlock(int x, int y, int z) {
        return world.getBlockAt(this.x * 16 + x, y, this.z * 16 + z);
    }
}
