// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event;

/** An event a handler may cancel. */
public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
