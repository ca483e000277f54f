// Stand-in for the Paper API (Deepwater's calls only): a player head and whose it is.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends Damageable {
    private OfflinePlayer owner;

    public OfflinePlayer getOwningPlayer() { return owner; }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }
}
