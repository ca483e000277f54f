// Stand-in for the Paper API (Deepwater's calls only): a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    public void cancel() {
        if (task != null) task.cancel();
    }

    public boolean isCancelled() {
        return task != null && task.isCancelled();
    }
}
