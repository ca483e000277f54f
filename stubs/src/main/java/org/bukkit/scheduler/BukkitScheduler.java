// Stand-in for the Paper API (Deepwater's calls only): runs tasks on the server's ticks. A delay of 0
// means the next tick; a period of 0 or less runs the task once.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) {
            if (task.getOwner() == plugin) task.cancel();
        }
    }

    /** Called by the server once a tick: runs what is due (logging what throws), drops what is done or cancelled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            if (!task.isCancelled() && task.nextRun <= currentTick) {
                try {
                    task.runnable.run();
                } catch (Throwable t) {
                    task.getOwner().getLogger().log(Level.WARNING, "A task of " + task.getOwner().getName() + " generated an exception", t);
                }
                if (task.period > 0) task.nextRun += task.period;
                else task.cancel();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
