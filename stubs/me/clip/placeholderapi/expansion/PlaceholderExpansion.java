// Stand-in for PlaceholderAPI: written from the plug-in's own calls, not the real API.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;
import me.clip.placeholderapi.PlaceholderAPI;

/** A set of %identifier_params% placeholders, answered by onPlaceholderRequest. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public String onPlaceholderRequest(Player player, String params) { return null; }

    public boolean register() { return PlaceholderAPI.register(this); }
    public boolean unregister() { return PlaceholderAPI.unregister(this); }
}
