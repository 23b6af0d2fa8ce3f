package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages the Divine Horde event lifecycle, including timing, execution, and cleanup.
 * 
 * Key responsibilities:
 * - Schedule and trigger random events based on configured intervals
 * - Manage event state and duration tracking
 * - Coordinate all event components (horde, offering, navigation, scoreboard)
 * - Handle event completion (success/failure) and rewards
 * - Manage boss bar display and progress indication
 * - Send event warnings and notifications
 * - Implement emergency controls and auto-end conditions
 * - Track player participation for statistics
 * 
 * Event lifecycle:
 * 1. Wait period (random interval between configured min and max minutes)
 * 2. Countdown warnings to all players during the last 3 minutes
 * 3. Event starts: all systems activated, divine messages begin
 * 4. Event runs for up to the configured maximum duration with periodic messaging
 * 5. Event ends on completion, abandonment, or timeout
 * 6. Restart wait period and repeat
 * 
 * Thread safety:
 * - eventLock synchronizes all state modifications
 * - AtomicBoolean warning flags prevent duplicate messages
 * - BukkitRunnable tasks tracked for proper cleanup
 * 
 * Boss bar progress:
 * - Shows remaining time of the event
 * - Displays difficulty information when enabled
 */
public class EventManager {
    
    private final DorviNorPlugin plugin;
    private final Random random;
    
    // Event state
    private final Object eventLock = new Object();
    /**
     * These fields are volatile because getters and the monitoring task read them without holding
     * eventLock.
     */
    private volatile boolean eventActive;
    private volatile BossBar eventBossBar;
    private volatile long eventStartTime;
    private volatile int eventDurationMinutes;
    /**
     * Counted in minutes and decremented once per countdown run. scheduleNextEvent overwrites it
     * with a new random interval.
     */
    private volatile int timeUntilNextEvent;
    
    // Task tracking
    private final ConcurrentHashMap<String, BukkitTask> activeTasks;
    
    // Warning flags (thread-safe)
    private final AtomicBoolean warningAt25Sent;
    private final AtomicBoolean warningAt10Sent;
    private final AtomicBoolean warningAt5Sent;
    private final AtomicBoolean warningAt1Sent;
    
    /**
     * Construct EventManager and initialize event state.
     * 
     * Initializes:
     * - Event lock for thread-safe state changes
     * - Thread-safe flags for warning messages
     * - Random generator for event intervals
     * 
     * @param plugin Main plugin instance
     */
    public EventManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
        this.random = new Random();
        this.eventActive = false;
        this.activeTasks = new ConcurrentHashMap<>();
        
        // Initialize thread-safe flags
        this.warningAt25Sent = new AtomicBoolean(false);
        this.warningAt10Sent = new AtomicBoolean(false);
        this.warningAt5Sent = new AtomicBoolean(false);
        this.warningAt1Sent = new AtomicBoolean(false);
    }
    
    /**
     * Start the event scheduling cycle.
     * 
     * Should be called once during plugin startup to begin the event loop:
     * - Events automatically trigger at configured intervals
     * - Cycle continues until plugin shutdown
     * - First countdown begins immediately
     */
    public void startEventCycle() {
        // A second call restarts the countdown with a new interval, because scheduleNextEvent
        // cancels the previous one. It does nothing while an event is active.
        scheduleNextEvent();
    }
    
    /**
     * Schedule the next random event.
     * 
     * Called after:
     * - Plugin startup (first event)
     * - Each event end
     * 
     * Behavior:
     * 1. Selects random interval between configured min and max
     * 2. Starts countdown task with 1-minute granularity
     * 3. At 3 minutes or less remaining, broadcasts warning messages
     * 4. When countdown reaches zero, calls startEvent()
     * 5. Does nothing if event already active
     */
    private void scheduleNextEvent() {
        synchronized (eventLock) {
            if (eventActive) {
                return;
            }
            
            // Cancel any existing countdown task
            cancelTask("countdown");
            
            // Random time between configured min and max
            int minInterval = plugin.getConfig().getInt("events.interval.min", 5);
            int maxInterval = plugin.getConfig().getInt("events.interval.max", 35);
            // The bounds are inclusive. With the defaults, nextInt(35 - 5 + 1) yields 0..30, so
            // the result is 5..35 minutes. max must be at least min, or nextInt gets a bound of
            // zero or less and throws IllegalArgumentException.
            timeUntilNextEvent = random.nextInt(maxInterval - minInterval + 1) + minInterval;
            
            plugin.getLogger().info("Next Divine Horde event scheduled in " + timeUntilNextEvent + " minutes");
            
            // Start countdown
            BukkitTask countdownTask = new BukkitRunnable() {
                @Override
                public void run() {
                    synchronized (eventLock) {
                        // An event started another way, such as an admin calling startEvent, stops
                        // this countdown on its next run.
                        if (eventActive) {
                            cancel();
                            activeTasks.remove("countdown");
                            return;
                        }
                        
                        // The timer's first run comes one minute after scheduling. With 5
                        // scheduled, the warnings show 3, 2 and 1, and the event starts 5 minutes
                        // after scheduling.
                        timeUntilNextEvent--;
                        
                        if (timeUntilNextEvent <= 0) {
                            if (!eventActive) {
                                // startEvent takes eventLock again while this run already holds
                                // it. Java monitors are reentrant, so this does not block.
                                startEvent();
                            }
                            cancel();
                            activeTasks.remove("countdown");
                        } else if (timeUntilNextEvent <= 3) {
                            // Warning at 3 minutes or less
                            Bukkit.broadcastMessage(ChatColor.YELLOW + "\u26a0 Divine Horde event starting in " + 
                                    timeUntilNextEvent + " minute(s)!");
                        }
                    }
                }
            }.runTaskTimer(plugin, 1200L, 1200L); // Run every minute (20 ticks * 60)
            
            activeTasks.put("countdown", countdownTask);
        }
    }
    
    /**
     * Start a new Divine Horde event.
     * 
     * Sequence:
     * 1. Check if event already active (no duplicate events)
     * 2. Set eventActive to true and record start time
     * 3. Reset all warning flags
     * 4. Create and display boss bar to all online players
     * 5. Start HordeManager, OfferingManager, NavigationManager, ScoreboardManager
     * 6. Broadcast event start message to all players
     * 7. Record event participation for statistics
     * 8. Start DivineMessenger mid-event messaging and taunts
     * 9. Start event monitoring task for progress/timeout tracking
     * 
     * Overlay mode filtering:
     * - "always_off" players don't see boss bar
     * - All other players see boss bar
     */
    public void startEvent() {
        synchronized (eventLock) {
            if (eventActive) {
                return;
            }
            
            // Cancel any pending countdown
            cancelTask("countdown");
            
            eventActive = true;
            eventStartTime = System.currentTimeMillis();
            // The duration is read once per event, so a config change takes effect only at the
            // next start.
            eventDurationMinutes = plugin.getConfig().getInt("events.duration.max-minutes", 30);
            
            // Reset warning flags
            warningAt25Sent.set(false);
            warningAt10Sent.set(false);
            warningAt5Sent.set(false);
            warningAt1Sent.set(false);
            
            // Create boss bar
            createEventBossBar();
            
            // Add all online players to boss bar
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Check if player has overlay mode enabled
                DataManager.PlayerSettings settings = plugin.getDataManager().getOrCreatePlayerSettings(player.getUniqueId());
                if (!settings.overlayMode.equals("always_off")) {
                    eventBossBar.addPlayer(player);
                }
            }
            
            // Start all event components
            plugin.getHordeManager().startHorde();
            plugin.getOfferingManager().generateNewOffering();
            plugin.getNavigationManager().startNavigation();
            plugin.getScoreboardManager().startScoreboard();
            
            // Broadcast event start
            broadcastEventStart();
            
            // Record event participation for all online players
            if (plugin.getDataManager() != null) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    plugin.getDataManager().recordEventParticipation(player.getUniqueId());
                }
            }
            
            // Send divine start message
            if (plugin.getDivineMessenger() != null && plugin.getConfig().getBoolean("divine-messages.event-start-enabled", true)) {
                String currentOffering = plugin.getOfferingManager().getCurrentOffering();
                int quantity = plugin.getOfferingManager().getOfferingQuantity();
                plugin.getDivineMessenger().sendDivineMessage(
                        com.dorvinor.plugin.managers.DivineMessenger.MessageType.EVENT_START,
                        currentOffering, quantity);
            }
            
            // Start divine messenger systems
            if (plugin.getDivineMessenger() != null) {
                plugin.getDivineMessenger().startMidEventMessaging();
                plugin.getDivineMessenger().startPeriodicTaunts();
            }
            
            // Start event monitoring task
            startEventMonitoring();
            
            plugin.getLogger().info("Divine Horde event started! Duration: " + eventDurationMinutes + " minutes");
        }
    }
    
    /**
     * Create the boss bar displayed during events.
     * 
     * Boss bar properties:
     * - Title: "DIVINE HORDE ACTIVE" (optionally with difficulty info)
     * - Color: RED
     * - Style: SEGMENTED_20 (20 segments for precise progress)
     * - Progress: Updated each 20 ticks based on elapsed time
     * 
     * Difficulty information:
     * - If enabled in config and DifficultyManager available, shows current multiplier
     * - Format: "[Difficulty Level - 1.8x]"
     */
    private void createEventBossBar() {
        String title = "\ud83d\udd25 DIVINE HORDE ACTIVE \ud83d\udd25";
        
        // Add difficulty information to title if enabled
        if (plugin.getConfigUtils().shouldShowDifficultyInBossBar() && plugin.getDifficultyManager() != null) {
            String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
            double difficultyMultiplier = plugin.getDifficultyManager().getCurrentDifficultyMultiplier();
            // %.1f rounds half up, so a multiplier of 1.75 appears as "1.8x".
            title = String.format("\ud83d\udd25 DIVINE HORDE ACTIVE \ud83d\udd25 [%s - %.1fx]", 
                    difficultyLevel, difficultyMultiplier);
        }
        
        eventBossBar = Bukkit.createBossBar(
                ChatColor.RED + title,
                BarColor.RED,
                BarStyle.SEGMENTED_20
        );
    }
    
    /**
     * Start real-time event monitoring task.
     * 
     * Runs every second to:
     * 1. Check if event completed (offering fully deposited) -> endEvent(true)
     * 2. Check if event timed out (max duration reached) -> endEvent(false)
     * 3. Update boss bar progress based on elapsed time
     * 4. Update boss bar title with current difficulty (if enabled)
     * 5. Send warning messages at configured time intervals
     * 6. Check auto-end conditions (no players online)
     * 
     * Warning times:
     * - Configured warning time (default 25 minutes remaining)
     * - 10 minutes remaining
     * - 5 minutes remaining
     * - 1 minute remaining
     * 
     * Uses AtomicBoolean to ensure warnings sent exactly once.
     */
    private void startEventMonitoring() {
        // Cancelling first keeps at most one monitoring task tracked under this name.
        cancelTask("eventMonitoring");
        
        BukkitTask eventTask = new BukkitRunnable() {
            @Override
            public void run() {
                // This task does not take eventLock. It relies on eventActive, eventStartTime and
                // eventDurationMinutes being volatile, and on endEvent's own guard against a
                // second end.
                if (!eventActive) {
                    cancel();
                    activeTasks.remove("eventMonitoring");
                    return;
                }
                
                // Check if event is completed (100% offering filled)
                if (plugin.getOfferingManager().isOfferingComplete()) {
                    // Completion is checked before timeout, so an offering completed on the same
                    // run the time runs out counts as a success.
                    endEvent(true);
                    cancel();
                    activeTasks.remove("eventMonitoring");
                    return;
                }
                
                long elapsedTime = System.currentTimeMillis() - eventStartTime;
                long maxDuration = TimeUnit.MINUTES.toMillis(eventDurationMinutes);
                
                if (elapsedTime >= maxDuration) {
                    // Event failed (timeout)
                    endEvent(false);
                    cancel();
                    activeTasks.remove("eventMonitoring");
                    return;
                }
                
                // Update boss bar progress
                BossBar currentBossBar = eventBossBar;
                if (currentBossBar != null) {
                    // Remaining fraction of the event. For a 30-minute event with 12 minutes
                    // elapsed this is 1 - 720000/1800000 = 0.6. setProgress accepts only 0.0 to
                    // 1.0, so the value is clamped at 0.
                    double progress = 1.0 - ((double) elapsedTime / maxDuration);
                    currentBossBar.setProgress(Math.max(0, progress));
                }
                
                // Update boss bar title with difficulty information if enabled
                if (plugin.getConfigUtils().shouldShowDifficultyInBossBar()) {
                    updateBossBarWithDifficulty();
                }
                
                // Check for warning messages
                int remainingMinutes = (int) ((maxDuration - elapsedTime) / 60000);
                
                int warningTime = plugin.getConfig().getInt("events.duration.warning-at", 25);
                // The else-if chain sends at most one warning per run. compareAndSet makes each
                // warning fire once per event, because the flags are only reset in startEvent and
                // endEvent. When "warning-at" equals a fixed threshold, such as 10, the first
                // branch takes that boundary and the 10-minute message follows on the next run.
                // The message quotes warningTime, not remainingMinutes.
                if (remainingMinutes <= warningTime && warningAt25Sent.compareAndSet(false, true)) {
                    Bukkit.broadcastMessage(ChatColor.YELLOW + "\u26a0 Divine Horde event ending in " + 
                            warningTime + " minutes!");
                } else if (remainingMinutes <= 10 && warningAt10Sent.compareAndSet(false, true)) {
                    Bukkit.broadcastMessage(ChatColor.GOLD + "\u26a0 Divine Horde event ending in 10 minutes!");
                } else if (remainingMinutes <= 5 && warningAt5Sent.compareAndSet(false, true)) {
                    Bukkit.broadcastMessage(ChatColor.RED + "\u26a0 Divine Horde event ending in 5 minutes!");
                } else if (remainingMinutes <= 1 && warningAt1Sent.compareAndSet(false, true)) {
                    Bukkit.broadcastMessage(ChatColor.DARK_RED + "\u26a0 Divine Horde event ending in 1 minute!");
                }
                
                // Check auto-end conditions
                checkAutoEndConditions();
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run every second
        
        activeTasks.put("eventMonitoring", eventTask);
    }
    
    /**
     * Update boss bar title with current difficulty information.
     * 
     * Called periodically during event monitoring to show real-time
     * difficulty scaling (how much harder the event has gotten).
     * 
     * Format: "[Difficulty Level - 1.8x]"
     */
    private void updateBossBarWithDifficulty() {
        BossBar currentBossBar = eventBossBar;
        if (currentBossBar == null || plugin.getDifficultyManager() == null) {
            return;
        }
        
        String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
        double difficultyMultiplier = plugin.getDifficultyManager().getCurrentDifficultyMultiplier();
        
        String title = String.format("\ud83d\udd25 DIVINE HORDE ACTIVE \ud83d\udd25 [%s - %.1fx]", 
                difficultyLevel, difficultyMultiplier);
        currentBossBar.setTitle(ChatColor.RED + title);
    }
    
    /**
     * Check if auto-end conditions are met.
     * 
     * Auto-end trigger (configurable):
     * - No-players: No players online (server idle)
     */
    private void checkAutoEndConditions() {
        if (!plugin.getConfig().getBoolean("events.auto-end.enabled", true)) {
            return;
        }
        
        // Check if no players are online
        if (plugin.getConfig().getBoolean("events.auto-end.conditions.no-players-online", true)) {
            if (Bukkit.getOnlinePlayers().isEmpty()) {
                // With nobody online the event ends as a failure, and endEvent immediately starts
                // a new countdown.
                endEvent(false);
                return;
            }
        }
    }
    
    /**
     * End the current event.
     * 
     * @param successful true if offering completed before timeout, false if failed
     * 
     * Cleanup sequence:
     * 1. Set eventActive to false
     * 2. Reset all warning flags
     * 3. Stop DivineMessenger systems
     * 4. Stop all event components (horde, navigation, scoreboard)
     * 5. Remove and cleanup boss bar
     * 6. Cancel all monitoring tasks
     * 7. Send appropriate divine end message (success/failure) if enabled
     * 8. Broadcast end message to all players
     * 9. If successful: Give rewards and record completion statistics
     * 10. Schedule next event cycle
     * 
     * Successful completion: Divine approval message, success rewards, completion tracked
     * Failed completion: Divine failure message, no rewards
     */
    public void endEvent(boolean successful) {
        synchronized (eventLock) {
            // This guard makes endEvent a no-op after the first call. The monitoring task,
            // auto-end and admin commands can all try to end the same event.
            if (!eventActive) {
                return;
            }
            
            // This is cleared first so the next scheduleNextEvent passes its eventActive check,
            // and so running tasks stop on their next check.
            eventActive = false;
            
            // Reset warning flags
            warningAt25Sent.set(false);
            warningAt10Sent.set(false);
            warningAt5Sent.set(false);
            warningAt1Sent.set(false);
            
            // Stop divine messenger systems
            if (plugin.getDivineMessenger() != null) {
                plugin.getDivineMessenger().stopMidEventMessaging();
            }
            
            // Stop all components
            plugin.getHordeManager().stopHorde();
            plugin.getNavigationManager().stopNavigation();
            
            // Remove boss bar
            BossBar currentBossBar = eventBossBar;
            if (currentBossBar != null) {
                currentBossBar.removeAll();
                // Clearing the field makes getEventBossBar return null between events.
                eventBossBar = null;
            }
            
            // Cancel all event-related tasks
            cancelAllTasks();
            
            // Send divine end message
            if (plugin.getDivineMessenger() != null) {
                // The offering is read before giveRewards runs, so the end message names the
                // offering of the event that just ended.
                String currentOffering = plugin.getOfferingManager().getCurrentOffering();
                int quantity = plugin.getOfferingManager().getOfferingQuantity();
                
                if (successful && plugin.getConfig().getBoolean("divine-messages.success-enabled", true)) {
                    plugin.getDivineMessenger().sendDivineMessage(
                            com.dorvinor.plugin.managers.DivineMessenger.MessageType.SUCCESS,
                            currentOffering, quantity);
                } else if (!successful && plugin.getConfig().getBoolean("divine-messages.failure-enabled", true)) {
                    plugin.getDivineMessenger().sendDivineMessage(
                            com.dorvinor.plugin.managers.DivineMessenger.MessageType.FAILURE,
                            currentOffering, quantity);
                }
            }
            
            // Broadcast end message
            broadcastEventEnd(successful);
            
            // Handle rewards if successful
            if (successful) {
                plugin.getOfferingManager().giveRewards();
                
                // Record event completion for all online players
                if (plugin.getDataManager() != null) {
                    // Completion is recorded for players online at the end. These may differ from
                    // those recorded as participants at the start.
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        plugin.getDataManager().recordEventCompletion(player.getUniqueId());
                    }
                }
            }
            
            plugin.getLogger().info("Divine Horde event ended. Successful: " + successful);
        }
        
        // Schedule next event, unless the plugin is being disabled
        if (plugin.isEnabled()) {
            scheduleNextEvent();
        }
    }
    
    /**
     * Force end the current event (admin command).
     * 
     * Essentially calls endEvent(false) to trigger cleanup
     * and immediate next event scheduling.
     */
    public void forceEndEvent() {
        endEvent(false);
    }
    
    /**
     * Stop all events and cleanup (plugin disable).
     * 
     * Called during plugin shutdown:
     * 1. Cancel all pending countdown and monitoring tasks
     * 2. Force end active event if running
     * 
     * Thread safety: Uses eventLock for atomic cleanup
     */
    public void stopAllEvents() {
        synchronized (eventLock) {
            cancelAllTasks();
            if (eventActive) {
                endEvent(false);
            }
        }
    }
    
    /**
     * Cancel a specific tracked task.
     * 
     * @param taskName Name of task to cancel (e.g., "countdown", "eventMonitoring")
     */
    private void cancelTask(String taskName) {
        // The handle is removed before cancelling, so the map never keeps a cancelled task under
        // this name.
        BukkitTask task = activeTasks.remove(taskName);
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
    }
    
    /**
     * Cancel all active tasks.
     * Used during shutdown or when resetting for next event.
     */
    private void cancelAllTasks() {
        // Iterating a ConcurrentHashMap's values is weakly consistent and does not throw if
        // another thread changes the map.
        for (BukkitTask task : activeTasks.values()) {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
        activeTasks.clear();
    }
    
    /**
     * Broadcast event start announcement to all players.
     * 
     * Shows:
     * - Event title
     * - Required offering item
     * - Current difficulty information (if enabled)
     * - Hint to the status command
     */
    private void broadcastEventStart() {
        Bukkit.broadcastMessage("");
        Bukkit.broadcastMessage(ChatColor.DARK_RED + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        Bukkit.broadcastMessage(ChatColor.RED + "\ud83d\udd25 THE DIVINE HORDE AWAKENS \ud83d\udd25");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "The god demands an offering!");
        Bukkit.broadcastMessage(ChatColor.WHITE + "Required: " + plugin.getOfferingManager().getCurrentOffering());
        
        // Show difficulty info if enabled
        if (plugin.getDifficultyManager() != null && plugin.getConfigUtils().shouldAnnounceScalingChanges()) {
            String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
            Bukkit.broadcastMessage(ChatColor.GRAY + "Difficulty: " + difficultyLevel);
        }
        
        Bukkit.broadcastMessage(ChatColor.GRAY + "Use /dh status for more information");
        Bukkit.broadcastMessage(ChatColor.DARK_RED + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        Bukkit.broadcastMessage("");
    }
    
    /**
     * Broadcast event end announcement to all players.
     * 
     * @param successful true for victory message, false for defeat message
     *
     * Shows appropriate divine message (approval or wrath).
     */
    private void broadcastEventEnd(boolean successful) {
        if (successful) {
            Bukkit.broadcastMessage("");
            Bukkit.broadcastMessage(ChatColor.DARK_GREEN + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            Bukkit.broadcastMessage(ChatColor.GREEN + "\u2705 THE GOD IS APPEASED \u2705");
            Bukkit.broadcastMessage(ChatColor.YELLOW + "The offering has been accepted!");
            Bukkit.broadcastMessage(ChatColor.WHITE + "The horde retreats...");
            Bukkit.broadcastMessage(ChatColor.DARK_GREEN + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            Bukkit.broadcastMessage("");
        } else {
            Bukkit.broadcastMessage("");
            Bukkit.broadcastMessage(ChatColor.DARK_RED + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            Bukkit.broadcastMessage(ChatColor.RED + "\ud83d\udc80 THE GOD'S WRATH SUBSIDES \ud83d\udc80");
            Bukkit.broadcastMessage(ChatColor.YELLOW + "Time has run out...");
            Bukkit.broadcastMessage(ChatColor.WHITE + "The horde vanishes without reward");
            Bukkit.broadcastMessage(ChatColor.DARK_RED + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            Bukkit.broadcastMessage("");
        }
    }
    
    /**
     * Announce an emergency override to players in the same world
     * within the configured broadcast radius.
     *
     * @param player Player triggering the override
     */
    public void broadcastOverride(Player player) {
        int radius = plugin.getConfig().getInt("emergency.broadcast-radius", 50);
        
        // Send message to players within radius
        String message = ChatColor.YELLOW + player.getName() + " has triggered an emergency override!";
        
        for (Player nearbyPlayer : player.getWorld().getPlayers()) {
            // Only players in the triggering player's world are checked, since Location.distance
            // throws for locations in different worlds. The triggering player is at distance 0 and
            // also gets the message. Radius is in blocks, default 50.
            if (nearbyPlayer.getLocation().distance(player.getLocation()) <= radius) {
                nearbyPlayer.sendMessage(message);
            }
        }
    }
    
    /**
     * Check if override cooldown is active (prevent spam of emergency commands).
     * 
     * Not currently implemented - always returns false.
     *
     * @return false (override always available)
     */
    public boolean isOverrideCooldownActive() {
        return false;
    }
    
    /**
     * Check if an event is currently active.
     *
     * @return true if event active, false otherwise
     */
    public boolean isEventActive() {
        return eventActive;
    }
    
    /**
     * Get remaining time until event timeout.
     * 
     * Calculated from configured max duration and elapsed time.
     *
     * @return Minutes remaining, or 0 if no event active
     */
    public int getTimeRemaining() {
        if (!eventActive) {
            return 0;
        }
        
        long elapsedTime = System.currentTimeMillis() - eventStartTime;
        long maxDuration = TimeUnit.MINUTES.toMillis(eventDurationMinutes);
        long remainingTime = maxDuration - elapsedTime;
        
        // This truncates to whole minutes, so the last partial minute reports 0. For example, 90
        // seconds left gives 1.
        return (int) (remainingTime / 60000); // Convert to minutes
    }
    
    /**
     * Get time remaining until next event begins.
     *
     * @return Minutes left on the countdown to the next event
     */
    public int getTimeUntilNextEvent() {
        // This value is only counted down while a countdown task runs. During an event it holds
        // whatever the countdown last left.
        return timeUntilNextEvent;
    }
    
    /**
     * Admin command to immediately set time until next event.
     * 
     * Useful for testing or to accelerate/delay events.
     *
     * @param minutes Minutes until next event starts
     */
    public void setTimeUntilNextEvent(int minutes) {
        synchronized (eventLock) {
            // A running countdown decrements this value on its next run. Setting 1 or less starts
            // the event on that run. While an event is active, the value is replaced when the next
            // countdown is scheduled.
            this.timeUntilNextEvent = minutes;
            plugin.getLogger().info("Next event timer set to " + minutes + " minutes");
        }
    }
    
    /**
     * Get the current event's boss bar.
     *
     * @return BossBar instance or null if no event active
     */
    public BossBar getEventBossBar() {
        return eventBossBar;
    }
    
    /**
     * Get current event start time.
     *
     * @return System.currentTimeMillis() of event start, or 0
     */
    public long getEventStartTime() {
        // This is not reset in endEvent, so after an event it keeps that event's start time. It is
        // 0 only before the first event.
        return eventStartTime;
    }
}
