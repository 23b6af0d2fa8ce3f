/*
 * Drives a sidebar showing horde event status. startScoreboard builds a private scoreboard and
 * objective, then schedules updateScoreboard every second, which rebuilds all lines and moves each
 * online player on or off the sidebar by their overlay setting. stopScoreboard cancels the timer
 * and returns everyone to the server's main scoreboard, and addPlayerToScoreboard applies the
 * overlay setting to a single player. The task handle doubles as the running flag, so a start
 * after a stop builds a fresh scoreboard.
 */
package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;
import com.dorvinor.plugin.utils.VersionUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Manages the scoreboard display for horde events
 */
public class ScoreboardManager {
    
    private final DorviNorPlugin plugin;
    /**
     * Non-null only while the update timer runs; startScoreboard uses it as the already-running
     * check and stopScoreboard clears it.
     */
    private BukkitTask scoreboardTask;
    /**
     * Private scoreboard shared by every player showing the sidebar; kept after a stop and
     * replaced by the next start.
     */
    private Scoreboard scoreboard;
    private Objective objective;
    
    public ScoreboardManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Starts the scoreboard update task
     */
    public void startScoreboard() {
        if (scoreboardTask != null) {
            return; // Already running
        }
        
        // Create scoreboard
        org.bukkit.scoreboard.ScoreboardManager bukkitManager = Bukkit.getScoreboardManager();
        scoreboard = bukkitManager.getNewScoreboard();
        
        // Create objective with version-safe method
        objective = createVersionSafeObjective(scoreboard, "dorvinor", ChatColor.GOLD + "Divine Hordes");
        
        // Returning before scheduling leaves scoreboardTask null, so a later call tries again with
        // a new scoreboard.
        if (objective == null) {
            plugin.getLogger().warning("Failed to create scoreboard objective - scoreboard disabled");
            return;
        }
        
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        
        // Start update task
        scoreboardTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Runs on the server thread via the scheduler timer with no delay and a 20-tick
                // period, one second at the normal 20 ticks per second.
                updateScoreboard();
            }
        }.runTaskTimer(plugin, 0L, 20L); // Update every second
        
        // Show scoreboard to all players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Everyone gets the sidebar at once; the first timer run then takes it away from
            // players whose overlay setting says otherwise.
            player.setScoreboard(scoreboard);
        }
    }
    
    /**
     * Stops the scoreboard update task
     */
    public void stopScoreboard() {
        // Everyone online is moved to the main scoreboard, whether or not they were showing this
        // one. The scoreboard and objective are kept, but clearing the task makes the next start
        // build new ones.
        if (scoreboardTask != null) {
            scoreboardTask.cancel();
            scoreboardTask = null;
        }
        
        // Reset all players to main scoreboard
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }
    
    /**
     * Updates the scoreboard with current event status
     */
    private void updateScoreboard() {
        if (objective == null) return; // Safety check
        
        // Clear existing scores
        for (String entry : scoreboard.getEntries()) {
            // Entries embed live values such as the mob count, so a changed value becomes a new
            // entry; without clearing, old lines would stay on the sidebar beside the new ones.
            scoreboard.resetScores(entry);
        }
        
        // Update scoreboard visibility for each player based on their settings
        for (Player player : Bukkit.getOnlinePlayers()) {
            DataManager.PlayerSettings settings = plugin.getDataManager().getOrCreatePlayerSettings(player.getUniqueId());
            
            // Check if scoreboard should be shown
            boolean shouldShowScoreboard = false;
            // Any overlay mode other than the three handled leaves the flag false, hiding the
            // sidebar for that player.
            switch (settings.overlayMode) {
                case "always_on":
                    shouldShowScoreboard = true;
                    break;
                case "during_hordes":
                    shouldShowScoreboard = plugin.getEventManager().isEventActive();
                    break;
                case "always_off":
                    shouldShowScoreboard = false;
                    break;
            }
            
            // Scoreboards are swapped only when the current one differs, so players already in the
            // right state are left alone each second.
            if (shouldShowScoreboard && player.getScoreboard() != scoreboard) {
                player.setScoreboard(scoreboard);
            } else if (!shouldShowScoreboard && player.getScoreboard() == scoreboard) {
                player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            }
        }
        
        // Scores count down from 15 and the sidebar lists higher scores first, so lines appear in
        // the order they are written.
        int line = 15;
        
        if (plugin.getEventManager().isEventActive()) {
            // Event is active
            objective.getScore(ChatColor.YELLOW + "Status: " + ChatColor.RED + "ACTIVE").setScore(line--);
            // Blank spacer lines use different numbers of spaces because each entry string holds
            // only one score.
            objective.getScore("").setScore(line--);
            
            // Mob count
            int mobCount = plugin.getHordeManager().getActiveMobCount();
            objective.getScore(ChatColor.YELLOW + "Mobs: " + ChatColor.WHITE + mobCount).setScore(line--);
            
            // Time remaining
            int timeRemaining = plugin.getEventManager().getTimeRemaining();
            objective.getScore(ChatColor.YELLOW + "Time: " + ChatColor.WHITE + timeRemaining + "m").setScore(line--);
            
            // Difficulty level
            if (plugin.getConfigUtils().shouldShowDifficultyInScoreboard() && plugin.getDifficultyManager() != null) {
                String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
                objective.getScore(ChatColor.YELLOW + "Difficulty: " + ChatColor.WHITE + difficultyLevel).setScore(line--);
            }
            
            objective.getScore(" ").setScore(line--);
            
            // Current offering
            objective.getScore(ChatColor.YELLOW + "Required:").setScore(line--);
            String offering = plugin.getOfferingManager().getCurrentOffering();
            
            // Split long offering text across multiple lines (respect scoreboard width limits)
            if (offering.length() > 24) {
                // Split by comma for readability
                String[] parts = offering.split(", ");
                // Offerings over 24 characters are broken at each comma-space, one part per line;
                // a part longer than 24 is cut into its first 24 characters and the rest, so a
                // 40-character part gives lines of 24 and 16.
                for (String part : parts) {
                    // Handle very long parts that still exceed scoreboard width
                    if (part.length() <= 24) {
                        objective.getScore(ChatColor.WHITE + part).setScore(line--);
                    } else {
                        // Split very long parts at the width limit
                        objective.getScore(ChatColor.WHITE + part.substring(0, 24)).setScore(line--);
                        if (part.length() > 24) {
                            objective.getScore(ChatColor.WHITE + part.substring(24)).setScore(line--);
                        }
                    }
                }
            } else {
                objective.getScore(ChatColor.WHITE + offering).setScore(line--);
            }
            
            // Show difficulty multiplier in debug mode
            if (plugin.getConfigUtils().isDebugEnabled() && plugin.getDifficultyManager() != null) {
                // Debug mode adds a spacer and the overall multiplier with one decimal and an x,
                // such as 1.5x.
                objective.getScore("  ").setScore(line--);
                double multiplier = plugin.getDifficultyManager().getCurrentDifficultyMultiplier();
                objective.getScore(ChatColor.GRAY + "Mult: " + ChatColor.WHITE + 
                                 String.format("%.1fx", multiplier)).setScore(line--);
            }
            
        } else {
            // Event is inactive
            objective.getScore(ChatColor.YELLOW + "Status: " + ChatColor.GREEN + "INACTIVE").setScore(line--);
            objective.getScore("").setScore(line--);
            
            // Time until next event
            int timeUntilNext = plugin.getEventManager().getTimeUntilNextEvent();
            objective.getScore(ChatColor.YELLOW + "Next Event In:").setScore(line--);
            objective.getScore(ChatColor.WHITE + String.valueOf(timeUntilNext) + " minutes").setScore(line--);
            
            // Show difficulty level
            if (plugin.getConfigUtils().shouldShowDifficultyInScoreboard() && plugin.getDifficultyManager() != null) {
                objective.getScore(" ").setScore(line--);
                String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
                objective.getScore(ChatColor.YELLOW + "Difficulty: " + ChatColor.WHITE + difficultyLevel).setScore(line--);
            }
        }
    }
    
    /**
     * Adds a player to the scoreboard
     */
    public void addPlayerToScoreboard(Player player) {
        // Does nothing until startScoreboard has created a scoreboard. A missing data manager is
        // treated as always_on, and unknown modes fall to the default branch, which also shows the
        // sidebar.
        if (scoreboard != null) {
            // Check player's overlay preference
            DataManager.PlayerSettings settings = plugin.getDataManager() != null ?
                    plugin.getDataManager().getOrCreatePlayerSettings(player.getUniqueId()) : null;
            
            switch (settings != null ? settings.overlayMode : "always_on") {
                case "always_off":
                    player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                    break;
                case "during_hordes":
                    if (plugin.getEventManager().isEventActive()) {
                        player.setScoreboard(scoreboard);
                    } else {
                        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                    }
                    break;
                case "always_on":
                default:
                    player.setScoreboard(scoreboard);
                    break;
            }
        }
    }
    
    /**
     * Creates a scoreboard objective in a version-safe way
     */
    private Objective createVersionSafeObjective(Scoreboard scoreboard, String name, String displayName) {
        // Returns null only when both paths fail, which startScoreboard treats as disabling the
        // scoreboard.
        try {
            // Try modern API first (1.13+)
            if (VersionUtils.isVersionAtLeast(1, 13)) {
                // On 1.13 or newer the typed Criteria overload is used; catching LinkageError as
                // well as Exception covers a server where that class or method cannot be linked at
                // run time.
                return scoreboard.registerNewObjective(name, Criteria.DUMMY, displayName);
            }
        } catch (Exception | LinkageError e) {
            plugin.getLogger().fine("Modern scoreboard API not available, falling back to reflection");
        }
        
        // Fallback for older versions (pre-1.13)
        try {
            // Use reflection to call the old API method if available
            java.lang.reflect.Method method = scoreboard.getClass().getMethod("registerNewObjective", String.class, String.class, String.class);
            // Reached on older servers or when the modern call failed: the three-String overload
            // is looked up by reflection and called with the dummy criteria name; any lookup or
            // invocation failure lands in the catch below.
            return (Objective) method.invoke(scoreboard, name, "dummy", displayName);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to create scoreboard objective via reflection: " + e.getMessage());
            return null;
        }
    }
}
