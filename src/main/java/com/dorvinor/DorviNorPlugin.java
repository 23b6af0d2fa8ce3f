package com.dorvinor;

import com.dorvinor.plugin.commands.DivineCommand;
import com.dorvinor.plugin.commands.GUICommand;
import com.dorvinor.plugin.gui.DorviNorGUI;
import com.dorvinor.plugin.listeners.HordeListener;
import com.dorvinor.plugin.listeners.PlayerListener;
import com.dorvinor.plugin.managers.BountyBoxManager;
import com.dorvinor.plugin.managers.BountyBoxRecipeManager;
import com.dorvinor.plugin.managers.DataManager;
import com.dorvinor.plugin.managers.DifficultyManager;
import com.dorvinor.plugin.managers.DivineMessenger;
import com.dorvinor.plugin.managers.EventManager;
import com.dorvinor.plugin.managers.HordeManager;
import com.dorvinor.plugin.managers.MemoryManager;
import com.dorvinor.plugin.managers.NavigationManager;
import com.dorvinor.plugin.managers.OfferingManager;
import com.dorvinor.plugin.managers.PlaceholderManager;
import com.dorvinor.plugin.managers.ScoreboardManager;
import com.dorvinor.plugin.utils.ConfigUtils;
import com.dorvinor.plugin.utils.MessageUtils;
import com.dorvinor.plugin.utils.VersionUtils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Divine Hordes Plugin main class.
 *
 * Sets up all managers, commands and listeners on enable and
 * removes all plugin entities, recipes and metadata on disable.
 */
public class DorviNorPlugin extends JavaPlugin {

    // Instance
    private static DorviNorPlugin instance;

    // Managers
    private DataManager dataManager;
    private DivineMessenger divineMessenger;
    private EventManager eventManager;
    private HordeManager hordeManager;
    private OfferingManager offeringManager;
    private NavigationManager navigationManager;
    private ScoreboardManager scoreboardManager;
    private PlaceholderManager placeholderManager;
    private DifficultyManager difficultyManager;
    private BountyBoxManager bountyBoxManager;
    private BountyBoxRecipeManager bountyBoxRecipeManager;
    private MemoryManager memoryManager;
    private DorviNorGUI dorviNorGUI;

    // Utils
    private ConfigUtils configUtils;
    private MessageUtils messageUtils;

    @Override
    public void onEnable() {
        // Set first so getInstance() returns this plugin to anything running during the rest of
        // enable.
        instance = this;

        // Check version compatibility
        if (!VersionUtils.isSupportedVersion()) {
            getLogger().severe("====================================");
            getLogger().severe("UNSUPPORTED MINECRAFT VERSION!");
            getLogger().severe("This plugin requires Minecraft " + VersionUtils.getMinimumSupportedVersion() + " or later.");
            getLogger().severe("Current version: " + VersionUtils.getVersionString());
            getLogger().severe("Plugin will attempt to load but may not function correctly.");
            getLogger().severe("====================================");
        }

        // Log version information for debugging
        VersionUtils.logVersionInfo(getLogger());

        // Save default config
        saveDefaultConfig();

        // Initialize config utils
        configUtils = new ConfigUtils(this);

        // Initialize message utils
        messageUtils = new MessageUtils();

        // Initialize difficulty manager (only if dynamic difficulty is enabled)
        if (configUtils.isDynamicDifficultyEnabled()) {
            difficultyManager = new DifficultyManager(this);
            getLogger().info("Dynamic difficulty system enabled!");
        } else {
            getLogger().info("Dynamic difficulty system disabled in config.");
        }

        // Initialize data manager for persistent storage
        dataManager = new DataManager(this);
        getLogger().info("Data management system initialized!");

        // Initialize Divine One messenger
        divineMessenger = new DivineMessenger(this);
        getLogger().info("Divine One messaging system initialized!");

        // Initialize managers
        eventManager = new EventManager(this);
        hordeManager = new HordeManager(this);
        offeringManager = new OfferingManager(this);
        navigationManager = new NavigationManager(this);
        scoreboardManager = new ScoreboardManager(this);

        // Initialize bounty box system
        bountyBoxManager = new BountyBoxManager(this);
        bountyBoxRecipeManager = new BountyBoxRecipeManager(this);
        getLogger().info("Extended Bounty Box system initialized!");

        // Initialize memory manager and start monitoring
        memoryManager = new MemoryManager(this);
        memoryManager.startMonitoring();
        getLogger().info("Memory monitoring system initialized!");

        // Initialize GUI system
        dorviNorGUI = new DorviNorGUI(this);
        getLogger().info("Divine Hordes GUI system initialized!");

        // Initialize placeholder manager if PlaceholderAPI is present
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderManager = new PlaceholderManager(this);
            placeholderManager.register();
            getLogger().info("PlaceholderAPI integration enabled!");
        } else {
            getLogger().warning("PlaceholderAPI not found! Some features may not work.");
        }

        // Register commands
        getCommand("dh").setExecutor(new GUICommand(this));
        getCommand("dhordes").setExecutor(new DivineCommand(this));

        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new HordeListener(this), this);

        // Start systems based on configuration
        if (difficultyManager != null) {
            difficultyManager.startDifficultyMonitoring();
        }

        eventManager.startEventCycle();
        scoreboardManager.startScoreboard();

        // Log startup success
        getLogger().info("Divine Hordes v2.5.0 has been enabled!");
        getLogger().info("Developed by Example Studio (Minecraft: PlayerOne & PlayerTwo)");
        getLogger().info("MIT License - Open Source");
        getLogger().info("Compatible with Minecraft " + VersionUtils.getVersionString());
        getLogger().info("Target compatibility: Minecraft 1.18.2 through 1.21.5");
        getLogger().info("Dynamic difficulty system: " + (difficultyManager != null ? "ENABLED" : "DISABLED"));
        getLogger().info("Sleep prevention system: ENABLED");

        // Log version-specific features
        logVersionSpecificFeatures();
    }

    /**
     * Log version-specific features information
     */
    private void logVersionSpecificFeatures() {
        getLogger().info("=== Version-Specific Features ===");
        // Each feature line depends only on the running server version, checked as major and minor
        // numbers.
        getLogger().info("Netherite Equipment: " + (VersionUtils.isVersionAtLeast(1, 16) ? "Available" : "Not Available"));
        getLogger().info("Mace Weapon: " + (VersionUtils.isVersionAtLeast(1, 21) ? "Available" : "Not Available"));

        // Log available offerings by tier
        int easyCount = VersionUtils.getVersionSafeOfferings("easy").size();
        int commonCount = VersionUtils.getVersionSafeOfferings("common").size();
        int rareCount = VersionUtils.getVersionSafeOfferings("rare").size();
        int legendaryCount = VersionUtils.getVersionSafeOfferings("legendary").size();

        getLogger().info("Available Offerings - Easy: " + easyCount + ", Common: " + commonCount +
                ", Rare: " + rareCount + ", Legendary: " + legendaryCount);
        getLogger().info("===================================");
    }

    @Override
    public void onDisable() {
        getLogger().info("Divine Hordes shutting down - performing comprehensive cleanup...");

        // Perform comprehensive cleanup to ensure no remnants
        performComprehensiveCleanup();

        getLogger().info("Divine Hordes has been completely disabled - no remnants left behind!");
    }

    /**
     * Perform comprehensive cleanup to ensure no plugin remnants
     */
    private void performComprehensiveCleanup() {
        try {
            getLogger().info("Starting comprehensive cleanup sequence...");

            // 1. Stop all active systems immediately
            stopAllSystems();

            // 2. Remove all plugin-spawned entities completely
            removeAllPluginEntities();

            // 3. Unregister custom recipes and content
            unregisterAllCustomContent();

            // 4. Clean up all data structures and references
            cleanupAllData();

            // 5. Final verification - ensure nothing remains
            performFinalVerification();

            getLogger().info("Comprehensive cleanup completed successfully!");

        } catch (Exception e) {
            getLogger().severe("Error during comprehensive cleanup: " + e.getMessage());
            e.printStackTrace();

            // Emergency cleanup as fallback
            performEmergencyCleanup();
        }
    }

    /**
     * Stop all active systems and cancel tasks
     */
    private void stopAllSystems() {
        getLogger().info("Phase 1: Stopping all systems...");

        // Managers stop their own monitoring before the blanket task cancel below.
        if (memoryManager != null) {
            memoryManager.stopMonitoring();
        }

        if (difficultyManager != null) {
            difficultyManager.stopDifficultyMonitoring();
        }

        if (eventManager != null) {
            eventManager.stopAllEvents();
        }

        // Cancel all scheduled tasks
        try {
            // Cancels every task this plugin registered, including any the managers above did not
            // stop themselves.
            Bukkit.getScheduler().cancelTasks(this);
            getLogger().info("All scheduled tasks cancelled");
        } catch (Exception e) {
            getLogger().warning("Error cancelling tasks: " + e.getMessage());
        }
    }

    /**
     * Remove all plugin-spawned entities completely
     */
    private void removeAllPluginEntities() {
        getLogger().info("Phase 2: Removing all plugin entities...");

        // Use managers' comprehensive cleanup methods
        if (hordeManager != null) {
            // Managers remove the entities they track first; the world scan below then catches
            // anything they missed.
            hordeManager.cleanup();
        }

        if (offeringManager != null) {
            offeringManager.cleanup();
        }

        if (bountyBoxManager != null) {
            bountyBoxManager.cleanup();
        }

        // Remove any remaining plugin entities by scanning
        removeAnyRemainingEntities();
    }

    /**
     * Unregister all custom content and recipes
     */
    private void unregisterAllCustomContent() {
        getLogger().info("Phase 3: Unregistering custom content...");

        // Recipes are removed through the recipe manager first, then again by key in
        // unregisterRemainingContent.
        if (bountyBoxRecipeManager != null) {
            bountyBoxRecipeManager.unregisterRecipes();
        }

        if (placeholderManager != null) {
            placeholderManager.unregister();
        }

        // Unregister any custom recipes from other managers
        unregisterRemainingContent();
    }

    /**
     * Clean up all data structures and references
     */
    private void cleanupAllData() {
        getLogger().info("Phase 4: Cleaning up data...");

        // Data manager shutdown runs after entities and recipes are gone, in phase 4.
        if (dataManager != null) {
            dataManager.shutdown();
        }

        if (dorviNorGUI != null) {
            dorviNorGUI.cleanup();
        }

        // Clear any entity metadata
        clearAllEntityMetadata();
    }

    /**
     * Perform final verification to ensure no remnants
     */
    private void performFinalVerification() {
        getLogger().info("Phase 5: Final verification...");

        // This only counts matches; removal happens in emergency cleanup when the count is above
        // zero.
        int entitiesFound = scanForRemainingEntities();
        if (entitiesFound > 0) {
            getLogger().warning("Found " + entitiesFound + " remaining entities, performing emergency cleanup");
            performEmergencyCleanup();
        } else {
            getLogger().info("Verification complete - no remnants found");
        }
    }

    /**
     * Remove any remaining plugin entities by scanning all worlds
     */
    private void removeAnyRemainingEntities() {
        // Counts only entities removed in this scan, not those removed by the managers' own
        // cleanup.
        int removed = 0;

        try {
            for (org.bukkit.World world : Bukkit.getWorlds()) {
                for (org.bukkit.entity.Entity entity : world.getEntities()) {
                    // Check for Divine Hordes markers
                    if (isDorviNorEntity(entity)) {
                        entity.remove();
                        removed++;
                    }
                }
            }

            if (removed > 0) {
                getLogger().info("Removed " + removed + " remaining Divine Hordes entities");
            }

        } catch (Exception e) {
            getLogger().warning("Error during entity cleanup: " + e.getMessage());
        }
    }

    /**
     * Detect whether an entity belongs to Divine Hordes by name or metadata markers
     */
    private boolean isDorviNorEntity(org.bukkit.entity.Entity entity) {
        try {
            // Check for Divine Hordes markers in the custom name
            if (entity.getCustomName() != null) {
                String name = entity.getCustomName();

                // The horde name or the bolt symbol is enough for the entity to be treated as the
                // plugin's and removed at shutdown.
                if (name.contains("Divine Horde") ||
                        name.contains("⚡")) {
                    return true;
                }
            }

            // Check for plugin-specific metadata
            if (entity.hasMetadata("divine_hordes_mob") ||
                    entity.hasMetadata("divine_hordes_no_potions") ||
                    entity.hasMetadata("divine_hordes_entity") ||
                    entity.hasMetadata("divine_hordes_bounty_box") ||
                    entity.hasMetadata("divine_hordes_created")) {
                return true;
            }

            // For mobs, check if they have horde-like characteristics
            if (entity instanceof org.bukkit.entity.Mob) {
                org.bukkit.entity.Mob mob = (org.bukkit.entity.Mob) entity;

                // Check if this mob matches horde characteristics
                if (mob.isPersistent() && !mob.getRemoveWhenFarAway()) {
                    // Check for metadata indicating horde spawn
                    if (entity.hasMetadata("divine_hordes_mob")) {
                        return true;
                    }
                }
            }

            // Check for bounty box armor stands
            if (entity instanceof org.bukkit.entity.ArmorStand) {
                org.bukkit.entity.ArmorStand armorStand = (org.bukkit.entity.ArmorStand) entity;
                if (armorStand.getCustomName() != null) {
                    String name = armorStand.getCustomName();
                    if (name.contains("BOUNTY BOX") || name.contains("⭐")) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            // Ignore errors when checking entities
        }

        return false;
    }

    /**
     * Clear all entity metadata left by the plugin
     */
    private void clearAllEntityMetadata() {
        try {
            for (org.bukkit.World world : Bukkit.getWorlds()) {
                for (org.bukkit.entity.Entity entity : world.getEntities()) {
                    // A per-entity try means one failing entity doesn't stop the sweep of the
                    // rest.
                    try {
                        // Remove all Divine Hordes metadata
                        if (entity.hasMetadata("divine_hordes_mob")) {
                            // Passing this plugin as owner removes only the metadata values this
                            // plugin set under the key.
                            entity.removeMetadata("divine_hordes_mob", this);
                        }
                        if (entity.hasMetadata("divine_hordes_no_potions")) {
                            entity.removeMetadata("divine_hordes_no_potions", this);
                        }
                        if (entity.hasMetadata("divine_hordes_entity")) {
                            entity.removeMetadata("divine_hordes_entity", this);
                        }
                        if (entity.hasMetadata("divine_hordes_bounty_box")) {
                            entity.removeMetadata("divine_hordes_bounty_box", this);
                        }
                        if (entity.hasMetadata("divine_hordes_created")) {
                            entity.removeMetadata("divine_hordes_created", this);
                        }
                    } catch (Exception e) {
                        // Ignore errors when removing metadata
                    }
                }
            }
        } catch (Exception e) {
            getLogger().warning("Error clearing entity metadata: " + e.getMessage());
        }
    }

    /**
     * Unregister any remaining custom content
     */
    private void unregisterRemainingContent() {
        try {
            // Remove the extended bounty box recipe directly
            if (bountyBoxRecipeManager != null) {
                try {
                    // Removes the recipe under this plugin's "extended_bounty_box" key even after
                    // unregisterRecipes has run; any failure is ignored.
                    org.bukkit.NamespacedKey key = new org.bukkit.NamespacedKey(this, "extended_bounty_box");
                    Bukkit.removeRecipe(key);
                } catch (Exception e) {
                    // Ignore failures removing the recipe
                }
            }

        } catch (Exception e) {
            getLogger().warning("Error unregistering remaining content: " + e.getMessage());
        }
    }

    /**
     * Scan for any remaining plugin entities
     */
    private int scanForRemainingEntities() {
        int found = 0;

        try {
            for (org.bukkit.World world : Bukkit.getWorlds()) {
                for (org.bukkit.entity.Entity entity : world.getEntities()) {
                    if (isDorviNorEntity(entity)) {
                        found++;
                    }
                }
            }
        } catch (Exception e) {
            getLogger().warning("Error during final scan: " + e.getMessage());
        }

        return found;
    }

    /**
     * Emergency cleanup as last resort
     */
    private void performEmergencyCleanup() {
        getLogger().warning("Performing emergency cleanup...");

        // Each manager call has its own try, so one failing manager doesn't stop the others or the
        // world scan.
        try {
            // Force remove any tracked entities using available methods
            if (offeringManager != null) {
                try {
                    offeringManager.emergencyCleanup();
                } catch (Exception e) {
                    getLogger().warning("Error during OfferingManager emergency cleanup: " + e.getMessage());
                }
            }

            // In the emergency path the horde manager's cleanup runs again even if phase 2 already
            // called it.
            if (hordeManager != null) {
                try {
                    hordeManager.cleanup();
                } catch (Exception e) {
                    getLogger().warning("Error during HordeManager cleanup: " + e.getMessage());
                }
            }

            if (eventManager != null) {
                try {
                    eventManager.forceEndEvent();
                } catch (Exception e) {
                    getLogger().warning("Error during EventManager emergency cleanup: " + e.getMessage());
                }
            }

            // Scan all worlds and remove any remaining plugin entities
            for (org.bukkit.World world : Bukkit.getWorlds()) {
                // Walks a copy of the entity list, so entities removed inside the loop don't
                // change the list being iterated.
                for (org.bukkit.entity.Entity entity : new ArrayList<>(world.getEntities())) {
                    try {
                        if (isDorviNorEntity(entity)) {
                            entity.remove();
                        }
                    } catch (Exception e) {
                        // Continue cleanup even if individual entity removal fails
                    }
                }
            }

            // Cancel all tasks as final step
            Bukkit.getScheduler().cancelTasks(this);

        } catch (Exception e) {
            getLogger().severe("Emergency cleanup failed: " + e.getMessage());
        }
    }

    // Getters for managers
    public static DorviNorPlugin getInstance() {
        return instance;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public HordeManager getHordeManager() {
        return hordeManager;
    }

    public OfferingManager getOfferingManager() {
        return offeringManager;
    }

    public NavigationManager getNavigationManager() {
        return navigationManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public PlaceholderManager getPlaceholderManager() {
        return placeholderManager;
    }

    public DifficultyManager getDifficultyManager() {
        return difficultyManager;
    }

    public BountyBoxManager getBountyBoxManager() {
        return bountyBoxManager;
    }

    public BountyBoxRecipeManager getBountyBoxRecipeManager() {
        return bountyBoxRecipeManager;
    }

    public ConfigUtils getConfigUtils() {
        return configUtils;
    }

    public MessageUtils getMessageUtils() {
        return messageUtils;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public MemoryManager getMemoryManager() {
        return memoryManager;
    }

    public DivineMessenger getDivineMessenger() {
        return divineMessenger;
    }

    public DorviNorGUI getDorviNorGUI() {
        return dorviNorGUI;
    }

    /**
     * Get version utilities for external access
     */
    public VersionUtils getVersionUtils() {
        // Returns a new instance on every call; the methods used in this class are called
        // statically.
        return new VersionUtils();
    }

    /**
     * Reload configuration and restart dynamic difficulty if enabled
     */
    public void reloadConfiguration() {
        reloadConfig();
        configUtils.reload();
        messageUtils.reload();

        // Log version information again
        VersionUtils.logVersionInfo(getLogger());

        // Handle difficulty manager
        boolean difficultyEnabled = configUtils.isDynamicDifficultyEnabled();
        // Four cases: newly enabled creates and starts the manager; newly disabled stops it and
        // sets it to null; still enabled only forces an update; still disabled does nothing.
        if (difficultyEnabled && difficultyManager == null) {
            // Enable difficulty system
            difficultyManager = new DifficultyManager(this);
            difficultyManager.startDifficultyMonitoring();
            getLogger().info("Dynamic difficulty system enabled via reload!");
        } else if (!difficultyEnabled && difficultyManager != null) {
            // Disable difficulty system
            difficultyManager.stopDifficultyMonitoring();
            difficultyManager = null;
            getLogger().info("Dynamic difficulty system disabled via reload!");
        } else if (difficultyManager != null) {
            // Just reload difficulty settings
            difficultyManager.forceUpdate();
            getLogger().info("Difficulty settings reloaded!");
        }

        // Log version-specific features
        logVersionSpecificFeatures();
        getLogger().info("Configuration reloaded for Minecraft " + VersionUtils.getVersionString() + "!");
    }
}
