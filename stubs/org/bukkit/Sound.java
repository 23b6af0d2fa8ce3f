// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit;

/** Sounds the plug-in plays (played silently here). */
public enum Sound {
    BLOCK_BEACON_ACTIVATE, BLOCK_BEACON_AMBIENT, BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_AMBIENT
}
