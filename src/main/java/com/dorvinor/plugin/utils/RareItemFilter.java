/*
 * Decides which Bukkit materials may appear in configurable drops by rejecting a fixed set of
 * names plus any name that matches one of several substring patterns. isBlacklisted judges a
 * Material. isBlacklistedString parses a "NAME:amount" entry into a Material and delegates to it,
 * treating null, empty or unknown names as blacklisted. filterBlacklistedItems keeps only the
 * entries that pass, and getSafeFallbackItem supplies a replacement entry for each tier. The name
 * set is filled once when the class loads and is only read after that.
 */
package com.dorvinor.plugin.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;

/**
 * Sistema de filtrado de items raros/especiales que NO deben aparecer
 * en los drops configurables.
 */
public class RareItemFilter {
    
    // Lista de items que NO deben ser configurables
    private static final Set<String> BLACKLISTED_MATERIALS = new HashSet<>();
    
    static {
        // Items raros y especiales
        BLACKLISTED_MATERIALS.add("DRAGON_EGG");
        // Entries are plain strings compared against Material.name(), so a name with no matching
        // constant in the server's Material enum simply never matches and raises no error.
        BLACKLISTED_MATERIALS.add("NETHER_STAR");
        BLACKLISTED_MATERIALS.add("WITHER_SKELETON_SKULL");
        BLACKLISTED_MATERIALS.add("WITHER_ROSE");
        BLACKLISTED_MATERIALS.add("TOTEM_OF_UNDYING");
        BLACKLISTED_MATERIALS.add("ELYTRA");
        BLACKLISTED_MATERIALS.add("TRIDENT");
        BLACKLISTED_MATERIALS.add("BEACON");
        BLACKLISTED_MATERIALS.add("CONDUIT");
        BLACKLISTED_MATERIALS.add("END_CRYSTAL");
        BLACKLISTED_MATERIALS.add("RESPAWN_ANCHOR");
        BLACKLISTED_MATERIALS.add("ANCIENT_DEBRIS");
        BLACKLISTED_MATERIALS.add("SPONGE");
        BLACKLISTED_MATERIALS.add("WET_SPONGE");
        BLACKLISTED_MATERIALS.add("HEART_OF_THE_SEA");
        
        // Blocks preciosos
        BLACKLISTED_MATERIALS.add("NETHERITE_BLOCK");
        BLACKLISTED_MATERIALS.add("DIAMOND_BLOCK");
        BLACKLISTED_MATERIALS.add("EMERALD_BLOCK");
        BLACKLISTED_MATERIALS.add("GOLD_BLOCK");
        BLACKLISTED_MATERIALS.add("IRON_BLOCK");
        
        // Armor y tools netherite
        BLACKLISTED_MATERIALS.add("NETHERITE_HELMET");
        BLACKLISTED_MATERIALS.add("NETHERITE_CHESTPLATE");
        BLACKLISTED_MATERIALS.add("NETHERITE_LEGGINGS");
        BLACKLISTED_MATERIALS.add("NETHERITE_BOOTS");
        BLACKLISTED_MATERIALS.add("NETHERITE_SWORD");
        BLACKLISTED_MATERIALS.add("NETHERITE_PICKAXE");
        BLACKLISTED_MATERIALS.add("NETHERITE_AXE");
        BLACKLISTED_MATERIALS.add("NETHERITE_SHOVEL");
        BLACKLISTED_MATERIALS.add("NETHERITE_HOE");
        
        // Items de comida especial
        BLACKLISTED_MATERIALS.add("GOLDEN_APPLE");
        BLACKLISTED_MATERIALS.add("ENCHANTED_GOLDEN_APPLE");
        
        // Music discs
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_13");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_CAT");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_BLOCKS");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_CHIRP");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_FAR");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_MALL");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_MELLOHI");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_STAL");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_STRAD");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_WARD");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_11");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_WAIT");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_OTHERSIDE");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_5");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_PIGSTEP");
        BLACKLISTED_MATERIALS.add("MUSIC_DISC_RELIC");
        
        // Items decorativos raros
        BLACKLISTED_MATERIALS.add("CREEPER_HEAD");
        BLACKLISTED_MATERIALS.add("DRAGON_HEAD");
        BLACKLISTED_MATERIALS.add("PLAYER_HEAD");
        BLACKLISTED_MATERIALS.add("ZOMBIE_HEAD");
        BLACKLISTED_MATERIALS.add("SKELETON_SKULL");
        BLACKLISTED_MATERIALS.add("PIGLIN_HEAD");
        
        // Patterns de banners
        BLACKLISTED_MATERIALS.add("SNOUT_BANNER_PATTERN");
        BLACKLISTED_MATERIALS.add("GLOBE_BANNER_PATTERN");
        BLACKLISTED_MATERIALS.add("PIGLIN_BANNER_PATTERN");
        BLACKLISTED_MATERIALS.add("CREEPER_BANNER_PATTERN");
        BLACKLISTED_MATERIALS.add("SKULL_BANNER_PATTERN");
        BLACKLISTED_MATERIALS.add("MOJANG_BANNER_PATTERN");
        BLACKLISTED_MATERIALS.add("FLOWER_BANNER_PATTERN");
        
        // Specialized items
        BLACKLISTED_MATERIALS.add("OBSERVER");
        BLACKLISTED_MATERIALS.add("TARGET");
        BLACKLISTED_MATERIALS.add("COMPARATOR");
        BLACKLISTED_MATERIALS.add("OXEYE_DAISY");
        // WITHER_ROSE was already added above, and a repeated add to a HashSet leaves the set
        // unchanged.
        BLACKLISTED_MATERIALS.add("WITHER_ROSE");
        
        // Otros items especiales
        BLACKLISTED_MATERIALS.add("SUSPICIOUS_STEW");
        BLACKLISTED_MATERIALS.add("FIREWORK_STAR");
        BLACKLISTED_MATERIALS.add("FIREWORK_ROCKET");
        BLACKLISTED_MATERIALS.add("TIPPED_ARROW");
        BLACKLISTED_MATERIALS.add("SPECTRAL_ARROW");
        BLACKLISTED_MATERIALS.add("DECORATED_POT");

        // Froglights
        BLACKLISTED_MATERIALS.add("OCHRE_FROGLIGHT");
        BLACKLISTED_MATERIALS.add("VERDANT_FROGLIGHT");
        BLACKLISTED_MATERIALS.add("PEARLESCENT_FROGLIGHT");

        // Todas las shulker boxes
        BLACKLISTED_MATERIALS.add("SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("WHITE_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("ORANGE_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("MAGENTA_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("LIGHT_BLUE_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("YELLOW_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("LIME_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("PINK_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("GRAY_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("LIGHT_GRAY_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("CYAN_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("PURPLE_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("BLUE_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("BROWN_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("GREEN_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("RED_SHULKER_BOX");
        BLACKLISTED_MATERIALS.add("BLACK_SHULKER_BOX");

        // Otros items raros y nuevos
        BLACKLISTED_MATERIALS.add("RECOVERY_COMPASS");
        BLACKLISTED_MATERIALS.add("ECHO_SHARD");
        BLACKLISTED_MATERIALS.add("DISC_FRAGMENT_5");
        BLACKLISTED_MATERIALS.add("GOAT_HORN");
        // Both of these names would also be caught by the substring checks in isBlacklisted, which
        // do not depend on this set.
        BLACKLISTED_MATERIALS.add("POTTERY_SHARD");
        BLACKLISTED_MATERIALS.add("ARMOR_TRIM");
    }
    
    /**
     * Verifica si un material está en la blacklist
     */
    public static boolean isBlacklisted(Material material) {
        // A null material counts as blacklisted, so a missing value is never reported as allowed.
        if (material == null) return true;

        // name() yields the exact uppercase enum constant name, which is the form the set entries
        // and substring checks use.
        String materialName = material.name();

        // Verificar en la lista blacklist explícita
        if (BLACKLISTED_MATERIALS.contains(materialName)) {
            // An exact set hit returns immediately, and the pattern checks below run only for
            // names that are not in the set.
            return true;
        }

        // Items encantados
        if (materialName.equals("ENCHANTED_BOOK")) {
            return true;
        }
        // This is a substring match anywhere in the name, so ENCHANTED_GOLDEN_APPLE and
        // ENCHANTED_BOOK both contain "ENCHANTED_" and return true here.
        if (materialName.contains("ENCHANTED_")) {
            return true;
        }

        // Smithing templates y trim patterns
        if (materialName.contains("SMITHING_TEMPLATE")) {
            return true;
        }
        // Any material whose name contains the four letters TRIM at any position is excluded, not
        // just names ending in TRIM.
        if (materialName.contains("TRIM")) {
            return true;
        }

        // Pottery sherds
        if (materialName.contains("POTTERY_SHERD") || materialName.contains("POTTERY_SHARD")) {
            // Both spellings are tested, so either naming of these items is rejected.
            return true;
        }

        // Music disc fragments
        if (materialName.contains("DISC_FRAGMENT")) {
            return true;
        }

        // Goat horns
        if (materialName.contains("GOAT_HORN")) {
            return true;
        }

        // False is reached only when the name missed the set and every pattern check.
        return false;
    }
    
    /**
     * Verifica si un material está en la blacklist (por nombre)
     */
    public static boolean isBlacklistedString(String materialString) {
        // Null or empty input is rejected before parsing, so split and valueOf never see it.
        if (materialString == null || materialString.isEmpty()) return true;
        
        // Only the text before the first colon is kept. For example, "IRON_INGOT:4-8" becomes
        // "IRON_INGOT", and an entry with no colon is used whole.
        String materialName = materialString.split(":")[0]; // Remover cantidad si existe
        
        try {
            // valueOf needs the exact constant name, so "iron_ingot" or a misspelled name throws
            // IllegalArgumentException and ends up blacklisted.
            Material material = Material.valueOf(materialName);
            return isBlacklisted(material);
        } catch (IllegalArgumentException e) {
            return true; // Material inválido se considera blacklisted
        }
    }
    
    /**
     * Filtra una lista de items removiendo los blacklisted
     */
    public static List<String> filterBlacklistedItems(List<String> items) {
        // A new list is built, so the caller's list is not modified and surviving entries keep
        // their order. The items list itself must be non-null, or the loop throws
        // NullPointerException.
        List<String> filtered = new ArrayList<>();
        
        for (String item : items) {
            // Kept entries are added unchanged, amount suffix included, and only the name part was
            // used for the decision.
            if (!isBlacklistedString(item)) {
                filtered.add(item);
            }
        }
        
        return filtered;
    }
    
    /**
     * Obtiene un item de respaldo seguro para una tier dada
     */
    public static String getSafeFallbackItem(String tier) {
        // toLowerCase makes the tier match case-insensitive, so "Rare" selects the rare case. A
        // null tier throws NullPointerException here.
        switch (tier.toLowerCase()) {
            case "easy":
                // Each fallback uses the same NAME:amount form that isBlacklistedString parses.
                // None of COAL, IRON_INGOT, GOLD_INGOT or DIAMOND is in the set or matches a
                // pattern, so all of them pass the filter.
                return "COAL:8-16";
            case "common":
                return "IRON_INGOT:4-8";
            case "rare":
                return "GOLD_INGOT:4-8";
            case "legendary":
                return "DIAMOND:2-4";
            default:
                // Any unrecognised tier gets the same entry as "easy".
                return "COAL:8-16";
        }
    }
}
