/*
 * While an event is active, points each online player in the offering chest's world toward the
 * chest once per second. It sets their compass target and shows a line with horizontal distance,
 * compass direction and a height band. startNavigation schedules a 20-tick timer that cancels
 * itself once the event manager reports no active event. The public getters compute distances on
 * demand and return a placeholder value when the chest is unset or in another world.
 */
package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Player navigation and distance calculation manager
 */
public class NavigationManager {
    
    private final DorviNorPlugin plugin;
    private BukkitTask navigationTask;
    
    public NavigationManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Start navigation updates for all players
     */
    public void startNavigation() {
        // After the task cancels itself at the end of an event, this field stays non-null, so a
        // new start only works once stopNavigation has cleared it.
        if (navigationTask != null) {
            return; // Already running
        }
        
        navigationTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Checked before each update, including the first run, which has no delay.
                if (!plugin.getEventManager().isEventActive()) {
                    cancel();
                    return;
                }
                
                updatePlayerNavigation();
            }
        }.runTaskTimer(plugin, 0L, 20L); // Update every second
    }
    
    /**
     * Stop navigation updates
     */
    public void stopNavigation() {
        if (navigationTask != null) {
            navigationTask.cancel();
            navigationTask = null;
        }
    }
    
    /**
     * Update navigation for all players during event
     */
    private void updatePlayerNavigation() {
        // With no chest location the whole tick is skipped; players outside the chest's world keep
        // whatever compass target they had.
        Location chestLocation = plugin.getOfferingManager().getChestLocation();
        if (chestLocation == null) {
            return;
        }
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(chestLocation.getWorld())) {
                updatePlayerCompass(player, chestLocation);
                updatePlayerActionBar(player, chestLocation);
            }
        }
    }
    
    /**
     * Update player's compass to point to chest
     */
    private void updatePlayerCompass(Player player, Location chestLocation) {
        player.setCompassTarget(chestLocation);
    }
    
    /**
     * Update player's action bar with tactical navigation info
     */
    private void updatePlayerActionBar(Player player, Location chestLocation) {
        // Check if player has overlay enabled
        DataManager.PlayerSettings settings = plugin.getDataManager().getOrCreatePlayerSettings(player.getUniqueId());
        // "always_off" hides only the action bar line; the compass was already updated above.
        if (settings.overlayMode.equals("always_off")) {
            return;
        }
        
        Location playerLoc = player.getLocation();
        // Y is ignored: a chest 3 blocks east and 4 south reads "5.0m" whatever the height gap.
        double distance2D = Math.sqrt(
            Math.pow(chestLocation.getX() - playerLoc.getX(), 2) + 
            Math.pow(chestLocation.getZ() - playerLoc.getZ(), 2)
        );
        
        // Calculate height difference for tactical awareness
        double heightDiff = chestLocation.getY() - playerLoc.getY();
        
        // Get direction
        String direction = getDirectionToChest(player, chestLocation);
        
        // Create tactical HUD
        String heightIndicator = getHeightIndicator(heightDiff);
        
        String message = ChatColor.YELLOW + "Offering Chest: " + 
                        ChatColor.WHITE + String.format("%.1f", distance2D) + "m " +
                        ChatColor.GRAY + direction + " " + heightIndicator;
        
        // Send actionbar message using version-safe method
        sendVersionSafeActionBar(player, message);
    }
    
    /**
     * Version-safe action bar method
     */
    private void sendVersionSafeActionBar(Player player, String message) {
        try {
            // Try sendActionBar via reflection, as it may not exist on every server
            Method method = player.getClass().getMethod("sendActionBar", String.class);
            method.invoke(player, message);
        } catch (Exception e) {
            // Fall back to a subtitle
            try {
                player.sendTitle("", message, 5, 20, 5);
            } catch (Exception ex) {
                // Final fallback - plain chat message
                player.sendMessage(ChatColor.DARK_GRAY + "[Navigation] " + message);
            }
        }
    }
    
    /**
     * Get direction to chest as compass direction
     */
    private String getDirectionToChest(Player player, Location chestLocation) {
        Location playerLoc = player.getLocation();
        
        double deltaX = chestLocation.getX() - playerLoc.getX();
        double deltaZ = chestLocation.getZ() - playerLoc.getZ();
        
        // The angle is measured from +X toward +Z; adding 360 and taking the remainder maps
        // -180..180 into 0..360. Example: dx 0, dz 10 gives 90, "South"; dx -5, dz -5 gives -135,
        // then 225, "NW". A player exactly at the chest gets 0, "East".
        double angle = Math.atan2(deltaZ, deltaX) * 180.0 / Math.PI;
        angle = (angle + 360) % 360; // Normalize to 0-360
        
        if (angle >= 337.5 || angle < 22.5) return "→ East";
        if (angle >= 22.5 && angle < 67.5) return "↘ SE";
        if (angle >= 67.5 && angle < 112.5) return "↓ South";
        if (angle >= 112.5 && angle < 157.5) return "↙ SW";
        if (angle >= 157.5 && angle < 202.5) return "← West";
        if (angle >= 202.5 && angle < 247.5) return "↖ NW";
        if (angle >= 247.5 && angle < 292.5) return "↑ North";
        if (angle >= 292.5 && angle < 337.5) return "↗ NE";
        
        // The eight ranges cover 0 to 360, so this is reached only when the angle is NaN.
        return "?";
    }
    
    /**
     * Get tactical height indicator
     */
    private String getHeightIndicator(double heightDiff) {
        // Bands are tested from highest to lowest, so each branch covers the range below the one
        // before it. %.0f rounds, so 5.0 shows "⬆⬆ +5" and -0.6 shows "≈ -1".
        if (heightDiff > 10) {
            return ChatColor.GREEN + "⬆⬆⬆ +" + String.format("%.0f", heightDiff);
        } else if (heightDiff > 3) {
            return ChatColor.GREEN + "⬆⬆ +" + String.format("%.0f", heightDiff);
        } else if (heightDiff > 1) {
            return ChatColor.GREEN + "⬆ +" + String.format("%.0f", heightDiff);
        } else if (heightDiff > -1) {
            return ChatColor.YELLOW + "≈ " + String.format("%.0f", heightDiff);
        } else if (heightDiff > -3) {
            return ChatColor.RED + "⬇ " + String.format("%.0f", heightDiff);
        } else if (heightDiff > -10) {
            return ChatColor.RED + "⬇⬇ " + String.format("%.0f", heightDiff);
        } else {
            return ChatColor.DARK_RED + "⬇⬇⬇ " + String.format("%.0f", heightDiff);
        }
    }
    
    /**
     * Get actual 3D distance to chest
     */
    public double getDistanceToChest(Player player) {
        // -1 marks no chest or a different world, since a real distance is never negative.
        Location chestLocation = plugin.getOfferingManager().getChestLocation();
        if (chestLocation == null || !player.getWorld().equals(chestLocation.getWorld())) {
            return -1;
        }
        
        return player.getLocation().distance(chestLocation);
    }
    
    /**
     * Get horizontal distance to chest (ignoring Y-axis)
     */
    public double getLateralDistanceToChest(Player player) {
        // Uses the same horizontal formula as the action bar.
        Location chestLocation = plugin.getOfferingManager().getChestLocation();
        if (chestLocation == null || !player.getWorld().equals(chestLocation.getWorld())) {
            return -1;
        }
        
        Location playerLoc = player.getLocation();
        return Math.sqrt(
            Math.pow(chestLocation.getX() - playerLoc.getX(), 2) + 
            Math.pow(chestLocation.getZ() - playerLoc.getZ(), 2)
        );
    }
    
    /**
     * Get height difference to chest (positive = chest is above player)
     */
    public double getHeightDifferenceToChest(Player player) {
        // Returns 0 when unavailable, which is the same value as a chest level with the player.
        Location chestLocation = plugin.getOfferingManager().getChestLocation();
        if (chestLocation == null || !player.getWorld().equals(chestLocation.getWorld())) {
            return 0;
        }
        
        return chestLocation.getY() - player.getLocation().getY();
    }
}
