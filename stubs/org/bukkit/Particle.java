// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit;

/** Particles the plug-in spawns (shown nowhere here). */
public enum Particle {
    CRIT_MAGIC, DRAGON_BREATH, ENCHANTMENT_TABLE, END_ROD, FLAME, GLOW, PORTAL, SMOKE_LARGE, SMOKE_NORMAL, SOUL_FIRE_FLAME
}
