// Stand-in for the Paper API (Deepwater's calls only): a barrel's state with its 27 slots.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Barrel extends BlockState {
    private final Inventory inventory = new Inventory(null, InventoryType.BARREL, 27, "Barrel", null);

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Barrel copy() {
        Barrel copy = new Barrel();
        for (int slot = 0; slot < 27; slot++) {
            ItemStack item = inventory.getItem(slot);
            copy.inventory.setItem(slot, item == null ? null : item.clone());
        }
        return copy;
    }
}
