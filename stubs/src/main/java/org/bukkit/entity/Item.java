// Stand-in for the Paper API (Deepwater's calls only): an item lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack itemStack = new ItemStack(Material.AIR);

    public Item(EntityType type, Location location) {
        super(type, location);
    }

    public ItemStack getItemStack() { return itemStack.clone(); }
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack.clone(); }
}
