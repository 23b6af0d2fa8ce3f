package com.dorvinor.plugin.utils;

import com.dorvinor.DorviNorPlugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed getters over the plugin's YAML config. Each call reads the current FileConfiguration, and
 * the literal in each call is what comes back when the key is absent. Nothing here checks ranges
 * or min/max ordering, so callers get whatever the file holds.
 */
public class ConfigUtils {
    
    private final DorviNorPlugin plugin;
    /**
     * Not final because reload() swaps in the instance produced by reloadConfig().
     */
    private FileConfiguration config;
    
    public ConfigUtils(DorviNorPlugin plugin) {
        this.plugin = plugin;
        // Captures the config the plugin holds at construction; it stays in use until reload()
        // replaces it.
        this.config = plugin.getConfig();
    }
    
    public void reload() {
        // reloadConfig() re-reads the file into a new configuration object. Without the re-fetch
        // on the next line, every getter would keep reading the pre-reload values.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }
    
    // Event settings
    public int getEventMinInterval() {
        // Nothing here enforces min <= max; with the defaults the range is 5 to 35.
        return config.getInt("events.interval.min", 5);
    }
    
    public int getEventMaxInterval() {
        return config.getInt("events.interval.max", 35);
    }
    
    public int getMaxEventDuration() {
        return config.getInt("events.duration.max-minutes", 30);
    }
    
    public int getWarningTime() {
        // With the defaults this is 25 against a maximum duration of 30. The two keys are read
        // independently, so a warning value above the maximum is passed through as is.
        return config.getInt("events.duration.warning-at", 25);
    }
    
    public boolean isAutoEndEnabled() {
        return config.getBoolean("events.auto-end.enabled", true);
    }
    
    // Horde spawning
    public int getBaseMobCount() {
        return config.getInt("horde.spawning.base-mob-count", 30);
    }
    
    public int getMaxMobCount() {
        return config.getInt("horde.spawning.max-mob-count", 50);
    }
    
    public int getPerPlayerScaling() {
        return config.getInt("horde.spawning.per-player-scaling", 5);
    }
    
    public int getSpawnRadius() {
        // Shared by spawn placement; only the value is supplied here.
        return config.getInt("horde.spawning.spawn-radius", 30);
    }
    
    // Mob enhancements
    public double getHealthMultiplier() {
        return config.getDouble("horde.enhancements.health-multiplier", 1.5);
    }
    
    public double getDamageMultiplier() {
        return config.getDouble("horde.enhancements.damage-multiplier", 1.3);
    }
    
    public double getSpeedMultiplier() {
        return config.getDouble("horde.enhancements.speed-multiplier", 1.2);
    }
    
    public double getEquipmentChance() {
        return config.getDouble("horde.enhancements.equipment-chance", 0.7);
    }
    
    public boolean arePotionEffectsEnabled() {
        return config.getBoolean("horde.enhancements.potion-effects", true);
    }
    
    // XP offering
    public int getBaseXpCost() {
        return config.getInt("offerings.xp-cost.base-cost", 10);
    }
    
    public double getXpMultiplier() {
        return config.getDouble("offerings.xp-cost.multiplier", 1.75);
    }
    
    public int getMaxChanges() {
        return config.getInt("offerings.xp-cost.max-changes", 3);
    }
    
    // Emergency override
    public int getEmergencyCooldown() {
        return config.getInt("emergency.cooldown-seconds", 300);
    }
    
    public int getBroadcastRadius() {
        return config.getInt("emergency.broadcast-radius", 50);
    }
    
    public boolean isConfirmationRequired() {
        return config.getBoolean("emergency.confirmation-required", true);
    }
    
    // GUI settings
    public boolean isGuiEnabled() {
        return config.getBoolean("gui.enabled", true);
    }
    
    public int getGuiUpdateInterval() {
        return config.getInt("gui.update-interval", 20);
    }
    
    public String getGuiTitle() {
        // Returned with raw '&' codes, which are not translated here; MessageUtils.colorize turns
        // them into colors.
        return config.getString("gui.title", "&6Divine Hordes");
    }
    
    // Placeholder settings
    public int getPlaceholderUpdateInterval() {
        return config.getInt("placeholders.update-interval", 20);
    }
    
    // Performance settings
    public boolean isAsyncOperationsEnabled() {
        return config.getBoolean("performance.async-operations", true);
    }
    
    public boolean isChunkLoadingEnabled() {
        return config.getBoolean("performance.chunk-loading", true);
    }
    
    public boolean isMemoryOptimizationEnabled() {
        return config.getBoolean("performance.memory-optimization", true);
    }
    
    public boolean isTpsMonitoringEnabled() {
        // Reads "performance.tps-monitoring". This is a separate key from
        // "performance.monitoring.tps-monitoring" read by isPerformanceTpsMonitoringEnabled, so
        // the two flags can disagree.
        return config.getBoolean("performance.tps-monitoring", true);
    }
    
    public int getMaxEntities() {
        return config.getInt("performance.max-entities", 100);
    }
    
    // Integration settings
    public boolean isWorldGuardEnabled() {
        return config.getBoolean("integrations.worldguard.enabled", true);
    }
    
    public boolean shouldRespectRegions() {
        return config.getBoolean("integrations.worldguard.respect-regions", true);
    }
    
    public boolean isCitizensEnabled() {
        return config.getBoolean("integrations.citizens.enabled", true);
    }
    
    public boolean isGodNpcEnabled() {
        return config.getBoolean("integrations.citizens.god-npc", true);
    }
    
    // Debug settings
    public boolean isDebugEnabled() {
        return config.getBoolean("debug.enabled", false);
    }
    
    public String getLogLevel() {
        return config.getString("debug.log-level", "INFO");
    }
    
    public boolean arePerformanceMetricsEnabled() {
        return config.getBoolean("debug.performance-metrics", false);
    }
    
    // Dynamic difficulty scaling settings
    public boolean isDynamicDifficultyEnabled() {
        return config.getBoolean("difficulty.enabled", true);
    }
    
    public double getBaseDifficultyMultiplier() {
        // With the defaults the base value of 1.0 sits between the min of 0.5 and the max of 3.0.
        // Nothing here clamps a configured base into that range.
        return config.getDouble("difficulty.base-multiplier", 1.0);
    }
    
    public double getMinDifficultyMultiplier() {
        return config.getDouble("difficulty.min-multiplier", 0.5);
    }
    
    public double getMaxDifficultyMultiplier() {
        return config.getDouble("difficulty.max-multiplier", 3.0);
    }
    
    public int getDifficultyUpdateInterval() {
        return config.getInt("difficulty.update-interval-seconds", 30);
    }
    
    public int getBasePlayerCount() {
        return config.getInt("difficulty.player-scaling.base-players", 3);
    }
    
    public double getPlayerCountScaling() {
        return config.getDouble("difficulty.player-scaling.scaling-per-player", 0.15);
    }
    
    /**
     * The four weight defaults (player 0.3, equipment 0.25, experience 0.2, time 0.25) sum to 1.0.
     * Changing one without the others breaks that total.
     */
    public double getPlayerCountWeight() {
        return config.getDouble("difficulty.player-scaling.weight", 0.3);
    }
    
    public double getBaseEquipmentScore() {
        return config.getDouble("difficulty.equipment-scaling.base-score", 20.0);
    }
    
    public double getEquipmentScaling() {
        return config.getDouble("difficulty.equipment-scaling.scaling-per-point", 0.02);
    }
    
    public double getEquipmentWeight() {
        return config.getDouble("difficulty.equipment-scaling.weight", 0.25);
    }
    
    public double getEnchantmentScoreBonus() {
        return config.getDouble("difficulty.equipment-scaling.enchantment-bonus", 1.5);
    }
    
    public double getBaseExperienceLevel() {
        return config.getDouble("difficulty.experience-scaling.base-level", 20.0);
    }
    
    public double getExperienceScaling() {
        return config.getDouble("difficulty.experience-scaling.scaling-per-level", 0.01);
    }
    
    public double getExperienceWeight() {
        return config.getDouble("difficulty.experience-scaling.weight", 0.2);
    }
    
    public double getTimeScaling() {
        return config.getDouble("difficulty.time-scaling.scaling-per-minute", 0.05);
    }
    
    public double getMaxTimeMultiplier() {
        return config.getDouble("difficulty.time-scaling.max-multiplier", 2.0);
    }
    
    public double getTimeWeight() {
        return config.getDouble("difficulty.time-scaling.weight", 0.25);
    }
    
    public double getDifficultyHealthImpact() {
        return config.getDouble("difficulty.impact.health-per-difficulty", 0.3);
    }
    
    public double getDifficultyDamageImpact() {
        return config.getDouble("difficulty.impact.damage-per-difficulty", 0.2);
    }
    
    public double getDifficultySpeedImpact() {
        return config.getDouble("difficulty.impact.speed-per-difficulty", 0.1);
    }
    
    public double getDifficultySpawnIntervalReduction() {
        return config.getDouble("difficulty.impact.spawn-interval-reduction", 0.3);
    }
    
    public long getBaseSpawnInterval() {
        // Ticks, per the key name: 100 ticks is 5 seconds at the standard 20 ticks per second.
        return config.getLong("difficulty.spawning.base-interval-ticks", 100);
    }
    
    public long getMinSpawnInterval() {
        // 20 ticks is 1 second. Nothing here keeps this below the base interval.
        return config.getLong("difficulty.spawning.min-interval-ticks", 20);
    }
    
    public boolean shouldShowDifficultyInBossBar() {
        return config.getBoolean("difficulty.display.show-in-boss-bar", true);
    }
    
    public boolean shouldShowDifficultyInScoreboard() {
        return config.getBoolean("difficulty.display.show-in-scoreboard", true);
    }
    
    public boolean shouldShowDifficultyInGUI() {
        return config.getBoolean("difficulty.display.show-in-gui", true);
    }
    
    public boolean shouldAnnounceScalingChanges() {
        return config.getBoolean("difficulty.display.announce-scaling-changes", true);
    }
    
    public double getDifficultyChangeThreshold() {
        return config.getDouble("difficulty.display.change-threshold", 0.2);
    }
    
    public boolean isDifficultyBasedRewards() {
        return config.getBoolean("difficulty.advanced.difficulty-based-rewards", true);
    }
    
    public double getRewardMultiplierPerDifficulty() {
        return config.getDouble("difficulty.advanced.reward-multiplier", 0.5);
    }
    
    public boolean isDifficultyBasedXPCost() {
        return config.getBoolean("difficulty.advanced.difficulty-based-xp-cost", false);
    }
    
    public boolean shouldScaleMobTypes() {
        return config.getBoolean("difficulty.advanced.scale-mob-types", true);
    }
    
    public boolean shouldScaleEquipmentChance() {
        return config.getBoolean("difficulty.advanced.scale-equipment-chance", true);
    }
    
    // Integrations
    @Deprecated
    public boolean isDeluxeMenusEnabled() {
        return config.getBoolean("integrations.deluxemenus.enabled", false);
    }
    
    @Deprecated
    public boolean isAutoOpenEnabled() {
        return config.getBoolean("integrations.deluxemenus.auto-open", false);
    }
    
    // Intensity mode configuration
    public String getIntensityMode() {
        // Read on every call, so a change made through setIntensityMode applies to the next
        // multiplier lookup without a reload.
        return config.getString("intensity.mode", "normal");
    }
    
    /**
     * Stores any string without validation and writes the whole config to disk at once. For a mode
     * with no matching "intensity.<mode>" section, the multiplier getters return 1.0 and the
     * description is "Unknown mode".
     */
    public void setIntensityMode(String mode) {
        config.set("intensity.mode", mode);
        plugin.saveConfig();
    }
    
    public String getIntensityModeDescription(String mode) {
        // The path is built from the argument; for example, "gun_mod" reads
        // "intensity.gun_mod.description".
        return config.getString("intensity." + mode + ".description", "Unknown mode");
    }
    
    public double getIntensityMobCountMultiplier() {
        String mode = getIntensityMode();
        // The mode name becomes part of the YAML path. For example, mode "normal" reads
        // "intensity.normal.mob-count-multiplier". A missing value gives 1.0, which leaves the
        // count unchanged.
        return config.getDouble("intensity." + mode + ".mob-count-multiplier", 1.0);
    }
    
    public double getIntensityMobHealthMultiplier() {
        String mode = getIntensityMode();
        return config.getDouble("intensity." + mode + ".mob-health-multiplier", 1.0);
    }
    
    public double getIntensityMobDamageMultiplier() {
        String mode = getIntensityMode();
        return config.getDouble("intensity." + mode + ".mob-damage-multiplier", 1.0);
    }
    
    public double getIntensityMobSpeedMultiplier() {
        String mode = getIntensityMode();
        return config.getDouble("intensity." + mode + ".mob-speed-multiplier", 1.0);
    }
    
    public double getIntensitySpawnRateMultiplier() {
        String mode = getIntensityMode();
        return config.getDouble("intensity." + mode + ".spawn-rate-multiplier", 1.0);
    }
    
    public boolean isGunModMode() {
        // The comparison ignores case, but the multiplier paths above use the stored spelling
        // exactly. A mode stored as "GUN_MOD" passes this check yet reads "intensity.GUN_MOD.*"
        // keys.
        return "gun_mod".equalsIgnoreCase(getIntensityMode());
    }
    
    public boolean isNormalMode() {
        // When the stored mode is neither "normal" nor "gun_mod", both this and isGunModMode
        // return false.
        return "normal".equalsIgnoreCase(getIntensityMode());
    }
    
    // Performance optimization settings
    
    /**
     * Check if particle effects are enabled.
     * @return true if particles are enabled
     */
    public boolean areParticlesEnabled() {
        return config.getBoolean("performance.particles.enabled", true);
    }
    
    /**
     * Get the particle density setting.
     * @return particle density (MINIMAL, NORMAL, MAXIMUM)
     */
    public String getParticleDensity() {
        // Only the three values named in the Javadoc are written by the presets. Any other string
        // set here or in the file is returned unchanged.
        return config.getString("performance.particles.density", "NORMAL");
    }
    
    /**
     * Get the maximum particle range.
     * @return max range
     */
    public double getParticleMaxRange() {
        return config.getDouble("performance.particles.max-range", 100.0);
    }
    
    /**
     * Get the particle update interval.
     * @return update interval
     */
    public int getParticleUpdateInterval() {
        return config.getInt("performance.particles.update-interval", 10);
    }
    
    /**
     * Get the particle batch size.
     * @return particle batch size
     */
    public int getParticleBatchSize() {
        return config.getInt("performance.particles.batch-size", 50);
    }
    
    /**
     * Check if chest effects are enabled.
     * @return true if chest effects are enabled
     */
    public boolean areChestEffectsEnabled() {
        return config.getBoolean("performance.particles.chest-effects", true);
    }
    
    /**
     * Check if bounty box effects are enabled.
     * @return true if bounty box effects are enabled
     */
    public boolean areBountyBoxEffectsEnabled() {
        return config.getBoolean("performance.particles.bounty-box-effects", true);
    }
    
    /**
     * Check if beacon beams are enabled.
     * @return true if beacon beams are enabled
     */
    public boolean areBeaconBeamsEnabled() {
        return config.getBoolean("performance.particles.beacon-beams", true);
    }
    
    /**
     * Check if completion effects are enabled.
     * @return true if completion effects are enabled
     */
    public boolean areCompletionEffectsEnabled() {
        return config.getBoolean("performance.particles.completion-effects", true);
    }
    
    /**
     * Get the GUI auto-refresh interval.
     * @return refresh interval
     */
    public int getGuiAutoRefreshInterval() {
        return config.getInt("performance.gui.auto-refresh-interval", 200);
    }
    
    /**
     * Get the maximum number of concurrent GUIs.
     * @return max concurrent GUIs
     */
    public int getMaxConcurrentGuis() {
        return config.getInt("performance.gui.max-concurrent-guis", 50);
    }
    
    /**
     * Check if GUI items should be cached.
     * @return true if GUI items should be cached
     */
    public boolean isCacheGuiItemsEnabled() {
        return config.getBoolean("performance.gui.cache-gui-items", true);
    }
    
    /**
     * Check if GUI updates should be asynchronous.
     * @return true if GUI updates should be async
     */
    public boolean isAsyncGuiUpdatesEnabled() {
        return config.getBoolean("performance.gui.async-gui-updates", true);
    }
    
    /**
     * Check if GUI animations should be reduced.
     * @return true if animations should be reduced
     */
    public boolean areGuiAnimationsReduced() {
        return config.getBoolean("performance.gui.reduce-animations", false);
    }
    
    /**
     * Get the maximum number of mobs per world.
     * @return max mobs per world
     */
    public int getMaxMobsPerWorld() {
        return config.getInt("performance.mobs.max-mobs-per-world", 200);
    }
    
    /**
     * Get the spawn rate limit.
     * @return spawn rate limit
     */
    public int getSpawnRateLimit() {
        return config.getInt("performance.mobs.spawn-rate-limit", 20);
    }
    
    /**
     * Get the mob cleanup interval.
     * @return cleanup interval
     */
    public int getMobCleanupInterval() {
        return config.getInt("performance.mobs.cleanup-interval", 600);
    }
    
    /**
     * Check if async mob tasks are enabled.
     * @return true if async mob tasks are enabled
     */
    public boolean isAsyncMobTasksEnabled() {
        return config.getBoolean("performance.mobs.async-mob-tasks", true);
    }
    
    /**
     * Get the entity tracking range.
     * @return entity tracking range
     */
    public int getEntityTrackingRange() {
        return config.getInt("performance.mobs.entity-tracking-range", 64);
    }
    
    /**
     * Get the thread pool size.
     * @return thread pool size
     */
    public int getThreadPoolSize() {
        return config.getInt("performance.tasks.thread-pool-size", 4);
    }
    
    /**
     * Get the maximum concurrent tasks.
     * @return max concurrent tasks
     */
    public int getMaxConcurrentTasks() {
        return config.getInt("performance.tasks.max-concurrent-tasks", 20);
    }
    
    /**
     * Get the task timeout.
     * @return task timeout
     */
    public int getTaskTimeout() {
        // The key does not state a unit; the default is 30000.
        return config.getInt("performance.tasks.task-timeout", 30000);
    }
    
    /**
     * Check if async processing is enabled.
     * @return true if async processing is enabled
     */
    public boolean isAsyncProcessingEnabled() {
        return config.getBoolean("performance.tasks.enable-async-processing", true);
    }
    
    /**
     * Check if automatic memory cleanup is enabled.
     * @return true if auto cleanup is enabled
     */
    public boolean isAutoCleanupEnabled() {
        return config.getBoolean("performance.memory.auto-cleanup", true);
    }
    
    /**
     * Get the memory cleanup interval.
     * @return cleanup interval
     */
    public int getMemoryCleanupInterval() {
        return config.getInt("performance.memory.cleanup-interval", 1200);
    }
    
    /**
     * Get the cache size limit.
     * @return cache size limit
     */
    public int getCacheSizeLimit() {
        return config.getInt("performance.memory.cache-size-limit", 1000);
    }
    
    /**
     * Check if weak references are enabled.
     * @return true if weak references are enabled
     */
    public boolean areWeakReferencesEnabled() {
        return config.getBoolean("performance.memory.weak-references", true);
    }
    
    /**
     * Check if GC hints are enabled.
     * @return true if GC hints are enabled
     */
    public boolean areGcHintsEnabled() {
        return config.getBoolean("performance.memory.gc-hints", true);
    }
    
    /**
     * Check if packet batching is enabled.
     * @return true if packet batching is enabled
     */
    public boolean isPacketBatchingEnabled() {
        return config.getBoolean("performance.network.packet-batching", true);
    }
    
    /**
     * Get the compression level.
     * @return compression level
     */
    public int getCompressionLevel() {
        return config.getInt("performance.network.compression-level", 1);
    }
    
    /**
     * Check if updates should be reduced for distant players.
     * @return true if updates should be reduced for distant players
     */
    public boolean areUpdatesReducedForDistantPlayers() {
        return config.getBoolean("performance.network.reduce-updates", false);
    }
    
    /**
     * Get the network update range.
     * @return network update range
     */
    public double getNetworkUpdateRange() {
        return config.getDouble("performance.network.update-range", 64.0);
    }
    
    /**
     * Check if async saves are enabled.
     * @return true if async saves are enabled
     */
    public boolean isAsyncSavesEnabled() {
        return config.getBoolean("performance.storage.async-saves", true);
    }
    
    /**
     * Check if batch operations are enabled.
     * @return true if batch operations are enabled
     */
    public boolean isBatchOperationsEnabled() {
        return config.getBoolean("performance.storage.batch-operations", true);
    }
    
    /**
     * Get the cache duration.
     * @return cache duration
     */
    public long getCacheDuration() {
        // Read with getLong, unlike most numeric keys; the default is 300000.
        return config.getLong("performance.storage.cache-duration", 300000);
    }
    
    /**
     * Check if performance tracking is enabled.
     * @return true if performance tracking is enabled
     */
    public boolean isPerformanceTrackingEnabled() {
        return config.getBoolean("performance.monitoring.track-performance", true);
    }
    
    /**
     * Check if slow operation logging is enabled.
     * @return true if slow operation logging is enabled
     */
    public boolean isSlowOperationLoggingEnabled() {
        return config.getBoolean("performance.monitoring.log-slow-operations", true);
    }
    
    /**
     * Get the slow operation threshold.
     * @return slow operation threshold
     */
    public int getSlowOperationThreshold() {
        return config.getInt("performance.monitoring.slow-threshold", 50);
    }
    
    /**
     * Check if memory warnings are enabled.
     * @return true if memory warnings are enabled
     */
    public boolean areMemoryWarningsEnabled() {
        return config.getBoolean("performance.monitoring.memory-warnings", true);
    }
    
    /**
     * Check if TPS monitoring is enabled.
     * @return true if TPS monitoring is enabled
     */
    public boolean isPerformanceTpsMonitoringEnabled() {
        return config.getBoolean("performance.monitoring.tps-monitoring", true);
    }
    
    /**
     * Update particle density setting.
     * @param density New density setting
     */
    public void setParticleDensity(String density) {
        // Each setter writes the full config file immediately. Changing several settings this way
        // performs one save per call.
        config.set("performance.particles.density", density);
        plugin.saveConfig();
    }
    
    /**
     * Update particle enabled setting.
     * @param enabled Whether particles should be enabled
     */
    public void setParticlesEnabled(boolean enabled) {
        config.set("performance.particles.enabled", enabled);
        plugin.saveConfig();
    }
    
    /**
     * Update GUI auto-refresh interval.
     * @param interval New interval
     */
    public void setGuiAutoRefreshInterval(int interval) {
        config.set("performance.gui.auto-refresh-interval", interval);
        plugin.saveConfig();
    }
    
    /**
     * Update async processing setting.
     * @param enabled Whether async processing should be enabled
     */
    public void setAsyncProcessingEnabled(boolean enabled) {
        config.set("performance.tasks.enable-async-processing", enabled);
        plugin.saveConfig();
    }
    
    /**
     * Update memory cleanup setting.
     * @param enabled Whether auto cleanup should be enabled
     */
    public void setAutoCleanupEnabled(boolean enabled) {
        config.set("performance.memory.auto-cleanup", enabled);
        plugin.saveConfig();
    }
    
    /**
     * Apply performance preset.
     * @param preset Preset name (maximum_performance, balanced, maximum_quality)
     */
    public void applyPerformancePreset(String preset) {
        // Matching ignores case, so "Balanced" selects the balanced preset. The preset must not be
        // null. An unknown name only logs a warning and leaves the config and file untouched.
        switch (preset.toLowerCase()) {
            case "maximum_performance":
                applyMaximumPerformancePreset();
                break;
            case "balanced":
                applyBalancedPerformancePreset();
                break;
            case "maximum_quality":
                applyMaximumQualityPreset();
                break;
            default:
                plugin.getLogger().warning("Unknown performance preset: " + preset);
                break;
        }
    }
    
    /**
     * Every preset writes the same seven keys and then saves once. Keys outside this set, such as
     * particles.enabled and batch-size, keep their current values.
     */
    private void applyMaximumPerformancePreset() {
        config.set("performance.particles.density", "MINIMAL");
        config.set("performance.particles.update-interval", 20);
        config.set("performance.gui.auto-refresh-interval", 400);
        config.set("performance.mobs.cleanup-interval", 300);
        config.set("performance.memory.auto-cleanup", true);
        config.set("performance.network.packet-batching", true);
        config.set("performance.tasks.enable-async-processing", true);
        plugin.saveConfig();
    }
    
    /**
     * These seven values equal the getters' own defaults, so this preset restores the default
     * behavior for exactly these keys.
     */
    private void applyBalancedPerformancePreset() {
        config.set("performance.particles.density", "NORMAL");
        config.set("performance.particles.update-interval", 10);
        config.set("performance.gui.auto-refresh-interval", 200);
        config.set("performance.mobs.cleanup-interval", 600);
        config.set("performance.memory.auto-cleanup", true);
        config.set("performance.network.packet-batching", true);
        config.set("performance.tasks.enable-async-processing", true);
        plugin.saveConfig();
    }
    
    /**
     * The only preset that turns off auto-cleanup, packet batching and async processing. It also
     * sets the shortest particle update interval (5) and GUI refresh interval (100).
     */
    private void applyMaximumQualityPreset() {
        config.set("performance.particles.density", "MAXIMUM");
        config.set("performance.particles.update-interval", 5);
        config.set("performance.gui.auto-refresh-interval", 100);
        config.set("performance.mobs.cleanup-interval", 1200);
        config.set("performance.memory.auto-cleanup", false);
        config.set("performance.network.packet-batching", false);
        config.set("performance.tasks.enable-async-processing", false);
        plugin.saveConfig();
    }
}
