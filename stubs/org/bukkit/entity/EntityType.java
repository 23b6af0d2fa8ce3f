// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.entity;

/** Entity kinds; standin.Host maps each to the class that fits it. */
public enum EntityType {
    PLAYER, ARMOR_STAND, ITEM, SPLASH_POTION, TNT,
    ZOMBIE, SKELETON, CREEPER, SPIDER, WITCH, ENDERMAN, CAVE_SPIDER, BLAZE, SILVERFISH, SHULKER, HUSK, STRAY,
    EVOKER, VINDICATOR, VEX, DROWNED, PHANTOM, PILLAGER, RAVAGER, BEE, PIGLIN, HOGLIN, ZOGLIN, PIGLIN_BRUTE,
    WARDEN, SLIME, GHAST
}
