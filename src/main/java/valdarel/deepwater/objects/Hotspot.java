/*
 * Tracks a fishing spot with a limited stock of fish and a quality bonus that shrinks as the stock
 * runs down. deplete lowers remainingFish but never below zero, and getCurrentBonus scales
 * qualityBonus by the fraction still left.
 */
package valdarel.deepwater.objects;

import java.util.UUID;

import org.bukkit.Location;

public class Hotspot {
    private final UUID id;
    private final Location location;
    private int remainingFish;
    private final int maxFish;
    private final double qualityBonus;

    public Hotspot(Location location, int maxFish, double qualityBonus) {
        // A new hotspot starts with a full stock and a random id.
        this(UUID.randomUUID(), location, maxFish, maxFish, qualityBonus);
    }

    public Hotspot(UUID id, Location location, int remainingFish, int maxFish, double qualityBonus) {
        this.id = id;
        this.location = location;
        this.remainingFish = remainingFish;
        this.maxFish = maxFish;
        this.qualityBonus = qualityBonus;
    }

    public UUID getId() { return id; }
    public Location getLocation() { return location; }
    public int getRemainingFish() { return remainingFish; }
    public int getMaxFish() { return maxFish; }
    public double getQualityBonus() { return qualityBonus; }

    public void deplete() {
        if (remainingFish > 0) {
            remainingFish--;
        }
    }

    public boolean isExhausted() {
        return remainingFish <= 0;
    }

    /**
     * Example: maxFish 10, remaining 5 and qualityBonus 0.5 give 1.0 + 0.5 * 0.5 = 1.25; an
     * exhausted spot gives 1.0.
     */
    public double getCurrentBonus() {
        if (isExhausted()) return 1.0;
        double ratio = (double) remainingFish / maxFish;
        return 1.0 + (qualityBonus * ratio);
    }
}
