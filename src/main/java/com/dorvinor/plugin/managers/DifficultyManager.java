package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;
import com.dorvinor.plugin.utils.VersionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages dynamic difficulty scaling based on player power and equipment
 */
public class DifficultyManager {
    
    private final DorviNorPlugin plugin;
    private final Map<String, Integer> materialValues;
    private final Map<String, Double> difficultyCache;
    
    // Difficulty tracking
    private BukkitTask difficultyUpdateTask;
    /**
     * Starts at 1.0, which maps to Normal, until the first update runs.
     */
    private double currentDifficultyMultiplier = 1.0;
    private boolean difficultyOverrideEnabled = false;
    /**
     * Starting at "Dynamic" makes the first getNextDifficultyLevel call return "Very Easy".
     */
    private String overrideDifficultyLevel = "Dynamic";
    private double overrideDifficultyMultiplier = 1.0;
    
    // Available difficulty levels
    private final Map<String, Double> difficultyLevels = new LinkedHashMap<>();
    
    // Player count scaling
    private double playerCountMultiplier = 1.0;
    
    // Equipment-based scaling
    private double equipmentMultiplier = 1.0;
    
    // Experience level scaling
    private double experienceMultiplier = 1.0;
    
    // Time-based scaling
    private double timeMultiplier = 1.0;
    
    public DifficultyManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
        // The third argument true gives access order, so removeEldestEntry drops the least
        // recently used entry rather than the oldest inserted one.
        this.difficultyCache = Collections.synchronizedMap(new LinkedHashMap<String, Double>(50, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Double> eldest) {
                // The entry is evicted as the 51st is added, so the cache holds at most 50
                // entries.
                return size() > 50; // Limit cache to 50 entries
            }
        });
        this.materialValues = new HashMap<>();
        initializeMaterialValues();
        initializeDifficultyLevels();
    }
    
    /**
     * Initialize material value mappings
     */
    private void initializeMaterialValues() {
        // Armor values
        materialValues.put("LEATHER", 1);
        materialValues.put("CHAINMAIL", 2);
        materialValues.put("IRON", 3);
        materialValues.put("GOLD", 2);
        materialValues.put("DIAMOND", 5);
        // NETHERITE and MACE are added only on servers that have them. Without those keys, the
        // substring match falls back to any other key the name contains.
        if (VersionUtils.isVersionAtLeast(1, 16)) {
            materialValues.put("NETHERITE", 8);
        }
        
        // Weapon values
        materialValues.put("WOOD", 1);
        materialValues.put("STONE", 2);
        // Iron, Gold, Diamond, Netherite already defined above
        
        // Ranged weapons
        materialValues.put("BOW", 3);
        materialValues.put("CROSSBOW", 4);
        
        // Special items
        materialValues.put("TRIDENT", 6);
        if (VersionUtils.isVersionAtLeast(1, 21)) {
            materialValues.put("MACE", 7);
        }
        materialValues.put("SHIELD", 2);
        
        // Special items that boost difficulty
        materialValues.put("TOTEM_OF_UNDYING", 10);
        materialValues.put("ENCHANTED_BOOK", 3);
        materialValues.put("POTION", 2);
        materialValues.put("SPLASH_POTION", 3);
        materialValues.put("LINGERING_POTION", 4);
        
        plugin.getLogger().info("Material values initialized for Minecraft " + VersionUtils.getVersionString());
        if (plugin.getConfigUtils().isDebugEnabled()) {
            plugin.getLogger().info("Available materials: " + materialValues.keySet().size());
        }
    }
    
    /**
     * Initialize difficulty levels available for override
     */
    private void initializeDifficultyLevels() {
        // Automatic/Dynamic difficulty (default)
        this.difficultyLevels.put("Dynamic", 0.0); // Special marker for dynamic calculation
        
        // Manual difficulty overrides
        this.difficultyLevels.put("Very Easy", 0.4);
        this.difficultyLevels.put("Peaceful", 0.5);
        this.difficultyLevels.put("Easy", 0.7);
        this.difficultyLevels.put("Normal", 1.0);
        this.difficultyLevels.put("Hard", 1.2);
        this.difficultyLevels.put("Expert", 1.4);
        this.difficultyLevels.put("Master", 1.6);
        this.difficultyLevels.put("Nightmare", 1.8);
        this.difficultyLevels.put("Impossible", 3.0);
        
        plugin.getLogger().info("Difficulty override levels initialized: " + this.difficultyLevels.keySet());
        // This text echoes the 0.7 and 1.8 constants used in updateDifficulty.
        plugin.getLogger().info("Dynamic range: Easy (0.7) to Nightmare (1.8)");
        plugin.getLogger().info("Manual override only: Very Easy, Peaceful, Impossible");
    }
    
    /**
     * Start the difficulty monitoring system
     */
    public void startDifficultyMonitoring() {
        // Calling start again does nothing while a task exists, so only one timer runs at a time.
        if (difficultyUpdateTask != null) {
            return;
        }
        
        int updateInterval = plugin.getConfigUtils().getDifficultyUpdateInterval();
        
        difficultyUpdateTask = new BukkitRunnable() {
            @Override
            public void run() {
                updateDifficulty();
            }
        }.runTaskTimer(plugin, 0L, updateInterval * 20L);
        
        plugin.getLogger().info("Dynamic difficulty monitoring started!");
    }
    
    /**
     * Stop the difficulty monitoring system
     */
    public void stopDifficultyMonitoring() {
        if (difficultyUpdateTask != null) {
            difficultyUpdateTask.cancel();
            difficultyUpdateTask = null;
        }
    }
    
    /**
     * Update difficulty based on player stats and equipment
     */
    private void updateDifficulty() {
        // With nobody online the other multipliers are not recalculated and keep their last
        // values.
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            currentDifficultyMultiplier = 0.7;
            return;
        }
        
        // Calculate individual multipliers
        calculatePlayerCountMultiplier();
        calculateEquipmentMultiplier();
        calculateExperienceMultiplier();
        calculateTimeMultiplier();
        
        // Combine equipment, experience and time multipliers with configuration weights (player count does not affect difficulty)
        double equipmentWeight = plugin.getConfigUtils().getEquipmentWeight();
        double experienceWeight = plugin.getConfigUtils().getExperienceWeight();
        double timeWeight = plugin.getConfigUtils().getTimeWeight();
        
        // This is a weighted mean of three multipliers, and the weights are expected to sum above
        // zero. For example, equipment 1.4 at weight 2, XP 1.0 at weight 1 and time 1.0 at weight
        // 1 give (2.8 + 1 + 1) / 4 = 1.2. playerCountMultiplier is left out on purpose and only
        // feeds getMobQuantityMultiplier.
        currentDifficultyMultiplier = (
            (equipmentMultiplier * equipmentWeight) + 
            (experienceMultiplier * experienceWeight) + 
            (timeMultiplier * timeWeight)
        ) / (equipmentWeight + experienceWeight + timeWeight);
        
        // Special case: 1-2 players with minimal gear/levels get an easier difficulty
        if (Bukkit.getOnlinePlayers().size() <= 2 && 
            getAverageEquipmentScore() < 10 && getAveragePlayerLevel() < 10) {
            currentDifficultyMultiplier = Math.max(0.7, currentDifficultyMultiplier * 0.9); // Reduce by additional 10%
        }
        
        // Apply configuration limits to ensure difficulty stays within Easy to Nightmare range
        double minDifficulty = Math.max(0.7, plugin.getConfigUtils().getMinDifficultyMultiplier()); // Ensure min is at least Easy (0.7x)
        double maxDifficulty = Math.min(1.8, plugin.getConfigUtils().getMaxDifficultyMultiplier()); // Ensure max is Nightmare difficulty (1.8x)
        // Clamps the value to the configured range, kept within 0.7-1.8. If the configured minimum
        // exceeds the maximum, the minimum wins because Math.max is applied last.
        currentDifficultyMultiplier = Math.max(minDifficulty, Math.min(maxDifficulty, currentDifficultyMultiplier));
        
        if (plugin.getConfigUtils().isDebugEnabled()) {
            plugin.getLogger().info(String.format("Difficulty updated: %.2f (Equipment: %.2f, XP: %.2f, Time: %.2f) | Mob Quantity: %.2f", 
                currentDifficultyMultiplier, equipmentMultiplier, experienceMultiplier, timeMultiplier, playerCountMultiplier));
        }
    }
    
    /**
     * Calculate player count-based difficulty multiplier
     */
    private void calculatePlayerCountMultiplier() {
        int playerCount = Bukkit.getOnlinePlayers().size();
        int basePlayerCount = plugin.getConfigUtils().getBasePlayerCount();
        double playerScaling = plugin.getConfigUtils().getPlayerCountScaling();
        
        if (playerCount <= basePlayerCount) {
            playerCountMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
        } else {
            int extraPlayers = playerCount - basePlayerCount;
            // With base multiplier 1.0, base count 2 and scaling 0.1, 5 players give 1.0 + 3 × 0.1
            // = 1.3.
            playerCountMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier() + (extraPlayers * playerScaling);
        }
    }
    
    /**
     * Calculate equipment-based difficulty multiplier
     */
    private void calculateEquipmentMultiplier() {
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            equipmentMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
            return;
        }
        
        // Calculate average equipment score across all players
        double totalEquipmentScore = 0.0;
        int playerCount = 0;
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            totalEquipmentScore += calculatePlayerEquipmentScore(player);
            playerCount++;
        }
        
        double averageEquipmentScore = totalEquipmentScore / playerCount;
        double baseEquipmentScore = plugin.getConfigUtils().getBaseEquipmentScore();
        double equipmentScaling = plugin.getConfigUtils().getEquipmentScaling();
        
        if (averageEquipmentScore <= baseEquipmentScore) {
            equipmentMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
        } else {
            double extraScore = averageEquipmentScore - baseEquipmentScore;
            // Only the score above the base counts. With base score 10, average 20 and scaling
            // 0.05, the result is base + 0.5.
            equipmentMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier() + (extraScore * equipmentScaling);
        }
    }
    
    /**
     * Calculate equipment score for a player
     */
    private double calculatePlayerEquipmentScore(Player player) {
        double score = 0.0;
        PlayerInventory inventory = player.getInventory();
        
        // Armor pieces
        ItemStack[] armor = inventory.getArmorContents();
        for (ItemStack piece : armor) {
            if (piece != null && piece.getType() != Material.AIR) {
                score += getItemScore(piece);
            }
        }
        
        // Main hand weapon (highest weight)
        ItemStack mainHand = inventory.getItemInMainHand();
        if (mainHand != null && mainHand.getType() != Material.AIR) {
            score += getItemScore(mainHand) * 1.5; // 50% bonus for main hand
        }
        
        // Offhand item
        ItemStack offHand = inventory.getItemInOffHand();
        if (offHand != null && offHand.getType() != Material.AIR) {
            score += getItemScore(offHand);
        }
        
        // Special items in inventory (first 9 slots)
        for (int i = 0; i < 9; i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                // Check for special items
                score += getSpecialItemScore(item);
            }
        }
        
        return score;
    }
    
    /**
     * Get the average equipment score across all players
     */
    private double getAverageEquipmentScore() {
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            return 0.0;
        }
        
        double totalScore = 0.0;
        int playerCount = 0;
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            totalScore += calculatePlayerEquipmentScore(player);
            playerCount++;
        }
        
        return playerCount > 0 ? totalScore / playerCount : 0.0;
    }
    
    /**
     * Get the average player level across all players
     */
    private double getAveragePlayerLevel() {
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            return 0.0;
        }
        
        double totalLevels = 0.0;
        int playerCount = 0;
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            totalLevels += player.getLevel();
            playerCount++;
        }
        
        return playerCount > 0 ? totalLevels / playerCount : 0.0;
    }
    
    /**
     * Get score for a regular item
     */
    private double getItemScore(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return 0.0;
        }
        
        String materialName = item.getType().name();
        double baseScore = 0.0;
        
        // Find matching material value
        for (String material : materialValues.keySet()) {
            // Every key found as a substring counts and the highest value wins, so map order does
            // not matter. For example, CROSSBOW_ITEM-style names containing both "BOW" (3) and
            // "CROSSBOW" (4) score 4, and WOODEN_SWORD matches "WOOD" for 1.
            if (materialName.contains(material)) {
                baseScore = Math.max(baseScore, materialValues.get(material));
            }
        }
        
        // Add enchantment bonuses
        int enchantmentCount = item.getEnchantments().size();
        double enchantmentBonus = enchantmentCount * plugin.getConfigUtils().getEnchantmentScoreBonus();
        
        // Add durability consideration (items at full durability are more powerful)
        double durabilityFactor = 1.0;
        if (item.getType().getMaxDurability() > 0) {
            try {
                if (item.getItemMeta() instanceof Damageable) {
                    Damageable damageable = (Damageable) item.getItemMeta();
                    double currentDurability = item.getType().getMaxDurability() - damageable.getDamage();
                    // Remaining durability as a fraction of the maximum. For example, max 250 with
                    // damage 200 gives 50 / 250 = 0.2, and the floor below keeps it at least 0.1.
                    durabilityFactor = currentDurability / item.getType().getMaxDurability();
                    durabilityFactor = Math.max(0.1, durabilityFactor); // Minimum 10% value
                }
            } catch (Exception e) {
                // Ignore durability calculation errors
                durabilityFactor = 1.0;
            }
        }
        
        return (baseScore + enchantmentBonus) * durabilityFactor;
    }
    
    /**
     * Get score for special items that significantly boost player power
     */
    private double getSpecialItemScore(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return 0.0;
        }
        
        String materialName = item.getType().name();
        
        // Special high-value items
        if (materialName.contains("TOTEM")) {
            return 10.0; // Totem of Undying
        }
        // This check also catches SPLASH_POTION and LINGERING_POTION, so hotbar potions of every
        // kind score the POTION value of 2.
        if (materialName.contains("POTION")) {
            return materialValues.getOrDefault("POTION", 2);
        }
        if (materialName.contains("GOLDEN_APPLE")) {
            return 5.0; // Golden apples
        }
        if (materialName.contains("ENCHANTED_BOOK")) {
            return 3.0; // Enchanted books
        }
        if (materialName.contains("ENDER_PEARL")) {
            return 3.0; // Ender pearls (mobility)
        }
        if (materialName.contains("CHORUS_FRUIT")) {
            return 2.0; // Chorus fruit
        }
        // This needs an exact name match. It is checked last, so earlier substring matches take
        // priority.
        if (VersionUtils.isVersionAtLeast(1, 21) && materialName.equals("MACE")) {
            return 7.0; // Mace (1.21+ only)
        }
        
        return 0.0;
    }
    
    /**
     * Calculate experience level-based difficulty multiplier
     */
    private void calculateExperienceMultiplier() {
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            experienceMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
            return;
        }
        
        // Calculate average experience level across all players
        double totalXP = 0.0;
        int playerCount = 0;
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            totalXP += player.getLevel();
            playerCount++;
        }
        
        double averageXP = totalXP / playerCount;
        double baseXP = plugin.getConfigUtils().getBaseExperienceLevel();
        double xpScaling = plugin.getConfigUtils().getExperienceScaling();
        
        if (averageXP <= baseXP) {
            experienceMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
        } else {
            double extraXP = averageXP - baseXP;
            experienceMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier() + (extraXP * xpScaling);
        }
    }
    
    /**
     * Calculate time-based difficulty multiplier
     */
    private void calculateTimeMultiplier() {
        // Calculate how long the current event has been active
        if (!plugin.getEventManager().isEventActive()) {
            timeMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
            return;
        }
        
        long eventDuration = System.currentTimeMillis() - plugin.getEventManager().getEventStartTime();
        double minutes = eventDuration / 60000.0; // Convert to minutes
        
        double timeScaling = plugin.getConfigUtils().getTimeScaling();
        double maxTimeMultiplier = plugin.getConfigUtils().getMaxTimeMultiplier();
        
        // Growth is capped so the result never passes maxTimeMultiplier. With base 1.0, scaling
        // 0.02 and max 1.5, 10 minutes gives 1.2 and 40 minutes gives 1.5.
        timeMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier() + 
                        Math.min(minutes * timeScaling, maxTimeMultiplier - plugin.getConfigUtils().getBaseDifficultyMultiplier());
    }
    
    /**
     * Get the current difficulty multiplier
     */
    public double getCurrentDifficultyMultiplier() {
        return difficultyOverrideEnabled ? overrideDifficultyMultiplier : currentDifficultyMultiplier;
    }
    
    /**
     * Get the mob quantity multiplier (strictly based on player count)
     */
    public double getMobQuantityMultiplier() {
        return playerCountMultiplier; // This should ONLY be based on player count
    }
    
    /**
     * Get difficulty-adjusted mob count based on difficulty level and player count
     */
    public int getDifficultyAdjustedMobCount() {
        String difficultyLevel = getDifficultyLevel();
        int baseMobCount = getRandomMobCountForDifficulty(difficultyLevel);
        
        // Apply player count multiplier
        int playerCount = Bukkit.getOnlinePlayers().size();
        // Adds 0.2 per player beyond the first, capped at +1.0. So 1 player gives 1.0, 3 give 1.4,
        // and 6 or more give 2.0. With 0 online players it gives 0.8.
        double playerMultiplier = 1.0 + Math.min(1.0, (playerCount - 1) * 0.2); // 20% per additional player, capped at 100%
        
        // The cast truncates, so 27 base mobs times 1.4 is 37.8, which becomes 37.
        int finalMobCount = (int) (baseMobCount * playerMultiplier);
        
        // Apply configured mob count cap
        int maxMobCount = plugin.getConfigUtils().getMaxMobCount();
        finalMobCount = Math.min(finalMobCount, maxMobCount);
        
        if (plugin.getConfigUtils().isDebugEnabled()) {
            plugin.getLogger().info(String.format("Mob count calculated: %s difficulty = %d base mobs, %d players = %.1fx multiplier = %d final mobs (capped at %d)", 
                difficultyLevel, baseMobCount, playerCount, playerMultiplier, finalMobCount, maxMobCount));
        }
        
        return finalMobCount;
    }
    
    /**
     * Get random mob count for difficulty level
     */
    private int getRandomMobCountForDifficulty(String difficultyLevel) {
        Random random = new Random();
        
        // The case labels must match the difficultyLevels keys exactly, including case. Any other
        // name falls to the default range. nextInt(n) yields 0 to n-1, so each range includes both
        // ends.
        switch (difficultyLevel) {
            case "Very Easy":
                return 10 + random.nextInt(11); // 10-20 mobs
            case "Peaceful":
                return 12 + random.nextInt(11); // 12-22 mobs
            case "Easy":
                return 15 + random.nextInt(6); // 15-20 mobs
            case "Normal":
                return 15 + random.nextInt(16); // 15-30 mobs
            case "Hard":
                return 30 + random.nextInt(11); // 30-40 mobs
            case "Expert":
                return 35 + random.nextInt(11); // 35-45 mobs
            case "Master":
                return 42 + random.nextInt(9); // 42-50 mobs
            case "Nightmare":
                return 45 + random.nextInt(6); // 45-50 mobs
            case "Impossible":
                return 45 + random.nextInt(6); // 45-50 mobs
            default:
                return 15 + random.nextInt(11); // 15-25 mobs
        }
    }
    
    /**
     * Get the difficulty-adjusted health multiplier for enemies
     */
    public double getDifficultyAdjustedHealthMultiplier() {
        double baseHealth = plugin.getConfigUtils().getHealthMultiplier();
        double difficultyImpact = plugin.getConfigUtils().getDifficultyHealthImpact();
        
        // This is a linear offset around 1.0. With base 1.0, impact 0.5 and a multiplier of 1.4,
        // the result is 1.2, and a multiplier below 1.0 lowers it.
        return baseHealth + (getCurrentDifficultyMultiplier() - 1.0) * difficultyImpact;
    }
    
    /**
     * Get the difficulty-adjusted damage multiplier for enemies
     */
    public double getDifficultyAdjustedDamageMultiplier() {
        double baseDamage = plugin.getConfigUtils().getDamageMultiplier();
        double difficultyImpact = plugin.getConfigUtils().getDifficultyDamageImpact();
        
        return baseDamage + (getCurrentDifficultyMultiplier() - 1.0) * difficultyImpact;
    }
    
    /**
     * Get the difficulty-adjusted speed multiplier for enemies
     */
    public double getDifficultyAdjustedSpeedMultiplier() {
        double baseSpeed = plugin.getConfigUtils().getSpeedMultiplier();
        double difficultyImpact = plugin.getConfigUtils().getDifficultySpeedImpact();
        
        return baseSpeed + (getCurrentDifficultyMultiplier() - 1.0) * difficultyImpact;
    }
    
    /**
     * Get the base spawn interval adjusted for difficulty
     */
    public long getDifficultyAdjustedSpawnInterval() {
        long baseInterval = plugin.getConfigUtils().getBaseSpawnInterval();
        double intervalReduction = plugin.getConfigUtils().getDifficultySpawnIntervalReduction();
        
        // Higher difficulty = faster spawns (lower interval), scaled by config value
        double reduction = (getCurrentDifficultyMultiplier() - 1.0) * intervalReduction;
        // With a base of 100, a reduction of 0.5 and a multiplier of 1.6, the interval is 100 × (1
        // − 0.3) = 70. Below 1.0 the reduction turns negative and the interval grows.
        long adjustedInterval = (long) (baseInterval * (1.0 - reduction));
        
        // Apply configuration minimum
        long minInterval = plugin.getConfigUtils().getMinSpawnInterval();
        return Math.max(minInterval, adjustedInterval);
    }
    
    /**
     * Get difficulty information string for display
     */
    public String getDifficultyInfo() {
        return String.format("Difficulty: %.1fx (Players: %.1f, Gear: %.1f, XP: %.1f, Time: %.1f)", 
            currentDifficultyMultiplier, playerCountMultiplier, equipmentMultiplier, experienceMultiplier, timeMultiplier);
    }
    
    /**
     * Get difficulty level description
     */
    public String getDifficultyLevel() {
        if (difficultyOverrideEnabled) {
            return overrideDifficultyLevel;
        }
        return getDynamicDifficultyLevel();
    }
    
    /**
     * Force an immediate difficulty update
     */
    public void forceUpdate() {
        updateDifficulty();
    }
    
    /**
     * Get all difficulty multipliers for debugging
     */
    public Map<String, Double> getDifficultyComponents() {
        Map<String, Double> components = new HashMap<>();
        components.put("overall", currentDifficultyMultiplier);
        components.put("mob_quantity", playerCountMultiplier);
        components.put("equipment", equipmentMultiplier);
        components.put("experience", experienceMultiplier);
        components.put("time", timeMultiplier);
        return components;
    }
    
    /**
     * Reset difficulty to base values
     */
    public void resetDifficulty() {
        // The manual override is left untouched.
        currentDifficultyMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
        playerCountMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
        equipmentMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
        experienceMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
        timeMultiplier = plugin.getConfigUtils().getBaseDifficultyMultiplier();
        difficultyCache.clear();
    }
    
    /**
     * Clear the cache if it holds more than 50 entries
     */
    public int clearOldCacheEntries() {
        int sizeBefore = difficultyCache.size();
        if (difficultyCache.size() > 50) {
            difficultyCache.clear();
        }
        return sizeBefore - difficultyCache.size(); // Return number of cleared entries
    }
    
    public int clearCache() {
        int size = difficultyCache.size();
        difficultyCache.clear();
        return size;
    }
    
    /**
     * Set difficulty override - forces a specific difficulty level instead of dynamic
     */
    public boolean setDifficultyOverride(String difficultyLevel) {
        if (!difficultyLevels.containsKey(difficultyLevel)) {
            return false;
        }
        
        // containsKey above is case-sensitive, so only the exact key "Dynamic" reaches this
        // branch. The stored override multiplier is left as is but ignored while the override is
        // off.
        if ("Dynamic".equalsIgnoreCase(difficultyLevel)) {
            // Enable dynamic calculation
            this.difficultyOverrideEnabled = false;
            this.overrideDifficultyLevel = "Dynamic";
            plugin.getLogger().info("Difficulty override disabled - returning to dynamic calculation");
        } else {
            // Enable manual override
            this.difficultyOverrideEnabled = true;
            this.overrideDifficultyLevel = difficultyLevel;
            this.overrideDifficultyMultiplier = difficultyLevels.get(difficultyLevel);
            plugin.getLogger().info("Difficulty override set to: " + difficultyLevel + " (" + overrideDifficultyMultiplier + "x)");
        }
        
        return true;
    }
    
    /**
     * Check if difficulty override is enabled
     */
    public boolean isDifficultyOverrideEnabled() {
        return difficultyOverrideEnabled;
    }
    
    /**
     * Get the current override difficulty level
     */
    public String getOverrideDifficultyLevel() {
        return overrideDifficultyLevel;
    }
    
    /**
     * Get the next difficulty level in the cycle
     */
    public String getNextDifficultyLevel() {
        // The cycle follows insertion order: Dynamic, Very Easy, and so on up to Impossible, then
        // back to Dynamic via the modulo.
        String[] levels = difficultyLevels.keySet().toArray(new String[0]);
        
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].equals(overrideDifficultyLevel)) {
                return levels[(i + 1) % levels.length];
            }
        }
        
        return levels[0]; // Fallback
    }
    
    /**
     * Get available difficulty levels
     */
    public Set<String> getAvailableDifficultyLevels() {
        // This returns the map's live key view, not a copy.
        return difficultyLevels.keySet();
    }
    
    /**
     * Map the dynamically calculated multiplier to a difficulty level name
     */
    private String getDynamicDifficultyLevel() {
        double multiplier = currentDifficultyMultiplier;
        
        // Dynamic range: Easy to Nightmare only (0.7 to 1.8)
        if (multiplier <= 0.85) return "Easy";
        if (multiplier <= 1.1) return "Normal";
        if (multiplier <= 1.3) return "Hard";
        if (multiplier <= 1.5) return "Expert";
        if (multiplier <= 1.7) return "Master";
        return "Nightmare"; // 1.7+ 
    }
}
