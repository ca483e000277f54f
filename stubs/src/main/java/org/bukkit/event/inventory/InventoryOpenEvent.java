// Stand-in for the Paper API (Deepwater's calls only): a player opens an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends CancellableEvent {
    private final InventoryView view;

    public InventoryOpenEvent(InventoryView view) {
        super(false);
        this.view = view;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public Player getPlayer() { return view.getPlayer(); }
}
