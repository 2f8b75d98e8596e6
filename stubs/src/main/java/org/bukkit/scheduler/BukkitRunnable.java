// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Has only the synchronous run methods and cancel. Bukkit's isCancelled, getTaskId and the
 * asynchronous variants are absent here.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() {
        checkScheduled();
        task.cancel();
    }

    public synchronized BukkitTask runTask(Plugin plugin) {
        checkNotYetScheduled();
        return setupTask(Bukkit.getScheduler().runTask(plugin, this));
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return setupTask(Bukkit.getScheduler().runTaskLater(plugin, this, delay));
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return setupTask(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }

    private void checkScheduled() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
    }

    private void checkNotYetScheduled() {
        if (task != null) throw new IllegalStateException("Already scheduled");
    }

    private BukkitTask setupTask(BukkitTask task) {
        this.task = task;
        return task;
    }
}
