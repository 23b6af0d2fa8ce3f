// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package standin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** The cancel flag shared by the stand-in's cancellable events. */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
