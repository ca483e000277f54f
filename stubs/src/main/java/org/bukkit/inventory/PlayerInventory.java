// Stand-in for the Paper API (Deepwater's calls only): a player's 36 storage slots (hotbar first), four
// armour slots and the off hand at slot 40. The main hand is the first hotbar slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private static final int MAIN_HAND = 0;
    private static final int OFF_HAND = 40;

    public PlayerInventory(Player player) {
        super(null, InventoryType.PLAYER, 41, player.getName(), null);
    }

    @Override
    protected int getStorageSize() {
        return 36;
    }

    /** The held stack itself, or a new air stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(MAIN_HAND);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(MAIN_HAND, item);
    }

    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }
}
