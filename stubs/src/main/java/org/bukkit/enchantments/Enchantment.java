// Stand-in for the Paper API (Deepwater's calls only): the enchantments the plug-in reads.
package org.bukkit.enchantments;

public enum Enchantment {
    LURE, LUCK_OF_THE_SEA, UNBREAKING
}
