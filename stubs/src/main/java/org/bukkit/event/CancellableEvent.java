// Stand-in helper for the Paper API's cancellable events: the cancelled flag they all carry.
package org.bukkit.event;

public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    protected CancellableEvent(boolean async) {
        super(async);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
