/*
 * Decides whether a spot is large and deep enough water to fish in, returning a ValidationResult
 * that carries either success or the configured refusal message. validateWaterSource first finds a
 * water block at or just below the location. It then checks for a column of water of the
 * configured depth beneath that block. Finally it asks countWaterBlocks for a bounded flood fill
 * to confirm the body of water is large enough. The whole check can be switched off in config, in
 * which case every location passes.
 */
package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class EnvironmentManager {

    private final Deepwater plugin;

    public EnvironmentManager(Deepwater plugin) {
        this.plugin = plugin;
    }

    public ValidationResult validateWaterSource(Location loc) {
        if (!plugin.getConfig().getBoolean("water-source-validation.enabled", true)) {
            return new ValidationResult(true, null);
        }

        // 1. Check Depth / Source status
        // We use the given block or the one just below it
        Block startBlock = loc.getBlock();
        if (startBlock.getType() != Material.WATER) {
            // Lets a location one block above the water surface still count as fishing in that
            // water.
            startBlock = startBlock.getRelative(0, -1, 0); // Check slightly below/in water
        }

        if (startBlock.getType() != Material.WATER) {
             return new ValidationResult(false, plugin.getConfig().getString("water-source-validation.messages.too-shallow", "&cЗдесь слишком мелко для рыбалки!"));
        }

        int minDepth = plugin.getConfig().getInt("water-source-validation.min-depth", 2);
        // The loop checks startBlock and the minDepth - 1 blocks under it; with the default 2 that
        // is the start block and the one below, and a minDepth of 0 or less skips the check.
        for (int i = 0; i < minDepth; i++) {
            Block b = startBlock.getRelative(0, -i, 0);
            if (b.getType() != Material.WATER) {
                return new ValidationResult(false, plugin.getConfig().getString("water-source-validation.messages.too-shallow", "&cЗдесь слишком мелко для рыбалки!"));
            }
        }

        // 2. Check Size (Connected Area)
        // We only check up to the limit needed.
        int minBlocks = plugin.getConfig().getInt("water-source-validation.min-water-blocks", 50);
        // A threshold of 1 or less is already met by startBlock itself, so the flood fill is
        // skipped.
        if (minBlocks > 1) {
            if (countWaterBlocks(startBlock, minBlocks) < minBlocks) {
                return new ValidationResult(false, plugin.getConfig().getString("water-source-validation.messages.too-small", "&cЭтот водоем слишком мал для рыбалки!"));
            }
        }

        return new ValidationResult(true, null);
    }

    /**
     * Breadth-first search over face-adjacent water blocks from start. It stops once count reaches
     * maxToFind, so the result never exceeds that cap and large oceans stay cheap to check.
     * Example: with maxToFind 50, a pond of 30 connected water blocks empties the queue at 30, and
     * the caller rejects it as too small.
     */
    private int countWaterBlocks(Block start, int maxToFind) {
        Set<Block> visited = new HashSet<>();
        Queue<Block> queue = new LinkedList<>();

        // Ensure start is water (though calling code usually checks, safety first)
        if (start.getType() != Material.WATER) return 0;

        queue.add(start);
        visited.add(start);
        int count = 0;
        // Only x and z are bounded, giving a 21 by 21 area around start; depth is not limited.
        int maxRadius = 10; // Radius 10 blocks from start

        while (!queue.isEmpty() && count < maxToFind) {
            Block current = queue.poll();
            count++;

            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // The sum test keeps only the six face neighbours, skipping diagonals and
                        // the block itself.
                        if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) != 1) continue; // Only neighbors

                        Block next = current.getRelative(dx, dy, dz);
                        if (!visited.contains(next) && next.getType() == Material.WATER) {
                            // Check radius
                            if (Math.abs(next.getX() - start.getX()) <= maxRadius &&
                                Math.abs(next.getZ() - start.getZ()) <= maxRadius) {
                                // Marking a block visited when it is queued, not when it is
                                // polled, keeps it from entering the queue twice.
                                visited.add(next);
                                queue.add(next);
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Immutable result; every valid result returned in this class carries a null message.
     */
    public static class ValidationResult {
        private final boolean valid;
        private final String message;

        public ValidationResult(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }

        public boolean isValid() {
            return valid;
        }

        public String getMessage() {
            return message;
        }
    }
}
