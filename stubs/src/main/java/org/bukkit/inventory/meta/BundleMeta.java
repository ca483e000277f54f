// Stand-in for the Paper API (Deepwater's calls only): a bundle and the stacks in it.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class BundleMeta extends Damageable {
    private List<ItemStack> items = new ArrayList<>();

    public boolean hasItems() { return !items.isEmpty(); }
    public List<ItemStack> getItems() { return new ArrayList<>(items); }
    public void addItem(ItemStack item) { items.add(item.clone()); }

    @Override
    public BundleMeta clone() {
        BundleMeta copy = (BundleMeta) super.clone();
        copy.items = new ArrayList<>();
        items.forEach(copy::addItem);
        return copy;
    }
}
