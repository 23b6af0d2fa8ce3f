package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;
import com.dorvinor.plugin.utils.ConfigUtils;
import com.dorvinor.plugin.utils.RareItemFilter;
import com.dorvinor.plugin.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The offering of a Divine Horde event: one required material and amount, drawn by difficulty
 * tier, and the chest placed some distance from a random online player that the items go into.
 * Also prices and performs the XP-cost changes of the requirement (counted per player per event)
 * and hands out the rewards when the offering is complete.
 */
public class OfferingManager {

    private static final int MIN_CHEST_DISTANCE = 100;
    private static final int MAX_CHEST_DISTANCE = 200;
    private static final int PLACEMENT_ATTEMPTS = 10;
    /** XP levels each online player gets for a completed offering, before difficulty scaling. */
    private static final int BASE_REWARD_LEVELS = 5;
    private static final String CHEST_NAME = "Divine Offering";

    private final DorviNorPlugin plugin;
    private final Random random = new Random();
    /** Offering changes of each player during the current event. */
    private final Map<UUID, Integer> playerChanges = new ConcurrentHashMap<>();

    private Location chestLocation;
    private Material requiredMaterial;
    private int requiredAmount;
    private String currentOffering;

    public OfferingManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Event start: removes a chest left from an earlier event, draws a new requirement, places the
     * chest and resets every player's change count.
     */
    public void generateNewOffering() {
        removeChest();
        playerChanges.clear();
        drawRequirement(null);
        chestLocation = placeChest();
        plugin.getLogger().info("New offering: " + currentOffering + " at " + chestLocation);
    }

    /**
     * "<amount>x <Title Case Name>", e.g. "16x Oak Log"; null before the first offering.
     */
    public String getCurrentOffering() {
        return currentOffering;
    }

    public int getOfferingQuantity() {
        return requiredAmount;
    }

    public Location getChestLocation() {
        return chestLocation;
    }

    /**
     * True once the chest holds at least the required amount of the material, summed over stacks.
     */
    public boolean isOfferingComplete() {
        Chest chest = getChest();
        if (chest == null || requiredMaterial == null) return false;

        int count = 0;
        for (ItemStack item : chest.getInventory().getContents()) {
            if (item != null && item.getType() == requiredMaterial) {
                count += item.getAmount();
            }
        }
        return count >= requiredAmount;
    }

    /**
     * Takes the offered items and removes the chest, then gives every online player XP levels and
     * adds the offered items to their statistics.
     */
    public void giveRewards() {
        Chest chest = getChest();
        if (chest != null && requiredMaterial != null) {
            chest.getInventory().removeItem(new ItemStack(requiredMaterial, requiredAmount));
        }
        removeChest();

        ConfigUtils config = plugin.getConfigUtils();
        double levels = BASE_REWARD_LEVELS;
        if (config.isDifficultyBasedRewards()) {
            // reward-multiplier times the base per 1.0 of difficulty above 1.0: at 2.0 with 0.5 the
            // reward is 5 * 1.5 = 7.5, rounded to 8; at or below 1.0 it stays 5.
            levels *= 1.0 + Math.max(0, getDifficultyMultiplier() - 1.0) * config.getRewardMultiplierPerDifficulty();
        }
        int rewardLevels = (int) Math.round(levels);

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setLevel(player.getLevel() + rewardLevels);
            player.sendMessage(plugin.getMessageUtils().getRewardReceivedMessage());
            player.sendMessage(ChatColor.YELLOW + "+" + rewardLevels + " XP levels");

            if (plugin.getDataManager() != null && requiredMaterial != null) {
                plugin.getDataManager().getOrCreatePlayerStats(player.getUniqueId())
                        .itemsOffered.merge(requiredMaterial.name(), requiredAmount, Integer::sum);
            }
        }

        plugin.getLogger().info("Offering " + currentOffering + " completed; rewarded " + rewardLevels + " XP levels");
    }

    /**
     * An event is running, the player has changes left this event and enough levels for the cost.
     */
    public boolean canPlayerChangeOffering(Player player) {
        if (plugin.getEventManager() == null || !plugin.getEventManager().isEventActive()) return false;
        if (playerChanges.getOrDefault(player.getUniqueId(), 0) >= plugin.getConfigUtils().getMaxChanges()) return false;
        return player.getLevel() >= getXpCostForChange(player);
    }

    /**
     * base-cost * multiplier^(changes this event), times the difficulty multiplier when
     * difficulty-based-xp-cost is on, rounded. With 10 and 1.75: 10, 18, 31.
     */
    public int getXpCostForChange(Player player) {
        ConfigUtils config = plugin.getConfigUtils();
        int changes = playerChanges.getOrDefault(player.getUniqueId(), 0);
        double cost = config.getBaseXpCost() * Math.pow(config.getXpMultiplier(), changes);
        if (config.isDifficultyBasedXPCost()) {
            cost *= getDifficultyMultiplier();
        }
        return (int) Math.round(cost);
    }

    /**
     * Counts the change and draws a requirement of another material for the same chest. The
     * caller takes the levels and records the change in the statistics.
     */
    public void changeOffering(Player player) {
        playerChanges.merge(player.getUniqueId(), 1, Integer::sum);
        drawRequirement(requiredMaterial);

        plugin.getLogger().info(player.getName() + " changed the offering to " + currentOffering);
        if (plugin.getDivineMessenger() != null) {
            plugin.getDivineMessenger().sendDivineMessage(DivineMessenger.MessageType.OFFERING_CHANGED,
                    currentOffering, requiredAmount);
        }
    }

    /**
     * Removes the placed chest and forgets the offering.
     */
    public void cleanup() {
        removeChest();
        forgetOffering();
    }

    /**
     * Like cleanup, but leaves the block alone when the chest's world is no longer loaded.
     */
    public void emergencyCleanup() {
        try {
            if (chestLocation != null && Bukkit.getWorlds().contains(chestLocation.getWorld())) {
                removeChest();
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to remove offering chest: " + e.getMessage());
        }
        chestLocation = null;
        forgetOffering();
    }

    private void forgetOffering() {
        requiredMaterial = null;
        requiredAmount = 0;
        currentOffering = null;
        playerChanges.clear();
    }

    private double getDifficultyMultiplier() {
        return plugin.getDifficultyManager() != null
                ? plugin.getDifficultyManager().getCurrentDifficultyMultiplier() : 1.0;
    }

    /**
     * Tier by difficulty level: Easy/Normal (up to 1.1) easy, Hard/Expert (up to 1.5) common,
     * Master (up to 1.7) rare, above that legendary.
     */
    private String selectTier() {
        double difficulty = getDifficultyMultiplier();
        if (difficulty <= 1.1) return "easy";
        if (difficulty <= 1.5) return "common";
        if (difficulty <= 1.7) return "rare";
        return "legendary";
    }

    /**
     * Draws a requirement from the tier's allowed pool, leaving out the excluded material (the
     * current one, when changing). An empty pool gives the tier's safe fallback range.
     */
    private void drawRequirement(Material exclude) {
        String tier = selectTier();
        List<String> pool = new ArrayList<>(RareItemFilter.filterBlacklistedItems(VersionUtils.getVersionSafeOfferings(tier)));
        if (exclude != null) {
            pool.removeIf(entry -> entry.split(":")[0].equals(exclude.name()));
        }
        if (pool.isEmpty()) {
            pool = Arrays.asList(RareItemFilter.getSafeFallbackItem(tier));
        }

        // "MATERIAL:amount" or, for the fallback, "MATERIAL:min-max"
        String[] parts = pool.get(random.nextInt(pool.size())).split(":");
        String[] range = parts[1].split("-");
        int min = Integer.parseInt(range[0]);
        int max = Integer.parseInt(range[range.length - 1]);

        requiredMaterial = Material.valueOf(parts[0]);
        requiredAmount = min + random.nextInt(max - min + 1);
        currentOffering = requiredAmount + "x " + formatName(requiredMaterial.name());
    }

    /**
     * An enum name in title case: OAK_LOG becomes "Oak Log" (also used for the horde's mob names).
     */
    static String formatName(String enumName) {
        StringBuilder name = new StringBuilder();
        for (String word : enumName.toLowerCase().split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /**
     * Places the chest on the ground MIN..MAX_CHEST_DISTANCE blocks from a random online player, or
     * from the first world's spawn when nobody is online. Spots on water and other non-solid tops
     * are retried a few times.
     */
    private Location placeChest() {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        Location center = players.isEmpty()
                ? Bukkit.getWorlds().get(0).getSpawnLocation()
                : players.get(random.nextInt(players.size())).getLocation();
        World world = center.getWorld();

        Block block = null;
        for (int attempt = 0; attempt < PLACEMENT_ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            double distance = MIN_CHEST_DISTANCE + random.nextDouble() * (MAX_CHEST_DISTANCE - MIN_CHEST_DISTANCE);
            int x = center.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
            int z = center.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
            int groundY = world.getHighestBlockYAt(x, z);
            block = world.getBlockAt(x, groundY + 1, z);
            if (world.getBlockAt(x, groundY, z).getType().isSolid()) break;
        }

        block.setType(Material.CHEST);
        if (block.getState() instanceof Chest) {
            Chest chest = (Chest) block.getState();
            chest.setCustomName(ChatColor.GOLD + "" + ChatColor.BOLD + CHEST_NAME);
            chest.update();
        }
        return block.getLocation();
    }

    /**
     * The placed chest, or null when there is none or its block is no longer a chest.
     */
    private Chest getChest() {
        if (chestLocation == null || chestLocation.getWorld() == null) return null;
        Block block = chestLocation.getBlock();
        if (block.getType() != Material.CHEST || !(block.getState() instanceof Chest)) return null;
        return (Chest) block.getState();
    }

    private void removeChest() {
        if (chestLocation == null) return;
        if (chestLocation.getWorld() != null && chestLocation.getBlock().getType() == Material.CHEST) {
            chestLocation.getBlock().setType(Material.AIR);
        }
        chestLocation = null;
    }
}
