// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.scoreboard;

/** Where an objective is shown. */
public enum DisplaySlot { SIDEBAR }
