/*
 * Supplies the fixed player-facing chat lines for horde events, offerings, the emergency override,
 * status readouts and command help. Every getter builds its text from a literal, splices in any
 * caller values, and passes the result through colorize, which turns ampersand codes into Bukkit
 * color codes. The class holds no fields, so instances are interchangeable and calls need no
 * particular order.
 */
package com.dorvinor.plugin.utils;

import org.bukkit.ChatColor;

public class MessageUtils {
    
    public MessageUtils() {
    }
    
    /**
     * There is nothing to reload because every message is a literal in this class, so changing any
     * text means editing the getters themselves.
     */
    public void reload() {
        // No-op
    }
    
    public String colorize(String message) {
        // Only an ampersand followed by a valid color or format character is translated, so "&cHi"
        // becomes red "Hi" while "R&D" stays as written.
        return ChatColor.translateAlternateColorCodes('&', message);
    }
    
    // Core event messages
    public String getEventStartMessage() {
        return colorize("&c🔥 THE DIVINE HORDE AWAKENS 🔥");
    }
    
    public String getEventEndSuccessMessage() {
        return colorize("&a✅ THE GOD IS APPEASED ✅");
    }
    
    public String getEventEndFailureMessage() {
        return colorize("&c💀 THE GOD'S WRATH SUBSIDES 💀");
    }
    
    // Offering messages
    public String getOfferingCompleteMessage() {
        return colorize("&aThe offering has been accepted!");
    }
    
    public String getOfferingChangedMessage(String newOffering) {
        // The new offering is inserted before colorizing, so any ampersand codes inside the
        // offering text are also turned into colors.
        return colorize("&eOffering changed! New requirement: &f" + newOffering);
    }
    
    public String getInsufficientXpMessage(int required) {
        return colorize("&cYou need " + required + " XP levels to change the offering.");
    }
    
    public String getMaxChangesReachedMessage() {
        return colorize("&cYou have reached the maximum number of offering changes.");
    }
    
    // Emergency override messages
    public String getNoEventActiveMessage() {
        return colorize("&eNo active horde event.");
    }
    
    public String getEventActiveMessage() {
        return colorize("&c🔥 DIVINE HORDE ACTIVE 🔥");
    }
    
    public String getEmergencyOverrideMessage() {
        return colorize("&aEvent forcefully ended. Cooldown applied.");
    }
    
    public String getOverrideCooldownMessage() {
        return colorize("&cOverride is on cooldown. Please wait.");
    }
    
    // General messages
    public String getNoPermissionMessage() {
        return colorize("&cYou don't have permission to use this command.");
    }
    
    public String getConfigReloadedMessage() {
        return colorize("&aDivine Hordes configuration reloaded successfully!");
    }
    
    public String getRewardReceivedMessage() {
        return colorize("&aYou have been rewarded for your offering!");
    }
    
    // Status messages
    public String getNavigationMessage(double distance, String direction) {
        // "%.1f" keeps one decimal and uses the default locale, so a distance of 12.34 shows as
        // "12.3m", or "12,3m" where commas separate decimals.
        return colorize("&eOffering Chest: &f" + String.format("%.1f", distance) + "m &7" + direction);
    }
    
    public String getTimeRemainingMessage(int minutes) {
        return colorize("&eTime remaining: &f" + minutes + " minutes");
    }
    
    public String getMobCountMessage(int count) {
        return colorize("&eMobs spawned: &f" + count);
    }
    
    // Additional message methods
    public String getOfferingRequirementMessage(String offering) {
        return colorize("&eRequired offering: &f" + offering);
    }
    
    public String getDistanceToChestMessage(double distance) {
        return colorize("&eDistance to offering chest: &f" + String.format("%.1f", distance) + " blocks");
    }
    
    public String getXpCostMessage(int cost) {
        return colorize("&eXP cost: &f" + cost + " levels");
    }
    
    public String getPlayerOnlyCommandMessage() {
        return colorize("&cThis command can only be used by players.");
    }
    
    public String getUnknownCommandMessage() {
        return colorize("&cUnknown command. Use /dh help for assistance.");
    }
    
    public String getHelpHeaderMessage() {
        return colorize("&6=== Divine Hordes Commands ===");
    }
    
    public String getCommandHelpMessage(String command, String description) {
        // The command shows in yellow and the description in white, and ampersand codes passed in
        // either argument are translated too.
        return colorize("&e" + command + " &f- " + description);
    }
}
