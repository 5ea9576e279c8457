// Stand-in for Bukkit's BukkitScheduler, made for this project; not the real API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks by server ticks, which advance only through {@link #tick()}. A runTask task is due at
 * once: it runs on the next tick, or when the host runs the due one-off tasks after a typed line.
 */
public class BukkitScheduler {
    final List<BukkitTask> tasks = new ArrayList<>();
    private final Server server;
    private long now;
    private int lastId;

    public BukkitScheduler(Server server) { this.server = server; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }
    public void cancelTasks(Plugin plugin) { new ArrayList<>(tasks).stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel); }

    public void tick() {
        now++;
        run(false);
    }

    /** Runs the one-off tasks due, without advancing time (also those they schedule). */
    public void runDue() {
        for (int round = 0; round < 100 && run(true); round++) { }
    }

    private boolean run(boolean oneOffOnly) {
        List<BukkitTask> due = tasks.stream().filter(t -> t.due <= now && !(oneOffOnly && t.period > 0)).toList();
        for (BukkitTask task : due) {
            if (task.cancelled) continue;
            if (task.period > 0) task.due = now + task.period; else tasks.remove(task);
            try { task.action.run(); }
            catch (RuntimeException | LinkageError e) {
                server.print("[server] error in task " + task.id + ": " + e);
                e.printStackTrace();
            }
        }
        return !due.isEmpty();
    }

    private BukkitTask schedule(Plugin plugin, Runnable action, long delay, long period) {
        BukkitTask task = new BukkitTask(this, ++lastId, plugin, action, now + Math.max(0, delay), period);
        tasks.add(task);
        return task;
    }
}
