/*
 * Exposes plugin state to PlaceholderAPI: each request's name is lowercased and matched in one
 * switch. The matching case reads a live value from the plugin's event, offering, horde,
 * navigation, config, difficulty or divine messenger managers and turns it into text. Nothing is
 * cached, so every request reflects current values. Cases that need a player, the optional
 * difficulty manager or the messenger return fixed fallback text when those are null, and
 * unmatched names return null.
 */
package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Manages PlaceholderAPI integration
 */
public class PlaceholderManager extends PlaceholderExpansion {
    
    /**
     * Only state held; every case reaches its managers through this reference at request time, so
     * output changes as soon as they do.
     */
    private final DorviNorPlugin plugin;
    
    public PlaceholderManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * PlaceholderAPI builds placeholder names from this identifier, so the cases below are used as
     * %dorvinor_status%, %dorvinor_goal% and so on. Changing it renames every placeholder.
     */
    @Override
    public @NotNull String getIdentifier() {
        return "dorvinor";
    }
    
    @Override
    public @NotNull String getAuthor() {
        return "DorviNor Team";
    }
    
    @Override
    public @NotNull String getVersion() {
        return "2.1.0";
    }
    
    /**
     * PlaceholderAPI passes the text after the identifier as params, and player may be null when
     * no player is involved; cases that need one return a fixed fallback instead. Returning null
     * tells PlaceholderAPI the name is unknown.
     */
    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Lowercasing makes names case-insensitive, so %dorvinor_MobCount% resolves the same as
        // %dorvinor_mobcount%.
        switch (params.toLowerCase()) {
            case "status":
                return plugin.getEventManager().isEventActive() ? "ACTIVE" : "INACTIVE";
            
            case "goal":
                return plugin.getOfferingManager().getCurrentOffering();
            
            case "xpcost":
                // The cost is only computed for a real player; without one the placeholder reads
                // 0.
                return player != null ? 
                    String.valueOf(plugin.getOfferingManager().getXpCostForChange(player)) : 
                    "0";
            
            case "mobcount":
                return String.valueOf(plugin.getHordeManager().getActiveMobCount());
            
            case "chestdistance":
                // A negative distance from the navigation manager means none is known and is shown
                // as Unknown; otherwise one decimal is kept, so 12.345 becomes 12.3, with the
                // separator following the default locale.
                if (player == null) return "Unknown";
                double distance = plugin.getNavigationManager().getDistanceToChest(player);
                return distance >= 0 ? String.format("%.1f", distance) : "Unknown";
            
            case "timeleft":
                return String.valueOf(plugin.getEventManager().getTimeRemaining());
            
            case "timeuntilnext":
                return String.valueOf(plugin.getEventManager().getTimeUntilNextEvent());
            
            case "godmessage":
                return "The divine demands your offering!";
            
            case "participating":
                // The event is checked first, so no distance lookup happens outside an event; a
                // missing player and an inactive event both give false.
                if (player == null || !plugin.getEventManager().isEventActive()) return "false";
                // Player counts as participating if a distance to the chest is known
                return plugin.getNavigationManager().getDistanceToChest(player) >= 0 ? "true" : "false";
            
            // Coordinate placeholders
            case "chestx":
                // Block coordinates are the whole-number block the chest stands in; each axis
                // falls back to 0 when no chest location is set.
                Location chestLoc = plugin.getOfferingManager().getChestLocation();
                return chestLoc != null ? String.valueOf(chestLoc.getBlockX()) : "0";
            
            case "chesty":
                Location chestLocY = plugin.getOfferingManager().getChestLocation();
                return chestLocY != null ? String.valueOf(chestLocY.getBlockY()) : "0";
            
            case "chestz":
                Location chestLocZ = plugin.getOfferingManager().getChestLocation();
                return chestLocZ != null ? String.valueOf(chestLocZ.getBlockZ()) : "0";
            
            case "chestworld":
                Location chestLocWorld = plugin.getOfferingManager().getChestLocation();
                // Both the location and its world are checked before getName, falling back to the
                // literal world.
                return chestLocWorld != null && chestLocWorld.getWorld() != null ? 
                    chestLocWorld.getWorld().getName() : "world";
            
            // Event progress
            case "eventprogress":
                // Outside an event this is 0. During one it is the share of the maximum duration
                // still remaining, as a raw double: 30 left of 60 gives 50.0, so the value falls
                // as the event runs.
                if (!plugin.getEventManager().isEventActive()) return "0";
                int remaining = plugin.getEventManager().getTimeRemaining();
                int total = plugin.getConfigUtils().getMaxEventDuration();
                return String.valueOf((double) remaining / total * 100);
            
            // Configuration values
            case "maxmobs":
                return String.valueOf(plugin.getConfigUtils().getMaxMobCount());
            
            case "basemobs":
                return String.valueOf(plugin.getConfigUtils().getBaseMobCount());
            
            case "eventmininterval":
                return String.valueOf(plugin.getConfigUtils().getEventMinInterval());
            
            case "eventmaxinterval":
                return String.valueOf(plugin.getConfigUtils().getEventMaxInterval());
            
            case "eventmaxduration":
                return String.valueOf(plugin.getConfigUtils().getMaxEventDuration());
            
            case "healthmultiplier":
                // Multipliers are shown as whole percentages; the cast truncates, so 1.5 gives 150
                // and 1.257 gives 125.
                return String.valueOf((int)(plugin.getConfigUtils().getHealthMultiplier() * 100));
            
            case "damagemultiplier":
                return String.valueOf((int)(plugin.getConfigUtils().getDamageMultiplier() * 100));
            
            case "speedmultiplier":
                return String.valueOf((int)(plugin.getConfigUtils().getSpeedMultiplier() * 100));
            
            // Player-specific placeholders
            case "playercanchange":
                return player != null ? 
                    (plugin.getOfferingManager().canPlayerChangeOffering(player) ? "true" : "false") : 
                    "false";
            
            case "playerlevel":
                return player != null ? String.valueOf(player.getLevel()) : "0";
            
            // Difficulty placeholders
            case "difficulty":
                // The difficulty manager may be null, so each difficulty case returns a neutral
                // default such as 1.0 or Normal instead of calling it.
                return plugin.getDifficultyManager() != null ? 
                    String.format("%.1f", plugin.getDifficultyManager().getCurrentDifficultyMultiplier()) : 
                    "1.0";
            
            case "difficultylevel":
                return plugin.getDifficultyManager() != null ? 
                    plugin.getDifficultyManager().getDifficultyLevel() : 
                    "Normal";
            
            case "difficultyinfo":
                return plugin.getDifficultyManager() != null ? 
                    plugin.getDifficultyManager().getDifficultyInfo() : 
                    "Difficulty: 1.0x (Static)";
            
            // The keys "mob_quantity", "equipment", "experience" and "time" must match those the
            // difficulty manager puts in its components map.
            case "difficultyplayers":
                // Each component is formatted with one decimal, like the overall difficulty.
                return plugin.getDifficultyManager() != null ? 
                    String.format("%.1f", plugin.getDifficultyManager().getDifficultyComponents().get("mob_quantity")) : 
                    "1.0";
            
            case "difficultyequipment":
                return plugin.getDifficultyManager() != null ? 
                    String.format("%.1f", plugin.getDifficultyManager().getDifficultyComponents().get("equipment")) : 
                    "1.0";
            
            case "difficultyexperience":
                return plugin.getDifficultyManager() != null ? 
                    String.format("%.1f", plugin.getDifficultyManager().getDifficultyComponents().get("experience")) : 
                    "1.0";
            
            case "difficultytime":
                return plugin.getDifficultyManager() != null ? 
                    String.format("%.1f", plugin.getDifficultyManager().getDifficultyComponents().get("time")) : 
                    "1.0";
            
            // Adjusted values (difficulty-scaled)
            case "adjustedmobcount":
                // Without a difficulty manager the adjusted values fall back to unscaled ones: the
                // live horde mob count and the configured multipliers, here with one decimal
                // rather than as percentages.
                return plugin.getDifficultyManager() != null ? 
                    String.valueOf(plugin.getDifficultyManager().getDifficultyAdjustedMobCount()) : 
                    String.valueOf(plugin.getHordeManager().getActiveMobCount());
            
            case "adjustedhealthmultiplier":
                return plugin.getDifficultyManager() != null ? 
                    String.format("%.1f", plugin.getDifficultyManager().getDifficultyAdjustedHealthMultiplier()) : 
                    String.format("%.1f", plugin.getConfigUtils().getHealthMultiplier());
            
            case "adjusteddamagemultiplier":
                return plugin.getDifficultyManager() != null ? 
                    String.format("%.1f", plugin.getDifficultyManager().getDifficultyAdjustedDamageMultiplier()) : 
                    String.format("%.1f", plugin.getConfigUtils().getDamageMultiplier());
            
            case "adjustedspeedmultiplier":
                return plugin.getDifficultyManager() != null ? 
                    String.format("%.1f", plugin.getDifficultyManager().getDifficultyAdjustedSpeedMultiplier()) : 
                    String.format("%.1f", plugin.getConfigUtils().getSpeedMultiplier());
            
            // Divine Messenger placeholders
            case "divinemessages":
                // Enabled needs the messenger both to exist and to report itself enabled.
                return plugin.getDivineMessenger() != null && plugin.getDivineMessenger().isEnabled() ? 
                    "Enabled" : "Disabled";
            
            case "randomtaunt":
                // The taunt is requested afresh on each resolve, using the current offering and
                // its quantity.
                if (plugin.getDivineMessenger() != null && plugin.getDivineMessenger().isEnabled()) {
                    String currentOffering = plugin.getOfferingManager().getCurrentOffering();
                    int quantity = plugin.getOfferingManager().getOfferingQuantity();
                    return plugin.getDivineMessenger().getRandomTaunt(currentOffering, quantity);
                }
                return "The Divine One is silent...";
            
            case "divinetaunt":
                if (plugin.getDivineMessenger() != null && plugin.getDivineMessenger().isEnabled()) {
                    String currentOffering = plugin.getOfferingManager().getCurrentOffering();
                    int quantity = plugin.getOfferingManager().getOfferingQuantity();
                    // A periodic taunt is only produced while an event is active; an enabled
                    // messenger outside an event still gets the waiting text below.
                    if (plugin.getEventManager().isEventActive()) {
                        return plugin.getDivineMessenger().getFormattedMessage(
                            DivineMessenger.MessageType.PERIODIC_TAUNT, 
                            currentOffering, quantity);
                    }
                }
                return "The Divine One awaits...";
            
            case "divineprefix":
                // Read from the config on each request, with a built-in default when the key is
                // absent; the colour codes are returned as written.
                return plugin.getConfig().getString("divine-messages.prefix", "&5&l[The Divine One]&r&d ");
            
            default:
                return null; // Unknown placeholder
        }
    }
}
