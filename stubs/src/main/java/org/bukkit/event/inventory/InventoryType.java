// Stand-in for the Paper API (Deepwater's calls only): kinds of inventory.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, BARREL, SHULKER_BOX, DISPENSER, DROPPER, HOPPER, WORKBENCH, PLAYER
}
