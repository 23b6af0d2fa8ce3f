// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

/** Runs tasks on the server tick; the asynchronous forms run on the tick too. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    BukkitTask schedule(Plugin plugin, Runnable r, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, r, currentTick + Math.max(1, delay), period <= 0 ? -1 : period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable r) { return schedule(plugin, r, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable r, long delay) { return schedule(plugin, r, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable r, long delay, long period) { return schedule(plugin, r, delay, period); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable r) { return runTask(plugin, r); }
    public void cancelTasks(Plugin plugin) { for (BukkitTask t : tasks) if (t.getOwner() == plugin) t.cancel(); }

    /** One server tick: runs every task that is due, in the order scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) if (!t.tick(currentTick)) tasks.remove(t);
    }
}
