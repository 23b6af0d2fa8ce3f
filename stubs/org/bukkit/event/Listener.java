// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
