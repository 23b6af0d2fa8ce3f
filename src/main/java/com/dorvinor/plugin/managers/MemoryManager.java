/*
 * Watches heap use and the sizes of other managers' collections on two repeating scheduler timers,
 * and trims their data on a schedule or on demand. startMonitoring schedules a check every 600
 * ticks and a cleanup every 6000 ticks (30 seconds and 5 minutes at 20 ticks per second); an
 * exception in either task is logged as a warning. Each check rebuilds memoryWarnings and records
 * counts in collectionSizes, and getMemoryStats copies both maps and the warnings out. The cleanup
 * helpers call the data, horde, bounty box and difficulty managers, skip any manager that is null,
 * and add up the counts they return.
 */
package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Advanced memory management system for Divine Hordes
 * Handles cleanup, monitoring, and optimization
 */
public class MemoryManager {
    
    private final DorviNorPlugin plugin;
    private BukkitTask monitoringTask;
    private BukkitTask cleanupTask;
    
    // Memory tracking
    private final Map<String, Integer> collectionSizes = new ConcurrentHashMap<>();
    /**
     * Only the "periodic" key is ever written, by performPeriodicCleanup; emergency cleanup and
     * clearAllCaches leave this map unchanged.
     */
    private final Map<String, Long> lastCleanupTimes = new ConcurrentHashMap<>();
    /**
     * A plain list that is emptied at the start of every check and by clearAllCaches, so it holds
     * only the warnings from the latest check.
     */
    private final List<String> memoryWarnings = new ArrayList<>();
    
    // Configuration
    private static final int MAX_PLAYER_DATA_ENTRIES = 500;
    /**
     * Not applied per player: checkCollectionSizes multiplies it by 50, so a "History" collection
     * warns only above 5000 entries.
     */
    private static final int MAX_HISTORY_ENTRIES_PER_PLAYER = 100;
    private static final int MAX_ACTIVE_MOBS = 200;
    private static final int MAX_BOUNTY_BOXES = 50;
    /**
     * 604,800,000 milliseconds, passed unchanged to the data manager's cleanupOldPlayerData as its
     * age limit.
     */
    private static final long PLAYER_DATA_RETENTION = 7 * 24 * 60 * 60 * 1000L; // 7 days
    
    public MemoryManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Start memory monitoring and cleanup tasks
     */
    public void startMonitoring() {
        // Cancelling any earlier tasks first means a second call replaces the timers instead of
        // running two copies of each.
        if (monitoringTask != null) {
            monitoringTask.cancel();
        }
        
        if (cleanupTask != null) {
            cleanupTask.cancel();
        }
        
        // Memory monitoring every 30 seconds
        monitoringTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The first run comes after one full period, so no check happens during the first
                // 30 seconds.
                try {
                    performMemoryCheck();
                } catch (Exception e) {
                    plugin.getLogger().warning("Error during memory monitoring: " + e.getMessage());
                }
            }
        }.runTaskTimer(plugin, 600L, 600L); // Every 30 seconds
        
        // Cleanup every 5 minutes
        cleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    performPeriodicCleanup();
                } catch (Exception e) {
                    plugin.getLogger().warning("Error during periodic cleanup: " + e.getMessage());
                }
            }
        }.runTaskTimer(plugin, 6000L, 6000L); // Every 5 minutes
        
        plugin.getLogger().info("Memory monitoring and cleanup started");
    }
    
    /**
     * Stop memory monitoring tasks
     */
    public void stopMonitoring() {
        // Clearing the fields lets a later startMonitoring see that nothing is running.
        if (monitoringTask != null) {
            monitoringTask.cancel();
            monitoringTask = null;
        }
        
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
        
        plugin.getLogger().info("Memory monitoring stopped");
    }
    
    /**
     * Perform comprehensive memory check
     */
    private void performMemoryCheck() {
        // Cleared before any test so that warnings from an earlier run are not reported again.
        memoryWarnings.clear();
        
        // Check JVM memory usage
        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
        
        long usedMemory = heapUsage.getUsed();
        long maxMemory = heapUsage.getMax();
        // Example: 3.1 GB used of a 4 GB max gives 77.5, which gives the WARNING line; exactly
        // 75.0 gives no warning. If the heap maximum is undefined, MemoryUsage reports -1, so the
        // percentage is negative and neither warning fires.
        double memoryPercentage = (double) usedMemory / maxMemory * 100;
        
        // Memory usage warnings
        if (memoryPercentage > 90) {
            addWarning("CRITICAL: JVM memory usage at " + String.format("%.1f%%", memoryPercentage));
        } else if (memoryPercentage > 75) {
            addWarning("WARNING: JVM memory usage at " + String.format("%.1f%%", memoryPercentage));
        }
        
        // Check collection sizes
        checkCollectionSizes();
        
        // Check entity counts
        checkEntityCounts();
        
        // Log warnings if any
        if (!memoryWarnings.isEmpty()) {
            plugin.getLogger().warning("=== MEMORY WARNINGS ===");
            for (String warning : memoryWarnings) {
                plugin.getLogger().warning(warning);
            }
            plugin.getLogger().warning("Consider running /dh cleanup or /dh memory clear");
        }
        
        // Update tracking
        updateCollectionSizes();
    }
    
    /**
     * Check collection sizes and add warnings
     */
    private void checkCollectionSizes() {
        // Check HordeManager collections
        if (plugin.getHordeManager() != null) {
            // Stored under "activeMobs"; checkEntityCounts stores the same count again under
            // "divineHordeMobs", with a lower limit of 100.
            int activeMobs = plugin.getHordeManager().getActiveMobCount();
            collectionSizes.put("activeMobs", activeMobs);
            
            if (activeMobs > MAX_ACTIVE_MOBS) {
                addWarning("Too many active mobs: " + activeMobs + " (max: " + MAX_ACTIVE_MOBS + ")");
            }
        }
        
        // Check BountyBoxManager collections
        if (plugin.getBountyBoxManager() != null) {
            int bountyBoxes = plugin.getBountyBoxManager().getActiveBountyBoxCount();
            collectionSizes.put("bountyBoxes", bountyBoxes);
            
            if (bountyBoxes > MAX_BOUNTY_BOXES) {
                addWarning("Too many bounty boxes: " + bountyBoxes + " (max: " + MAX_BOUNTY_BOXES + ")");
            }
        }
        
        // Check DataManager collections
        if (plugin.getDataManager() != null) {
            // putAll overwrites keys with the same name, so the data manager's own names can
            // replace earlier entries.
            Map<String, Integer> dataSizes = plugin.getDataManager().getCollectionSizes();
            collectionSizes.putAll(dataSizes);
            
            // Check specific data collection sizes
            for (Map.Entry<String, Integer> entry : dataSizes.entrySet()) {
                String collection = entry.getKey();
                int size = entry.getValue();
                
                // Names are matched by substring, so every collection whose name contains
                // "playerSettings" or "History" is tested against the limit.
                if (collection.contains("playerSettings") && size > MAX_PLAYER_DATA_ENTRIES) {
                    addWarning("Player settings collection too large: " + size + " (max: " + MAX_PLAYER_DATA_ENTRIES + ")");
                }
                
                if (collection.contains("History") && size > MAX_HISTORY_ENTRIES_PER_PLAYER * 50) {
                    addWarning("History collection too large: " + collection + " = " + size);
                }
            }
        }
    }
    
    /**
     * Check entity counts for memory issues
     */
    private void checkEntityCounts() {
        try {
            int totalEntities = 0;
            int divineHordeMobs = 0;
            int persistentMobs = 0; // Track persistent mobs for leak detection
            
            // Check tracked Divine Horde mobs first (faster)
            if (plugin.getHordeManager() != null) {
                // This warns above 100, while checkCollectionSizes warns on the same count only
                // above 200, so 150 mobs yields this warning alone.
                divineHordeMobs = plugin.getHordeManager().getActiveMobCount();
                collectionSizes.put("divineHordeMobs", divineHordeMobs);
                
                if (divineHordeMobs > 100) {
                    addWarning("Too many Divine Horde mobs: " + divineHordeMobs);
                }
            }
            
            // Only do expensive entity scanning every 5 minutes during monitoring
            boolean needsFullCheck = (System.currentTimeMillis() % 300000) < 30000; // Every 5 min, 30s window
            
            // Scans only while the wall clock is within the first 30 seconds of a 5-minute slot:
            // 15000 ms into a slot scans, 45000 ms skips. With checks 30 seconds apart, usually
            // one check falls in the window. When skipped, "totalEntities" and "persistentMobs"
            // keep their previous values.
            if (needsFullCheck) {
                for (World world : Bukkit.getWorlds()) {
                    List<Entity> entities = world.getEntities();
                    totalEntities += entities.size();
                    
                    // Count persistent mobs (potential leaks)
                    for (Entity entity : entities) {
                        if (entity instanceof Mob) {
                            Mob mob = (Mob) entity;
                            // Counts only mobs that are persistent and also not removed when
                            // players move away.
                            if (mob.isPersistent() && !mob.getRemoveWhenFarAway()) {
                                persistentMobs++;
                            }
                        }
                    }
                }
                
                collectionSizes.put("totalEntities", totalEntities);
                collectionSizes.put("persistentMobs", persistentMobs);
                
                // Performance warnings
                if (totalEntities > 2000) {
                    addWarning("High entity count: " + totalEntities + " total entities");
                }
                
                if (persistentMobs > 200) {
                    addWarning("High persistent mob count: " + persistentMobs);
                }
            }
            
        } catch (Exception e) {
            // Any failure is logged only at fine level, so the check ends quietly and keeps
            // earlier stored counts.
            plugin.getLogger().fine("Entity count check skipped due to: " + e.getMessage());
        }
    }
    
    /**
     * Perform periodic cleanup
     */
    private void performPeriodicCleanup() {
        plugin.getLogger().info("Performing periodic memory cleanup...");
        
        // Counts returned by the four helpers are added up; the last-cleanup time below is stored
        // even when nothing was removed.
        int cleanedItems = 0;
        
        // Cleanup old player data
        cleanedItems += cleanupPlayerData();
        
        // Cleanup dead/invalid entities
        cleanedItems += cleanupDeadEntities();
        
        // Cleanup invalid bounty boxes
        cleanedItems += cleanupInvalidBountyBoxes();
        
        // Cleanup difficulty manager cache
        cleanedItems += cleanupDifficultyCache();
        
        lastCleanupTimes.put("periodic", System.currentTimeMillis());
        
        // The completion line is logged only when some items were removed, but the start line
        // above is logged on every run.
        if (cleanedItems > 0) {
            plugin.getLogger().info("Periodic cleanup completed - removed " + cleanedItems + " items");
        }
    }
    
    /**
     * Cleanup old player data
     */
    private int cleanupPlayerData() {
        if (plugin.getDataManager() == null) return 0;
        
        return plugin.getDataManager().cleanupOldPlayerData(PLAYER_DATA_RETENTION);
    }
    
    /**
     * Cleanup dead/invalid entities
     */
    private int cleanupDeadEntities() {
        int cleaned = 0;
        
        // Cleanup HordeManager tracking
        if (plugin.getHordeManager() != null) {
            // The number removed is the drop in getActiveMobCount across the call, not a value
            // returned by the horde manager. This runs emergencyCleanupAllDivineHordeMobs on every
            // periodic cleanup.
            int beforeCount = plugin.getHordeManager().getActiveMobCount();
            plugin.getHordeManager().emergencyCleanupAllDivineHordeMobs();
            int afterCount = plugin.getHordeManager().getActiveMobCount();
            cleaned += beforeCount - afterCount;
        }
        
        return cleaned;
    }
    
    /**
     * Cleanup invalid bounty boxes
     */
    private int cleanupInvalidBountyBoxes() {
        if (plugin.getBountyBoxManager() == null) return 0;
        
        return plugin.getBountyBoxManager().cleanupInvalidBountyBoxes();
    }
    
    /**
     * Cleanup difficulty manager cache
     */
    private int cleanupDifficultyCache() {
        if (plugin.getDifficultyManager() == null) return 0;
        
        return plugin.getDifficultyManager().clearOldCacheEntries();
    }
    
    /**
     * Perform emergency cleanup and force garbage collection
     */
    public int performEmergencyCleanup() {
        // Runs the same four helpers as the periodic cleanup, but does not update
        // lastCleanupTimes. System.gc only requests a collection and does not add to the returned
        // count.
        plugin.getLogger().warning("Performing EMERGENCY memory cleanup...");
        
        int totalCleaned = 0;
        
        totalCleaned += cleanupPlayerData();
        totalCleaned += cleanupDeadEntities();
        totalCleaned += cleanupInvalidBountyBoxes();
        totalCleaned += cleanupDifficultyCache();
        
        // Force garbage collection
        System.gc();
        
        plugin.getLogger().warning("Emergency cleanup completed - removed " + totalCleaned + " items");
        
        return totalCleaned;
    }
    
    /**
     * Get memory statistics
     */
    public Map<String, Object> getMemoryStats() {
        // New maps and a new list are built, so later checks do not change a returned snapshot.
        // heapPercentage uses the same formula as the check, including the negative result when
        // the maximum is undefined.
        Map<String, Object> stats = new HashMap<>();
        
        // JVM memory
        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
        
        stats.put("heapUsed", heapUsage.getUsed());
        stats.put("heapMax", heapUsage.getMax());
        stats.put("heapPercentage", (double) heapUsage.getUsed() / heapUsage.getMax() * 100);
        
        // Collection sizes
        stats.put("collections", new HashMap<>(collectionSizes));
        
        // Last cleanup times
        stats.put("lastCleanup", new HashMap<>(lastCleanupTimes));
        
        // Current warnings
        stats.put("warnings", new ArrayList<>(memoryWarnings));
        
        return stats;
    }
    
    /**
     * Clear all caches and temporary data
     */
    public int clearAllCaches() {
        // The sum of the counts reported by three managers' clear methods. Tracked sizes and
        // warnings are also emptied, so getMemoryStats shows none until the next check;
        // lastCleanupTimes is kept.
        int cleared = 0;
        
        // Clear DataManager caches
        if (plugin.getDataManager() != null) {
            cleared += plugin.getDataManager().clearAllCaches();
        }
        
        // Clear DifficultyManager cache
        if (plugin.getDifficultyManager() != null) {
            cleared += plugin.getDifficultyManager().clearCache();
        }
        
        // Clear BountyBoxManager cache
        if (plugin.getBountyBoxManager() != null) {
            cleared += plugin.getBountyBoxManager().clearCache();
        }
        
        // Clear internal tracking
        collectionSizes.clear();
        memoryWarnings.clear();
        
        return cleared;
    }
    
    /**
     * Add memory warning
     */
    private void addWarning(String warning) {
        memoryWarnings.add(warning);
    }
    
    /**
     * Update collection size tracking
     */
    private void updateCollectionSizes() {
        // Epoch seconds are cast to int and stored in the same map as collection counts, so
        // "lastUpdate" appears among the "collections" entries of getMemoryStats.
        if (plugin.isEnabled()) {
            collectionSizes.put("lastUpdate", (int) (System.currentTimeMillis() / 1000));
        }
    }
}
