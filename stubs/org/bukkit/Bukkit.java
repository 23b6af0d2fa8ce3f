// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import standin.Host;

/** Static access to the one running stand-in server. */
public final class Bukkit {
    private Bukkit() { }

    public static Server getServer() { return Host.server; }
    public static String getVersion() { return Host.VERSION; }
    public static String getBukkitVersion() { return Host.BUKKIT_VERSION; }
    public static PluginManager getPluginManager() { return Host.pluginManager; }
    public static BukkitScheduler getScheduler() { return Host.scheduler; }
    public static ScoreboardManager getScoreboardManager() { return Host.scoreboards; }
    public static List<World> getWorlds() { return Host.worlds; }
    public static Collection<? extends Player> getOnlinePlayers() { return Host.online(); }
    /**
     * Only an exact, lower-cased name is found here, whereas the real Bukkit.getPlayer(String)
     * also matches an online player whose name starts with the given text.
     */
    public static Player getPlayer(String name) { return Host.players.get(name.toLowerCase()); }
    public static Player getPlayer(UUID id) {
        for (Player p : Host.online()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }
    public static int broadcastMessage(String message) {
        Host.print("[broadcast] " + message);
        for (Player p : Host.online()) p.sendMessage(message);
        return Host.online().size();
    }
    public static boolean addRecipe(Recipe recipe) { return Host.recipes.putIfAbsent(recipe.getKey(), recipe) == null; }
    public static boolean removeRecipe(NamespacedKey key) { return Host.recipes.remove(key) != null; }
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title, color, style); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }
}
