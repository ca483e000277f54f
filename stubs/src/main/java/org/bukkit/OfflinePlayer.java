// Stand-in for the Paper API (Deepwater's calls only): a player who may be offline.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean hasPlayedBefore();
    boolean isOnline();
}
