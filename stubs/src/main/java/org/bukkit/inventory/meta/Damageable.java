// Stand-in for the Paper API (Deepwater's calls only): the damage of an item; every meta has it.
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {
    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
}
