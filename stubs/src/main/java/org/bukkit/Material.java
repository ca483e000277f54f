// Stand-in for the Paper API (Deepwater's calls only): the blocks and items the plug-in names, and a
// few blocks to build worlds with.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, WATER, STONE, DIRT, SAND, CHEST, BARREL, HOPPER, TNT, NOTE_BLOCK, REDSTONE_LAMP, LEVER, COMPARATOR,
    TRIPWIRE_HOOK, PLAYER_HEAD, FISHING_ROD(64), LEATHER_BOOTS(65), BUCKET, WATER_BUCKET, COD_BUCKET, SALMON_BUCKET,
    PUFFERFISH_BUCKET, TROPICAL_FISH_BUCKET, AXOLOTL_BUCKET, TADPOLE_BUCKET, COD, SALMON, PUFFERFISH, TROPICAL_FISH,
    ROTTEN_FLESH, STICK, LEATHER, APPLE, BONE, DIAMOND, EMERALD, GOLD_INGOT, GOLD_NUGGET, IRON_INGOT, IRON_NUGGET,
    BUNDLE, PAPER, BOOK, WRITABLE_BOOK, ENCHANTED_BOOK, ARROW, BARRIER, CLOCK, EXPERIENCE_BOTTLE, FIREWORK_ROCKET,
    FIREWORK_STAR, GUNPOWDER, GRAY_DYE, LIME_DYE, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE;

    private final short maxDurability;

    Material() {
        this(0);
    }

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public int getMaxStackSize() {
        return maxDurability > 0 || name().endsWith("BUCKET") || name().endsWith("BOOK") || this == BUNDLE ? 1 : 64;
    }

    /** Blocks that a player stands on and that stop a hook: all but air and water. */
    public boolean isSolid() {
        return this != AIR && this != WATER;
    }

    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) return material;
        }
        return null;
    }
}
