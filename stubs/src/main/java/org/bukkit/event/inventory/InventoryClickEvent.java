// Stand-in for the Paper API (Deepwater's calls only): a click on a raw slot of an open view. Raw
// slots count the top inventory first, then the player's 27 storage slots and the hotbar.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private final Inventory clickedInventory;
    private final int slot;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(false);
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
        int topSize = view.getTopInventory().getSize();
        if (rawSlot < topSize) {
            clickedInventory = view.getTopInventory();
            slot = rawSlot;
        } else {
            clickedInventory = view.getBottomInventory();
            slot = rawSlot - topSize < 27 ? rawSlot - topSize + 9 : rawSlot - topSize - 27;
        }
    }

    public InventoryView getView() { return view; }
    public Player getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return slot; }
    public Inventory getClickedInventory() { return clickedInventory; }
    public ItemStack getCurrentItem() { return clickedInventory.getItem(slot); }
    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
}
