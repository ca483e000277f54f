// Stand-in for the Paper API (Deepwater's calls only): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
