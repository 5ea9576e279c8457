// Stand-in for Bukkit's BukkitTask, made for this project; not the real API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task due at a server tick, repeating with a period (-1: once). */
public class BukkitTask {
    final BukkitScheduler scheduler;
    final int id;
    final Plugin owner;
    final Runnable action;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(BukkitScheduler scheduler, int id, Plugin owner, Runnable action, long due, long period) {
        this.scheduler = scheduler; this.id = id; this.owner = owner; this.action = action; this.due = due; this.period = period;
    }

    public void cancel() { cancelled = true; scheduler.tasks.remove(this); }
}
