// Stand-in for the Paper API (Deepwater's calls only): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Unlike Paper's interface, this stub class has no task id.
 */
public class BukkitTask {
    private final Plugin owner;
    final Runnable runnable;
    long nextRun;
    final long period;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextRun, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
