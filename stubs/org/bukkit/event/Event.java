// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event;

/** Something that happened, passed to the listeners' handler methods. */
public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
