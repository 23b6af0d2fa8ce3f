// Stand-in for PlaceholderAPI: written from the plug-in's own calls, not the real API.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named PlaceholderAPI, loaded before the plug-ins that use it. */
public class PlaceholderAPIPlugin extends JavaPlugin {
    @Override public void onEnable() { getLogger().info("PlaceholderAPI stand-in enabled"); }
    @Override public void onDisable() { PlaceholderAPI.clear(); }
}
