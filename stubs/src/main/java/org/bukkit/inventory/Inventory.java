// Stand-in for the Paper API (Deepwater's calls only): slots of items. It hands out its live stacks,
// as the real one does; empty slots read as null.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] contents;
    private final String title;
    private final Location location;

    /** A container at a location in the world, or, with a null location, a menu. */
    public Inventory(InventoryHolder holder, InventoryType type, int size, String title, Location location) {
        this.holder = holder;
        this.type = type;
        this.contents = new ItemStack[size];
        this.title = title;
        this.location = location;
    }

    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public int getSize() { return contents.length; }
    public String getTitle() { return title; }
    public Location getLocation() { return location == null ? null : location.clone(); }

    /** The slots that addItem fills. */
    protected int getStorageSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        ItemStack item = contents[slot];
        return item == null || item.getType() == Material.AIR ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[contents.length];
        for (int slot = 0; slot < copy.length; slot++) copy[slot] = getItem(slot);
        return copy;
    }

    /** Tops up similar stacks, then fills empty slots; what does not fit is returned by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            int max = item.getType().getMaxStackSize();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < getStorageSize() && amount > 0; slot++) {
                    ItemStack here = getItem(slot);
                    if (pass == 0 ? here == null || !here.isSimilar(item) : here != null) continue;
                    if (here == null) {
                        here = item.clone();
                        here.setAmount(0);
                        contents[slot] = here;
                    }
                    int moved = Math.min(amount, max - here.getAmount());
                    here.setAmount(here.getAmount() + Math.max(0, moved));
                    amount -= Math.max(0, moved);
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                leftOver.put(i, rest);
            }
        }
        return leftOver;
    }
}
