// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.boss;

/** Boss bar styles. */
public enum BarStyle { SEGMENTED_20 }
