// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A scheduled task: run once after a delay, or every period ticks. */
public class BukkitTask {
    private final int id;
    private final Plugin owner;
    private final Runnable runnable;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
        this.id = id; this.owner = owner; this.runnable = runnable; this.nextRun = nextRun; this.period = period;
    }

    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }

    /** Runs the task if due at this tick; returns false once it is finished. */
    boolean tick(long now) {
        if (cancelled) return false;
        if (now < nextRun) return true;
        if (period > 0) nextRun = now + period; else cancelled = true;
        try {
            runnable.run();
        } catch (RuntimeException e) {
            owner.getLogger().log(java.util.logging.Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", e);
        }
        return !cancelled;
    }
}
