/*
 * Detects the running Minecraft version once, when the class is first loaded, and answers version
 * questions so that the rest of the plugin can pick materials, particles, sounds, attributes, mob
 * names and offering lists that exist on that server. Class initialisation reads the server
 * version string, parses it into major, minor and patch numbers, and caches them in static fields.
 * Every later check goes through isVersionAtLeast against those cached numbers. Enum lookups by
 * name are wrapped in try/catch, so a missing constant becomes a fallback value, null, or a
 * skipped entry instead of an exception.
 */
package com.dorvinor.plugin.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;

public class VersionUtils {
    
    /**
     * Must stay declared before VERSION_NUMBERS, because static fields initialise top to bottom
     * and parseVersion reads this field; if the order were swapped, the matcher would receive null
     * and class loading would fail.
     */
    private static final String SERVER_VERSION = Bukkit.getVersion();
    /**
     * Every return path of parseVersion yields exactly three elements, so the three indexed reads
     * below cannot go out of bounds.
     */
    private static final int[] VERSION_NUMBERS = parseVersion();
    private static final int MAJOR_VERSION = VERSION_NUMBERS[0];
    private static final int MINOR_VERSION = VERSION_NUMBERS[1];
    private static final int PATCH_VERSION = VERSION_NUMBERS[2];
    
    // Version comparison methods
    public static boolean isVersionAtLeast(int major, int minor) {
        // A missing patch counts as zero, so any patch of the given minor passes; for example,
        // 1.14.0 and 1.14.4 both satisfy (1, 14).
        return isVersionAtLeast(major, minor, 0);
    }
    
    /**
     * Compares lexicographically: the first component that differs decides, and patch is consulted
     * only when major and minor are equal. On 1.18.2, (1, 16, 5) returns true at the minor step
     * because 18 > 16, while on 1.16.0, (1, 16, 1) reaches the last line and fails because 0 < 1.
     */
    public static boolean isVersionAtLeast(int major, int minor, int patch) {
        if (MAJOR_VERSION > major) return true;
        if (MAJOR_VERSION < major) return false;
        if (MINOR_VERSION > minor) return true;
        if (MINOR_VERSION < minor) return false;
        return PATCH_VERSION >= patch;
    }
    
    // Material compatibility methods
    public static boolean isMaterialAvailable(String materialName) {
        try {
            // Enum.valueOf throws IllegalArgumentException for an unknown name, which maps to
            // false here; a null name throws NullPointerException instead, which is not caught.
            Material.valueOf(materialName);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    /**
     * Before 1.13 the modern name is never tried. On 1.13+ a failed modern lookup falls through to
     * the legacy name, and STONE is returned only if both names fail, so the result is never null.
     */
    public static Material getVersionSafeMaterial(String modern, String legacy) {
        if (isVersion1_13OrHigher()) {
            try {
                return Material.valueOf(modern);
            } catch (IllegalArgumentException e) {
                // Fallback to legacy if modern doesn't exist
            }
        }
        
        try {
            return Material.valueOf(legacy);
        } catch (IllegalArgumentException e) {
            // Ultimate fallback to a basic material
            return Material.STONE;
        }
    }
    
    public static List<Material> getVersionSafeArmor(String armorType) {
        List<Material> armor = new ArrayList<>();
        // The gold tier is named GOLDEN on 1.13+ and GOLD before it. For example, armorType
        // "HELMET" on 1.18 builds LEATHER_HELMET, CHAINMAIL_HELMET, IRON_HELMET, GOLDEN_HELMET and
        // DIAMOND_HELMET.
        String[] baseTypes = {"LEATHER", "CHAINMAIL", "IRON", isVersion1_13OrHigher() ? "GOLDEN" : "GOLD", "DIAMOND"};
        
        for (String type : baseTypes) {
            String materialName = type + "_" + armorType;
            // Names that do not resolve are skipped rather than replaced, so the list can be
            // shorter than five and is empty for an unknown armorType.
            if (isMaterialAvailable(materialName)) {
                armor.add(Material.valueOf(materialName));
            }
        }
        
        // Netherite was added in 1.16
        if (isVersionAtLeast(1, 16)) {
            // Netherite is appended after the base tiers, so list order runs from the weakest tier
            // to the strongest.
            String netheriteArmor = "NETHERITE_" + armorType;
            if (isMaterialAvailable(netheriteArmor)) {
                armor.add(Material.valueOf(netheriteArmor));
            }
        }
        
        return armor;
    }
    
    public static List<Material> getVersionSafeWeapons() {
        List<Material> weapons = new ArrayList<>();
        String[] baseWeapons;
        
        // Before 1.13, wooden and golden tools use the WOOD_ and GOLD_ prefixes, so the name set
        // is chosen by version and each name is still checked before it is added.
        if (isVersion1_13OrHigher()) {
            baseWeapons = new String[]{
                "WOODEN_SWORD", "STONE_SWORD", "IRON_SWORD", "GOLDEN_SWORD", "DIAMOND_SWORD",
                "WOODEN_AXE", "STONE_AXE", "IRON_AXE", "GOLDEN_AXE", "DIAMOND_AXE",
                "BOW"
            };
        } else {
            baseWeapons = new String[]{
                "WOOD_SWORD", "STONE_SWORD", "IRON_SWORD", "GOLD_SWORD", "DIAMOND_SWORD",
                "WOOD_AXE", "STONE_AXE", "IRON_AXE", "GOLD_AXE", "DIAMOND_AXE",
                "BOW"
            };
        }
        
        // The resulting order is swords, axes and bow, followed by the version-gated extras
        // appended below.
        for (String weapon : baseWeapons) {
            if (isMaterialAvailable(weapon)) {
                weapons.add(Material.valueOf(weapon));
            }
        }
        
        // Crossbow was added in 1.14
        if (isVersionAtLeast(1, 14) && isMaterialAvailable("CROSSBOW")) {
            weapons.add(Material.CROSSBOW);
        }
        
        // Trident was added in 1.13
        if (isVersionAtLeast(1, 13) && isMaterialAvailable("TRIDENT")) {
            weapons.add(Material.TRIDENT);
        }
        
        // Netherite weapons were added in 1.16
        if (isVersionAtLeast(1, 16)) {
            if (isMaterialAvailable("NETHERITE_SWORD")) {
                weapons.add(Material.NETHERITE_SWORD);
            }
            if (isMaterialAvailable("NETHERITE_AXE")) {
                weapons.add(Material.NETHERITE_AXE);
            }
        }
        
        // Mace was added in 1.21
        if (isVersionAtLeast(1, 21)) {
            if (isMaterialAvailable("MACE")) {
                // Looked up by string instead of a constant, so no compile-time reference to MACE
                // is needed.
                weapons.add(Material.valueOf("MACE"));
            }
        }
        
        return weapons;
    }
    
    // Utility methods for GUI compatibility
    public static String getVersionString() {
        // Always formats three parts; a parsed "1.20" with no patch prints as "1.20.0".
        return String.format("%d.%d.%d", MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION);
    }
    
    public static String getMinimumSupportedVersion() {
        // isSupportedVersion hard-codes the same 1.18 separately, so both must change together or
        // the log output below disagrees with itself.
        return "1.18";
    }
    
    public static boolean isSupportedVersion() {
        return isVersionAtLeast(1, 18);
    }
    
    private static int[] parseVersion() {
        // Try to extract version from server version string, e.g. "git-Paper-XXX (MC: 1.18.2)"
        Pattern pattern = Pattern.compile("MC: (\\d+)\\.(\\d+)(?:\\.(\\d+))?");
        // For "git-Paper-XXX (MC: 1.18.2)" this finds groups 1, 18 and 2; find() scans the whole
        // string, so surrounding text is ignored.
        Matcher matcher = pattern.matcher(SERVER_VERSION);
        
        if (matcher.find()) {
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            // The patch group is optional, so "MC: 1.20" gives {1, 20, 0}.
            int patch = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0;
            return new int[]{major, minor, patch};
        }
        
        // Try alternative format "(MC: X.Y.Z)"
        pattern = Pattern.compile("\\(MC: (\\d+)\\.(\\d+)(?:\\.(\\d+))?\\)");
        matcher = pattern.matcher(SERVER_VERSION);
        
        if (matcher.find()) {
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            int patch = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0;
            return new int[]{major, minor, patch};
        }
        
        // Fallback: try to parse from Bukkit version
        String bukkitVersion = Bukkit.getBukkitVersion(); // e.g., "1.18.2-R0.1-SNAPSHOT"
        // Takes the first dotted number pair anywhere in the Bukkit version;
        // "1.18.2-R0.1-SNAPSHOT" gives {1, 18, 2}, and the later "0.1" is never reached.
        pattern = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");
        matcher = pattern.matcher(bukkitVersion);
        
        if (matcher.find()) {
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            int patch = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0;
            return new int[]{major, minor, patch};
        }
        
        // Final fallback to 1.8.0
        return new int[]{1, 8, 0};
    }
    
    // Specific version checks
    public static boolean isVersion1_13OrHigher() {
        return isVersionAtLeast(1, 13);
    }
    
    public static boolean isVersion1_9OrHigher() {
        return isVersionAtLeast(1, 9);
    }
    
    // Attribute compatibility
    public static org.bukkit.attribute.Attribute getMaxHealthAttribute() {
        // The three attribute getters return null below 1.9, so callers must check for null before
        // using the result.
        if (isVersion1_9OrHigher()) {
            return org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH;
        }
        return null;
    }
    
    public static org.bukkit.attribute.Attribute getAttackDamageAttribute() {
        if (isVersion1_9OrHigher()) {
            return org.bukkit.attribute.Attribute.GENERIC_ATTACK_DAMAGE;
        }
        return null;
    }
    
    public static org.bukkit.attribute.Attribute getMovementSpeedAttribute() {
        if (isVersion1_9OrHigher()) {
            return org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED;
        }
        return null;
    }
    
    // Particle compatibility
    public static org.bukkit.Particle getVersionSafeParticle(String modern, String legacy) {
        // Returns null below 1.9, and also when neither name resolves, so callers must handle
        // null.
        if (!isVersion1_9OrHigher()) {
            return null; // Particles don't exist in 1.8
        }
        
        try {
            return org.bukkit.Particle.valueOf(modern);
        } catch (IllegalArgumentException e) {
            try {
                return org.bukkit.Particle.valueOf(legacy);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }
    
    // Sound compatibility
    public static org.bukkit.Sound getVersionSafeSound(String modern, String legacy) {
        // Has no version gate: the modern name is tried first, then the legacy name, and null is
        // returned if both fail.
        try {
            return org.bukkit.Sound.valueOf(modern);
        } catch (IllegalArgumentException e) {
            try {
                return org.bukkit.Sound.valueOf(legacy);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }
    
    // Entity compatibility
    public static List<String> getVersionSafeMobTypes() {
        // Returns names only, not checked against EntityType; isEntityTypeAvailable can confirm
        // each one. The lists are cumulative, so on 1.18 the result holds 9 + 1 + 2 + 3 + 2 + 2 +
        // 1 + 4 = 24 names, and 1.19+ adds WARDEN for 25.
        List<String> mobs = new ArrayList<>();
        
        // Basic mobs available in 1.8+
        mobs.addAll(Arrays.asList("ZOMBIE", "SKELETON", "CREEPER", "SPIDER", "WITCH", 
                                 "ENDERMAN", "CAVE_SPIDER", "BLAZE", "SILVERFISH"));
        
        // 1.9+ mobs  
        if (isVersionAtLeast(1, 9)) {
            mobs.add("SHULKER");
        }
        
        // 1.10+ mobs
        if (isVersionAtLeast(1, 10)) {
            mobs.addAll(Arrays.asList("HUSK", "STRAY"));
        }
        
        // 1.11+ mobs (Evoker, Vindicator, Vex)
        if (isVersionAtLeast(1, 11)) {
            mobs.addAll(Arrays.asList("EVOKER", "VINDICATOR", "VEX"));
        }
        
        // 1.13+ mobs (Drowned, Phantom)
        if (isVersionAtLeast(1, 13)) {
            mobs.addAll(Arrays.asList("DROWNED", "PHANTOM"));
        }
        
        // 1.14+ mobs (Pillager, Ravager)
        if (isVersionAtLeast(1, 14)) {
            mobs.addAll(Arrays.asList("PILLAGER", "RAVAGER"));
        }
        
        // 1.15+ mobs (Bee)
        if (isVersionAtLeast(1, 15)) {
            mobs.add("BEE");
        }
        
        // 1.16+ mobs (Piglin variants, Hoglin, Zoglin)
        if (isVersionAtLeast(1, 16)) {
            mobs.addAll(Arrays.asList("PIGLIN", "HOGLIN", "ZOGLIN", "PIGLIN_BRUTE"));
        }
        
        // 1.19+ mobs (Warden)
        if (isVersionAtLeast(1, 19)) {
            mobs.add("WARDEN");
        }
        
        return mobs;
    }
    
    // Utility method for GUI compatibility
    public static Material getGUIMaterial(String type) {
        // Switching on a null String throws NullPointerException. Any unrecognised key returns
        // STONE, so the result is never null.
        switch (type) {
            case "GLASS_PANE":
                // On legacy servers the pane comes back as the generic STAINED_GLASS_PANE
                // material.
                return getVersionSafeMaterial("BLACK_STAINED_GLASS_PANE", "STAINED_GLASS_PANE");
            case "CLOCK":
                return getVersionSafeMaterial("CLOCK", "WATCH");
            case "ZOMBIE_HEAD":
                if (isVersion1_13OrHigher()) {
                    return Material.ZOMBIE_HEAD;
                } else {
                    return Material.valueOf("SKULL_ITEM"); // Legacy 1.8
                }
            case "PLAYER_HEAD":
                if (isVersion1_13OrHigher()) {
                    return Material.PLAYER_HEAD;
                } else {
                    return Material.valueOf("SKULL_ITEM"); // Legacy 1.8
                }
            case "GRAY_DYE":
                if (isVersion1_13OrHigher()) {
                    return Material.GRAY_DYE;
                } else {
                    return Material.valueOf("INK_SACK"); // Legacy 1.8
                }
            case "CROSSBOW":
                if (isVersionAtLeast(1, 14)) {
                    return Material.CROSSBOW;
                } else {
                    return Material.BOW; // Fallback
                }
            case "REPEATER":
                if (isVersion1_13OrHigher()) {
                    return Material.REPEATER;
                } else {
                    return Material.valueOf("DIODE"); // Legacy 1.8
                }
            case "COMPARATOR":
                if (isVersion1_13OrHigher()) {
                    return Material.COMPARATOR;
                } else {
                    return Material.valueOf("REDSTONE_COMPARATOR"); // Legacy 1.8
                }
            default:
                return Material.STONE;
        }
    }
    
    // Check if specific entity type is available
    public static boolean isEntityTypeAvailable(String entityTypeName) {
        try {
            // Mirrors isMaterialAvailable for entity types: an unknown name gives false, and the
            // value itself is discarded.
            org.bukkit.entity.EntityType.valueOf(entityTypeName);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    // Spawns a particle by name, skipping servers older than 1.9
    @SuppressWarnings("deprecation")
    public static void spawnParticle(org.bukkit.World world, String particleName, org.bukkit.Location location, 
                                   int count, double offsetX, double offsetY, double offsetZ, double speed) {
        // Below 1.9 the call returns before anything else runs, so nothing is spawned.
        if (!isVersion1_9OrHigher()) {
            return;
        }
        
        try {
            org.bukkit.Particle particle = null;
            try {
                // The name must match the Particle constant exactly, and the case must match too.
                particle = org.bukkit.Particle.valueOf(particleName);
            } catch (IllegalArgumentException e) {
                // Try common particle names that might have changed
                if (particleName.equals("SMOKE_NORMAL")) {
                    particle = org.bukkit.Particle.SMOKE_NORMAL;
                } else if (particleName.equals("SMOKE_LARGE")) {
                    particle = org.bukkit.Particle.SMOKE_LARGE;
                } else if (particleName.equals("CRIT_MAGIC")) {
                    particle = org.bukkit.Particle.CRIT_MAGIC;
                }
            }
            
            // An unresolved name leaves particle null, and the call then does nothing instead of
            // failing.
            if (particle != null) {
                // Any exception thrown while spawning is caught by the outer handler below,
                // including one caused by a null world, so this method never reports failure to
                // the caller.
                world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
            }
        } catch (Exception e) {
            // Particles might not exist in this version, skip safely
        }
    }
    
    // Version-safe entity collision setting (1.9+)
    public static void setEntityCollidable(org.bukkit.entity.Entity entity, boolean collidable) {
        if (isVersion1_9OrHigher()) {
            try {
                // Use reflection to safely access setCollidable method
                entity.getClass().getMethod("setCollidable", boolean.class).invoke(entity, collidable);
            } catch (Exception e) {
                // Method doesn't exist in this version, skip
            }
        }
    }
    
    // Get version-safe offering options for a tier
    public static List<String> getVersionSafeOfferings(String tier) {
        // Each entry uses the form "MATERIAL:amount", which callers must split on the colon. An
        // unknown tier matches no case and yields an empty list.
        List<String> offerings = new ArrayList<>();
        
        // Lower-casing makes the tier match regardless of case ("Rare" and "RARE" both select the
        // rare list), while a null tier throws NullPointerException.
        switch (tier.toLowerCase()) {
            case "easy":
                offerings.add("OAK_LOG:16");
                offerings.add("COBBLESTONE:32");
                offerings.add("COAL:8");
                offerings.add("DIRT:64");
                if (isVersion1_13OrHigher()) {
                    offerings.add("WHEAT:16");
                } else {
                    offerings.add("WHEAT:16"); // Basic crops available in 1.8+
                }
                break;
            case "common":
                offerings.add("IRON_INGOT:4");
                offerings.add("BREAD:8");
                offerings.add("LEATHER:6");
                // Add food items that exist in all versions
                if (isVersion1_13OrHigher()) {
                    offerings.add("COOKED_BEEF:8");
                } else {
                    offerings.add("COOKED_BEEF:8"); // Basic food available in 1.8+
                }
                break;
            case "rare":
                offerings.add("DIAMOND:2");
                offerings.add("GOLD_INGOT:8");
                offerings.add("EMERALD:3");
                // Ender pearl offered only on 1.9+
                if (isVersionAtLeast(1, 9)) {
                    offerings.add("ENDER_PEARL:4");
                }
                break;
            case "legendary":
                // Netherite items were added in 1.16
                if (isVersionAtLeast(1, 16)) {
                    // On 1.18 the legendary list holds five entries: the two netherite items, the
                    // nether star, the dragon egg and the elytra.
                    offerings.add("NETHERITE_INGOT:1");
                    offerings.add("ANCIENT_DEBRIS:2");
                }
                offerings.add("NETHER_STAR:1");
                // End-game items
                if (isVersionAtLeast(1, 9)) {
                    offerings.add("DRAGON_EGG:1");
                    offerings.add("ELYTRA:1");
                }
                // Fallback to basic materials if nothing else available
                if (offerings.isEmpty()) {
                    offerings.add("DIAMOND_BLOCK:1");
                    offerings.add("GOLD_BLOCK:3");
                }
                break;
        }
        
        return offerings;
    }
    
    // Log version compatibility information
    public static void logVersionInfo(java.util.logging.Logger logger) {
        // Writes its whole report at info level through the supplied logger.
        logger.info("=== Divine Hordes Version Compatibility ===");
        logger.info("Server Version: " + SERVER_VERSION);
        logger.info("Detected Minecraft: " + getVersionString());
        logger.info("Minimum Supported: " + getMinimumSupportedVersion());
        logger.info("Version Supported: " + (isSupportedVersion() ? "YES" : "NO"));
        
        // For a detected 1.17.1 this reports "NO" and adds the two warning lines; for an unparsed
        // server string it reports the 1.8.0 default.
        if (!isSupportedVersion()) {
            logger.warning("WARNING: This server version may not be fully supported!");
            logger.warning("Please update to Minecraft " + getMinimumSupportedVersion() + " or later.");
        }
        
        logger.info("Plugin supports Minecraft 1.18.2 through 1.21.5");
        logger.info("Available Features:");
        logger.info("- Material System: Modern (1.13+)");
        logger.info("- Attribute System: Modern (1.9+)"); 
        logger.info("- Particle System: Available");
        // These two lines print the raw boolean results as "true" or "false".
        logger.info("- Netherite Support: " + isVersionAtLeast(1, 16));
        logger.info("- Crossbow Support: " + isVersionAtLeast(1, 14));
        logger.info("===========================================");
    }
}
