// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event;

/** Handler order: LOWEST first, MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
