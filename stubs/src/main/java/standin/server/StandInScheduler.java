// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on server ticks only: a task due in d ticks runs on the max(1, d)-th tick from now. */
final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    StandInScheduler(StandInServer server) { this.server = server; }

    final class Task implements BukkitTask {
        final int id = nextId++;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long due;
        boolean cancelled, done;

        Task(Plugin owner, Runnable runnable, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }

    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (plugin == null || runnable == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, runnable, delay, period);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }


    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
    }

    long currentTick() { return currentTick; }

    int pending() {
        return (int) tasks.stream().filter(t -> !t.cancelled && !t.done).count();
    }

    /** One tick: every task now due runs, in due order then creation order. */
    void tick() {
        // Time moves only when tick is called from outside, not by itself at 20 ticks a second as
        // on a real server, and no task runs on another thread.
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks) if (!t.cancelled && t.due <= currentTick) due.add(t);
        due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.runnable.run();
            } catch (Throwable ex) {
                server.log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName() + " generated an exception", ex);
            }
            if (t.period > 0) t.due = currentTick + t.period; else t.done = true;
        }
        tasks.removeIf(t -> t.cancelled || t.done);
    }
}
