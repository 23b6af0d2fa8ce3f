// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server, as a plug-in sees it through getServer(). */
public class Server {
    public PluginManager getPluginManager() { return Bukkit.getPluginManager(); }
    public BukkitScheduler getScheduler() { return Bukkit.getScheduler(); }
    public Collection<? extends Player> getOnlinePlayers() { return Bukkit.getOnlinePlayers(); }
    public List<World> getWorlds() { return Bukkit.getWorlds(); }
    public int broadcastMessage(String message) { return Bukkit.broadcastMessage(message); }
    public String getVersion() { return Bukkit.getVersion(); }
}
