package com.dorvinor.plugin.listeners;

import com.dorvinor.DorviNorPlugin;
import com.dorvinor.plugin.managers.DataManager;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Blocks sleeping during an active event (optionally setting spawn instead) and tracks joins,
 * quits and deaths for player data and the boss bar.
 */
public class PlayerListener implements Listener {

    private final DorviNorPlugin plugin;

    public PlayerListener(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Initialize player data if not already done
        if (plugin.getDataManager() != null) {
            final UUID playerId = player.getUniqueId();
            // Loads or creates the player's records off the main thread.
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                plugin.getDataManager().getOrCreatePlayerSettings(playerId);
                plugin.getDataManager().getOrCreatePlayerStats(playerId);
            });
        }
        
        // Show boss bar if configured
        DataManager.PlayerSettings settings = plugin.getDataManager() != null ?
                plugin.getDataManager().getOrCreatePlayerSettings(player.getUniqueId()) : null;
        if (plugin.getEventManager().isEventActive() && 
            plugin.getEventManager().getEventBossBar() != null && 
            (settings == null || !settings.overlayMode.equals("always_off"))) {
            plugin.getEventManager().getEventBossBar().addPlayer(player);
        }
        
        // Add to scoreboard
        plugin.getScoreboardManager().addPlayerToScoreboard(player);
        
        plugin.getLogger().info("Player " + player.getName() + " joined during Divine Hordes session");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // Save player data before they leave with error handling (async to avoid blocking main thread)
        if (plugin.getDataManager() != null) {
            // Every quit saves all data, not only this player's, and failures are logged instead
            // of thrown.
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    plugin.getDataManager().saveAllData();
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to save player data for " + player.getName() + ": " + e.getMessage());
                }
            });
        }
        
        // Remove from boss bar
        if (plugin.getEventManager().getEventBossBar() != null) {
            // The player is removed whether or not an event is active.
            plugin.getEventManager().getEventBossBar().removePlayer(player);
        }
        
        plugin.getLogger().info("Player " + player.getName() + " left during Divine Hordes session");
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        
        // Track death during event
        if (plugin.getEventManager() != null && plugin.getEventManager().isEventActive() && plugin.getDataManager() != null) {
            plugin.getDataManager().recordPlayerDeath(player.getUniqueId());
            
            if (plugin.getConfigUtils().isDebugEnabled()) {
                plugin.getLogger().info("Player " + player.getName() + " died during Divine Horde event");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerBedEnter(PlayerBedEnterEvent event) {
        // Skip if the event was already cancelled by another plugin
        if (event.isCancelled()) {
            return;
        }
        
        Player player = event.getPlayer();
        Block bed = event.getBed();
        
        // Additional null safety checks
        if (player == null || bed == null) {
            return;
        }
        
        // Check configuration settings
        boolean sleepPreventionEnabled = plugin.getConfig().getBoolean("horde.sleep-prevention.enabled", true);
        boolean allowSpawnSetting = plugin.getConfig().getBoolean("horde.sleep-prevention.allow-spawn-setting", true);
        boolean ejectFromBed = plugin.getConfig().getBoolean("horde.sleep-prevention.eject-from-bed", true);
        boolean showNotifications = plugin.getConfig().getBoolean("horde.sleep-prevention.notification-messages", true);
        
        // Prevent sleeping during active Divine Horde event if enabled in config
        if (sleepPreventionEnabled && plugin.getEventManager() != null && plugin.getEventManager().isEventActive()) {
            // Cancelling comes first, so sleep stays blocked even if setting the spawn point below
            // throws.
            event.setCancelled(true);
            
            // Try to set the spawn point first
            if (allowSpawnSetting && isBed(bed.getType())) {
                try {
                    // Set the spawn location - this is the primary action
                    player.setRespawnLocation(bed.getLocation(), true);
                    
                    if (showNotifications) {
                        // Send a helpful message
                        player.sendMessage(ChatColor.YELLOW + "🛏️ Your spawn point has been set!");
                        player.sendMessage(ChatColor.RED + "⚡ You cannot sleep during a Divine Horde event!");
                        player.sendMessage(ChatColor.GOLD + "Complete the offering or wait for the event to end.");
                        
                        // Play a sound to indicate spawn point was set
                        try {
                            // Sound.valueOf throws if no constant has that name. The second name
                            // is tried next, and if that also fails no sound plays.
                            player.playSound(player.getLocation(), 
                                Sound.valueOf("BLOCK_NOTE_BLOCK_PLING"), 
                                0.5f, 1.0f);
                        } catch (Exception soundError) {
                            // Fall back to an alternative sound name
                            try {
                                player.playSound(player.getLocation(), 
                                    Sound.valueOf("ENTITY_EXPERIENCE_ORB_PICKUP"), 
                                    0.5f, 1.0f);
                            } catch (Exception oldVersionError) {
                                // If sound fails completely, just continue without it
                            }
                        }
                    }
                    
                    // Debug logging for bed functionality
                    if (plugin.getConfigUtils().isDebugEnabled() || 
                        plugin.getConfig().getBoolean("debug.sleep-prevention", false)) {
                        plugin.getLogger().info("Prevented " + player.getName() + 
                            " from sleeping during horde event, but set spawn point at " + bed.getLocation());
                    }
                    
                } catch (Exception locationError) {
                    // Fallback method for setting respawn location
                    try {
                        player.setBedSpawnLocation(bed.getLocation(), true);
                        
                        if (showNotifications) {
                            player.sendMessage(ChatColor.YELLOW + "🛏️ Your spawn point has been set!");
                        }
                    } catch (Exception fallbackError) {
                        // If even the fallback fails, log the error but don't crash
                        plugin.getLogger().warning("Error setting spawn point for " + player.getName() + 
                            ": " + fallbackError.getMessage());
                        
                        if (showNotifications) {
                            player.sendMessage(ChatColor.RED + "⚠️ Could not set spawn point, but sleeping is still blocked during the event.");
                        }
                    }
                }
            } else {
                // If spawn setting is disabled or it's not a bed, just show regular message
                if (showNotifications) {
                    player.sendMessage(ChatColor.RED + "⚡ You cannot sleep during a Divine Horde event!");
                    player.sendMessage(ChatColor.GOLD + "Complete the offering or wait for the event to end.");
                }
            }
            
            // Additional safety: if player somehow gets past the cancellation, eject them from the bed
            if (ejectFromBed) {
                // Runs one tick after the cancelled event has been processed. It only acts if the
                // player is somehow still asleep.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (player.isOnline() && player.isSleeping()) {
                            try {
                                // Force them to wake up
                                player.wakeup(false);
                            } catch (Exception wakeError) {
                                // If wakeup fails, try teleporting them slightly
                                try {
                                    // Moves the player one block straight up as a last resort.
                                    player.teleport(player.getLocation().add(0, 1, 0));
                                } catch (Exception tpError) {
                                    // Log if all methods fail, but don't crash
                                    plugin.getLogger().warning("Could not eject " + player.getName() + " from bed");
                                }
                            }
                        }
                    }
                }.runTaskLater(plugin, 1L);
            }
        }
        // When event is not active, the default Minecraft behavior applies
    }
    
    /**
     * Helper method to check if a material is a bed
     */
    private boolean isBed(Material material) {
        // Matching on the name covers every bed colour, such as RED_BED. BEDROCK is excluded
        // because its name also contains "BED".
        String materialName = material.name();
        return materialName.contains("BED") && !materialName.contains("BEDROCK");
    }
}
