// Stand-in for the Paper API (Deepwater's calls only): something that happened, handed to the
// @EventHandler methods of registered listeners by the plugin manager.
package org.bukkit.event;

public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean async) {
        this.async = async;
    }

    public boolean isAsynchronous() {
        return async;
    }

    /** The stand-in dispatches by the handler's parameter type, so one list serves every event. */
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
