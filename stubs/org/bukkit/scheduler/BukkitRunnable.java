// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A task that can schedule and cancel itself. */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    private BukkitTask start(BukkitTask t) {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        task = t;
        return t;
    }

    public BukkitTask runTaskLater(Plugin p, long delay) { return start(Bukkit.getScheduler().runTaskLater(p, this, delay)); }
    public BukkitTask runTaskTimer(Plugin p, long delay, long period) { return start(Bukkit.getScheduler().runTaskTimer(p, this, delay, period)); }

    public void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }
    public boolean isCancelled() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        return task.isCancelled();
    }
}
