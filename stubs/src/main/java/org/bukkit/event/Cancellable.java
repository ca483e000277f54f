// Stand-in for the Paper API (Deepwater's calls only).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
