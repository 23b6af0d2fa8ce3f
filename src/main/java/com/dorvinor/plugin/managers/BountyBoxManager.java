package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;
import com.dorvinor.plugin.utils.RareItemFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Every instance registers its own event handlers in the constructor and keeps its own maps, so
 * each box's state lives only in the instance that handled its placement.
 */
public class BountyBoxManager implements Listener {

    private final DorviNorPlugin plugin;
    /**
     * One generator is shared by the tier roll, the pick among offering strings and the amount
     * roll inside each offering's range.
     */
    private final Random random = new Random();

    /**
     * Checked before placement in onBlockPlace, and also enforced by removeEldestEntry on
     * activeBountyBoxes.
     */
    private static final int MAX_BOUNTY_BOXES = 50; // Maximum active bounty boxes

    // LRU map that evicts the least recently accessed box beyond the limit
    private final Map<Location, BountyBoxData> activeBountyBoxes = new LinkedHashMap<Location, BountyBoxData>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Location, BountyBoxData> eldest) {
            // The map is access-ordered (third constructor argument true), so every get call moves
            // an entry to the tail, including the get each repeating task makes on every run.
            // Eviction here only drops the map entry; the box's tasks then find the key missing on
            // their next run and cancel themselves.
            return size() > MAX_BOUNTY_BOXES;
        }
    };

    /**
     * Task handles are kept so a box's repeating work can be cancelled by location.
     * stopBountyBoxEffects and the cleanup methods remove a handle before cancelling it.
     */
    private final Map<Location, BukkitTask> particleTasks = new ConcurrentHashMap<>();
    private final Map<Location, BukkitTask> checkTasks = new ConcurrentHashMap<>();

    // Persistent hologram system with cleanup and size limits
    private static final int MAX_HOLOGRAPHIC_ENTITIES = 200; // Limit total entities

    private final Map<Location, List<ArmorStand>> holographicEntities = new LinkedHashMap<Location, List<ArmorStand>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Location, List<ArmorStand>> eldest) {
            // Past 200 tracked locations the least recently accessed one is dropped.
            // cleanupHolographicEntitiesForLocation removes its stands from the world and cancels
            // all three tasks for that location before the entry is discarded.
            if (size() > MAX_HOLOGRAPHIC_ENTITIES) {
                Location location = eldest.getKey();
                cleanupHolographicEntitiesForLocation(location);
                return true;
            }
            return false;
        }
    };

    /**
     * Holds the once-per-second task that creates or removes a box's text stands depending on
     * whether players are near.
     */
    private final Map<Location, BukkitTask> hologramTasks = new ConcurrentHashMap<>();

    // Configuration constants
    private static final int DELAY_MINUTES = 30;
    /**
     * Applied when the last remaining box is broken; DELAY_MINUTES is the floor the horde timer is
     * raised to when a box is fulfilled.
     */
    private static final int FALLBACK_MINUTES = 3;
    /**
     * isBountyBox compares against this text after stripping color codes, so the colored display
     * name set in createBountyBoxItem still matches.
     */
    private static final String BOUNTY_BOX_NAME = "Extended Bounty Box";

    public BountyBoxManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
        // Registration happens during construction, so the handlers start receiving events as soon
        // as the manager is built.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Per-box state. requiredOffering is the display text built from requiredItems; creationTime
     * starts the 45-minute reroll clock in startBountyBoxMonitoring; placer supplies the name used
     * in broadcasts and is passed on when the next requirement is generated.
     */
    private static class BountyBoxData {
        String requiredOffering;
        List<ItemStack> requiredItems;
        boolean isFulfilled;
        Player placer;
        long creationTime;

        BountyBoxData(String offering, List<ItemStack> items, Player placer) {
            this.requiredOffering = offering;
            this.requiredItems = items;
            this.isFulfilled = false;
            this.placer = placer;
            this.creationTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds the chest item players hold. The display name carries BOUNTY_BOX_NAME so isBountyBox
     * recognises it later; if the item has no meta, a plain chest is returned, which isBountyBox
     * rejects.
     */
    public ItemStack createBountyBoxItem() {
        ItemStack bountyBox = new ItemStack(Material.CHEST);
        ItemMeta meta = bountyBox.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + BOUNTY_BOX_NAME);
            List<String> lore = Arrays.asList(
                    ChatColor.GRAY + "A mystical chest that can delay divine wrath",
                    "",
                    ChatColor.YELLOW + "How to use:",
                    ChatColor.GRAY + "• Place the chest down",
                    ChatColor.GRAY + "• Check the required offering above the chest",
                    ChatColor.GRAY + "• Place the required items inside",
                    ChatColor.GRAY + "• Receive 30 minutes of peace!",
                    "",
                    ChatColor.GREEN + "Benefits:",
                    ChatColor.GRAY + "• Delays next horde by 30 minutes",
                    ChatColor.GRAY + "• Resets offering after each use",
                    ChatColor.GRAY + "• Can be broken and replaced",
                    "",
                    ChatColor.RED + "Warning:",
                    ChatColor.GRAY + "Breaking without replacement resets timer to 3 minutes!",
                    "",
                    ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Crafted with ancient knowledge..."
            );
            meta.setLore(lore);
            bountyBox.setItemMeta(meta);
        }

        return bountyBox;
    }

    /**
     * Returns true for any chest whose color-stripped display name contains the box name, so a
     * chest renamed to include that text counts too. A null item, any other material, missing meta
     * or a missing display name gives false.
     */
    public boolean isBountyBox(ItemStack item) {
        if (item == null || item.getType() != Material.CHEST) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;

        String displayName = ChatColor.stripColor(meta.getDisplayName());
        return displayName.contains(BOUNTY_BOX_NAME);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();

        // Placement of any other item is ignored here, so ordinary chests never reach the limit
        // check or gain an entry.
        if (!isBountyBox(item)) return;

        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        Location location = block.getLocation();

        // Check if we've reached the bounty box limit
        if (activeBountyBoxes.size() >= MAX_BOUNTY_BOXES) {
            player.sendMessage(ChatColor.RED + "Maximum number of bounty boxes reached. Remove some existing boxes first.");
            // Cancelling stops the block from being placed at all, so no entry or task is created
            // for this location.
            event.setCancelled(true);
            return;
        }

        // The entry goes in before the tasks start, because each task cancels itself on any run
        // where the location is missing from activeBountyBoxes.
        BountyBoxData data = generateNewBountyBox(player);
        activeBountyBoxes.put(location, data);

        // Renaming the chest's block state sets the title players see when they open it; update()
        // writes the change back to the world.
        if (block.getState() instanceof Chest) {
            Chest chest = (Chest) block.getState();
            chest.setCustomName(ChatColor.GOLD + "" + ChatColor.BOLD + "Extended Bounty Box");
            chest.update();
        }

        startBountyBoxEffects(location);
        startBountyBoxMonitoring(location);
        startPersistentHologram(location);

        player.sendMessage(ChatColor.GREEN + "✅ Extended Bounty Box placed!");
        plugin.getLogger().info(player.getName() + " placed a Bounty Box requiring: " + data.requiredOffering);
    }

    /**
     * HIGHEST priority with ignoreCancelled means this runs after lower-priority handlers and is
     * skipped when one of them cancelled the break, so a box is only torn down for a break that
     * goes ahead.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Location location = block.getLocation();

        if (!activeBountyBoxes.containsKey(location)) return;

        Player player = event.getPlayer();
        // The data is read before removeBountyBox deletes it, so the log line can still name the
        // offering that was required.
        BountyBoxData data = activeBountyBoxes.get(location);

        removeBountyBox(location);

        // Counted after this box's removal, so the box being broken never counts as another active
        // box.
        boolean hasOtherBoxes = !activeBountyBoxes.isEmpty();

        if (!hasOtherBoxes) {
            if (plugin.getEventManager() != null) {
                // With no box left, the timer is set outright to FALLBACK_MINUTES, whatever it was
                // before, for example 28 minutes becomes 3.
                plugin.getEventManager().setTimeUntilNextEvent(FALLBACK_MINUTES);
            }

            Bukkit.broadcastMessage(ChatColor.RED + "⚠️ " + player.getName() + " broke the last Extended Bounty Box!");
            Bukkit.broadcastMessage(ChatColor.YELLOW + "Next horde timer reset to " + FALLBACK_MINUTES + " minutes!");
        } else {
            player.sendMessage(ChatColor.YELLOW + "Extended Bounty Box removed. Other boxes still active.");
        }

        plugin.getLogger().info(player.getName() + " broke a Bounty Box (" + data.requiredOffering + "). Other active boxes: " + activeBountyBoxes.size());

        // The normal block drop is suppressed and a freshly built box item dropped instead, so the
        // player gets back an item isBountyBox recognises rather than a plain chest.
        event.setDropItems(false);
        ItemStack bountyBoxItem = createBountyBoxItem();
        location.getWorld().dropItemNaturally(location, bountyBoxItem);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only player clicks are handled, and only on inventories whose holder is a Chest at a
        // location tracked as a box.
        if (!(event.getWhoClicked() instanceof Player)) return;

        Inventory inventory = event.getInventory();
        if (inventory.getHolder() == null) return;

        if (inventory.getHolder() instanceof Chest) {
            Chest chest = (Chest) inventory.getHolder();
            Location chestLocation = chest.getLocation();

            if (chestLocation != null && activeBountyBoxes.containsKey(chestLocation)) {
                // The click event fires before the click changes the inventory, so the count waits
                // one tick to see the new contents.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    checkBountyBoxCompletion(chestLocation);
                }, 1L);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Inventory inventory = event.getInventory();
        if (inventory.getHolder() == null) return;

        if (inventory.getHolder() instanceof Chest) {
            Chest chest = (Chest) inventory.getHolder();
            Location chestLocation = chest.getLocation();

            if (chestLocation != null && activeBountyBoxes.containsKey(chestLocation)) {
                // On close the check waits five ticks before counting the chest contents.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    checkBountyBoxCompletion(chestLocation);
                }, 5L);
            }
        }
    }

    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        ItemStack result = event.getRecipe().getResult();

        if (!isBountyBox(result)) {
            return;
        }
    }

    /**
     * Roll a tier, list that tier's offering strings, filter them through RareItemFilter, pick one
     * at random and parse it into a scaled item stack. For example tier "easy" may pick
     * "COAL:20-32", roll 25, and with a multiplier of 1.8 yield 45 coal, shown as "45x Coal".
     */
    private BountyBoxData generateNewBountyBox(Player placer) {
        String tier = selectBountyBoxTier();
        List<String> possibleOfferings = getBountyBoxOfferings(tier);
        possibleOfferings = RareItemFilter.filterBlacklistedItems(possibleOfferings);

        // Covers an unknown tier, whose list is empty, and a filter that removed every entry; the
        // tier's fallback item is then the only choice.
        if (possibleOfferings.isEmpty()) {
            possibleOfferings = Arrays.asList(RareItemFilter.getSafeFallbackItem(tier));
        }

        double premiumMultiplier = calculatePremiumMultiplier();
        String selectedOffering = possibleOfferings.get(random.nextInt(possibleOfferings.size()));
        List<ItemStack> requiredItems = parseOfferingString(selectedOffering, premiumMultiplier);
        String offeringText = formatOfferingString(requiredItems);

        return new BountyBoxData(offeringText, requiredItems, placer);
    }

    /**
     * Result is 1.5 plus 0.3 times the difficulty multiplier, or times 1.0 without a difficulty
     * manager. Difficulty 1.0 gives 1.8 and difficulty 2.0 gives 2.1, so every rolled amount grows
     * before the clamp in parseOfferingString.
     */
    private double calculatePremiumMultiplier() {
        double difficultyMultiplier = 1.0;
        if (plugin.getDifficultyManager() != null) {
            difficultyMultiplier = plugin.getDifficultyManager().getCurrentDifficultyMultiplier();
        }

        return 1.5 + (difficultyMultiplier * 0.3);
    }

    /**
     * Blends server difficulty (30%) with average player gear and level (70%) and cuts a uniform
     * roll into four bands. With difficulty 1.0 and capability 0.5 the blend is 0.65, easy is
     * below 0.335, common below 0.77, rare below 0.99, leaving legendary the last 1%.
     */
    private String selectBountyBoxTier() {
        double difficultyMultiplier = 1.0;
        if (plugin.getDifficultyManager() != null) {
            difficultyMultiplier = plugin.getDifficultyManager().getCurrentDifficultyMultiplier();
        }

        double playerCapability = assessPlayerCapabilities();
        double combinedDifficulty = (difficultyMultiplier * 0.3) + (playerCapability * 0.7);

        double rand = random.nextDouble();

        // Higher combined difficulty shrinks the easy tier
        double easyThreshold = Math.max(0.4 - (combinedDifficulty * 0.1), 0.2);
        // The common band is at least 0.4 wide and starts wherever easy ends, so together easy and
        // common always cover at least 0.6 of the roll.
        double commonThreshold = easyThreshold + Math.max(0.4, 0.5 - (combinedDifficulty * 0.1));
        double rareThreshold = 0.99; // 1% chance for legendary

        if (rand < easyThreshold) return "easy";
        else if (rand < commonThreshold) return "common";
        else if (rand < rareThreshold) return "rare";
        else return "legendary";
    }

    /**
     * Scores each online player between 0 and 1 and averages them. A player with all four armor
     * pieces (6.0), items in both hands (3.0) and level 40 (2.0) scores 11.0 raw, which is 11/15 ≈
     * 0.733.
     */
    private double assessPlayerCapabilities() {
        // With nobody online the capability falls back to 1.0, the same value as the final guard
        // after the loop.
        if (Bukkit.getOnlinePlayers().isEmpty()) return 1.0;

        double totalCapability = 0;
        int playerCount = 0;

        for (Player player : Bukkit.getOnlinePlayers()) {
            double playerScore = 0;

            if (player.getInventory().getHelmet() != null) playerScore += 1.5;
            if (player.getInventory().getChestplate() != null) playerScore += 2.0;
            if (player.getInventory().getLeggings() != null) playerScore += 1.5;
            if (player.getInventory().getBoots() != null) playerScore += 1.0;
            if (player.getInventory().getItemInMainHand().getType() != Material.AIR) playerScore += 2.0;
            if (player.getInventory().getItemInOffHand().getType() != Material.AIR) playerScore += 1.0;

            // Levels add one point per 20, capped at 5 from level 100 upward.
            double xpScore = Math.min(player.getLevel() / 20.0, 5.0);
            playerScore += xpScore;

            // The raw score can reach at most 14 (6 for armor, 3 for hands, 5 for levels), so a
            // single player's score tops out at 14/15 ≈ 0.933 and the cap of 1.0 is never reached.
            playerScore = Math.min(playerScore / 15.0, 1.0);

            totalCapability += playerScore;
            playerCount++;
        }

        return playerCount > 0 ? totalCapability / playerCount : 1.0;
    }

    /**
     * Each entry is "MATERIAL:min-max". Repeated materials weight the random pick: in the easy
     * list, coal appears three times among eight entries, so coal is picked 3 times in 8. An
     * unknown tier name leaves the list empty.
     */
    private List<String> getBountyBoxOfferings(String tier) {
        List<String> offerings = new ArrayList<>();

        double difficultyMultiplier = 1.0;
        if (plugin.getDifficultyManager() != null) {
            difficultyMultiplier = plugin.getDifficultyManager().getCurrentDifficultyMultiplier();
        }

        // Iron enters the common and rare lists only at a difficulty multiplier of 1.3 or more;
        // the legendary list includes iron at any difficulty.
        boolean ironAvailable = difficultyMultiplier >= 1.3;

        switch (tier.toLowerCase()) {
            case "easy":
                offerings.addAll(Arrays.asList(
                        "COAL:20-32",
                        "REDSTONE:12-24",
                        "STONE:24-48",
                        "COAL:24-40",
                        "REDSTONE:16-30",
                        "COBBLESTONE:40-64",
                        "COAL:28-36",
                        "REDSTONE:20-32"
                ));
                break;

            case "common":
                if (ironAvailable) {
                    offerings.addAll(Arrays.asList(
                            "COAL:32-48",
                            "REDSTONE:20-32",
                            "IRON_INGOT:8-16",
                            "STONE:32-48",
                            "COAL:36-50",
                            "REDSTONE:24-36",
                            "IRON_INGOT:10-20"
                    ));

                    // Material.valueOf throws IllegalArgumentException for a name this server does
                    // not know, so copper is added only when the material exists and the exception
                    // is otherwise ignored.
                    try {
                        Material.valueOf("COPPER_INGOT");
                        offerings.add("COPPER_INGOT:12-24");
                    } catch (IllegalArgumentException e) {}
                } else {
                    offerings.addAll(Arrays.asList(
                            "COAL:32-48",
                            "REDSTONE:20-32",
                            "STONE:32-48",
                            "COAL:36-50",
                            "REDSTONE:24-36",
                            "COBBLESTONE:48-64",
                            "COAL:40-52",
                            "REDSTONE:28-40"
                    ));
                }
                break;

            case "rare":
                if (ironAvailable) {
                    offerings.addAll(Arrays.asList(
                            "IRON_INGOT:16-32",
                            "COAL:40-64",
                            "REDSTONE:32-48",
                            "IRON_INGOT:20-36",
                            "COAL:48-64",
                            "REDSTONE:36-52",
                            "STONE:48-64"
                    ));
                } else {
                    offerings.addAll(Arrays.asList(
                            "COAL:40-64",
                            "REDSTONE:32-48",
                            "STONE:48-64",
                            "COAL:48-64",
                            "REDSTONE:36-52",
                            "COBBLESTONE:64-64"
                    ));
                }
                break;

            case "legendary":
                offerings.addAll(Arrays.asList(
                        "IRON_INGOT:24-48",
                        "DIAMOND:2-6",
                        "EMERALD:6-12",
                        "IRON_INGOT:28-52",
                        "COAL:56-64",
                        "REDSTONE:48-64",
                        "GOLD_INGOT:8-16"
                ));

                try {
                    Material.valueOf("COPPER_INGOT");
                    offerings.add("COPPER_INGOT:20-40");
                } catch (IllegalArgumentException e) {}

                // Netherite joins the legendary list only at difficulty 2.0 or higher and, as with
                // copper, only when the server knows the material.
                if (difficultyMultiplier >= 2.0) {
                    try {
                        Material.valueOf("NETHERITE_INGOT");
                        offerings.add("NETHERITE_INGOT:1-2");
                    } catch (IllegalArgumentException e) {}
                }
                break;
        }

        return offerings;
    }

    /**
     * Accepts "MATERIAL:min-max" or "MATERIAL:n". Anything without exactly one colon yields an
     * empty list. An unknown material, a non-numeric amount, or max below min (which makes nextInt
     * throw) falls into the catch and yields three diamonds instead.
     */
    private List<ItemStack> parseOfferingString(String offeringString, double premiumMultiplier) {
        List<ItemStack> items = new ArrayList<>();

        try {
            String[] parts = offeringString.split(":");
            if (parts.length != 2) return items;

            Material material = Material.valueOf(parts[0]);
            String[] amountParts = parts[1].split("-");

            int amount;
            if (amountParts.length == 2) {
                int min = Integer.parseInt(amountParts[0]);
                int max = Integer.parseInt(amountParts[1]);
                // Inclusive range: "COAL:20-32" gives nextInt(13) + 20, so any value from 20 to
                // 32.
                amount = random.nextInt(max - min + 1) + min;
            } else {
                amount = Integer.parseInt(parts[1]);
            }

            // The scaled amount is rounded, then held between 1 and 64, one stack. For example 40
            // coal at 1.8 is 72, which becomes 64, so high rolls in the larger ranges often end at
            // a full stack.
            amount = (int) Math.round(amount * premiumMultiplier);
            amount = Math.max(1, amount);
            amount = Math.min(64, amount);

            items.add(new ItemStack(material, amount));

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to parse bounty box offering: " + offeringString);
            items.add(new ItemStack(Material.DIAMOND, 3));
        }

        return items;
    }

    /**
     * Turns each stack into "amount x Title Case Name", joined by commas: 45 of IRON_INGOT becomes
     * "45x Iron Ingot". An empty list gives "Unknown".
     */
    private String formatOfferingString(List<ItemStack> items) {
        if (items.isEmpty()) return "Unknown";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            ItemStack item = items.get(i);
            String materialName = item.getType().name().toLowerCase().replace("_", " ");

            String[] words = materialName.split(" ");
            StringBuilder formatted = new StringBuilder();
            for (String word : words) {
                if (word.length() > 0) {
                    formatted.append(Character.toUpperCase(word.charAt(0)));
                    if (word.length() > 1) {
                        formatted.append(word.substring(1));
                    }
                    formatted.append(" ");
                }
            }

            sb.append(item.getAmount()).append("x ").append(formatted.toString().trim());

            if (i < items.size() - 1) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    private void startBountyBoxEffects(Location location) {
        // Runs every 4 ticks from the next tick onward and stops itself once the box is gone or
        // marked fulfilled. tickCounter drives the animation angles and the action-bar timing.
        BukkitTask task = new BukkitRunnable() {
            private int tickCounter = 0;

            @Override
            public void run() {
                if (!activeBountyBoxes.containsKey(location)) {
                    cancel();
                    return;
                }

                BountyBoxData data = activeBountyBoxes.get(location);
                if (data.isFulfilled) {
                    cancel();
                    return;
                }

                tickCounter++;

                createBountyBoxVisualEffects(location, data, tickCounter);

                if (tickCounter % 40 == 0) { // Every 8 seconds
                    displayActionBarInfo(location, data);
                }
            }
        }.runTaskTimer(plugin, 0L, 4L); // 0.2 second intervals

        particleTasks.put(location, task);
    }

    private void startBountyBoxMonitoring(Location location) {
        // Starts after one second and runs every 40 ticks. Because it reads the entry from
        // activeBountyBoxes on each run, it keeps working after completion or a timeout reroll
        // replaces the data, without being restarted.
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!activeBountyBoxes.containsKey(location)) {
                    cancel();
                    return;
                }

                BountyBoxData data = activeBountyBoxes.get(location);

                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - data.creationTime;
                long timeoutMillis = 45 * 60 * 1000; // 45 minutes

                // The timeout is measured from the current data's creationTime, and each new
                // requirement restarts that clock. A timed-out box is rerolled instead of checked
                // on this run.
                if (elapsedTime >= timeoutMillis && !data.isFulfilled) {
                    regenerateBountyBoxRequirement(location);
                    return;
                }

                checkBountyBoxCompletion(location);
            }
        }.runTaskTimer(plugin, 20L, 40L); // Check every 2 seconds

        checkTasks.put(location, task);
    }

    private void startPersistentHologram(Location location) {
        // Once per second, creates the three text lines when a player in the same world is within
        // 35 blocks and the location has no tracked stands, and removes them when nobody is that
        // close.
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // Check if bounty box still exists
                if (!activeBountyBoxes.containsKey(location)) {
                    cancel();
                    return;
                }

                BountyBoxData data = activeBountyBoxes.get(location);

                // Check if any players are nearby (within 35 blocks)
                boolean hasNearbyPlayers = false;
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.getWorld().equals(location.getWorld()) &&
                            player.getLocation().distance(location) <= 35) {
                        hasNearbyPlayers = true;
                        break;
                    }
                }

                // Check if hologram already exists
                boolean hologramExists = holographicEntities.containsKey(location) &&
                        !holographicEntities.get(location).isEmpty();

                // If players are nearby and no hologram exists, create it
                if (hasNearbyPlayers && !hologramExists) {
                    createPersistentHolographicText(location, data);
                }
                // If no players nearby and hologram exists, clean it up
                else if (!hasNearbyPlayers && hologramExists) {
                    cleanupHolographicEntities(location);
                }

            }
        }.runTaskTimer(plugin, 20L, 20L); // Check every 1 second

        hologramTasks.put(location, task);
    }

    /**
     * The three lines sit 2.4, 2.1 and 1.8 blocks above the block's corner, offset by 0.5 on x and
     * z to the block's center, with the header on top.
     */
    private void createPersistentHolographicText(Location location, BountyBoxData data) {

        // Position lines centered above the chest
        Location hologramBase = location.clone().add(0.5, 1.8, 0.5);

        // Line 1: Bounty Box header (topmost)
        createPersistentFloatingTextLine(location, hologramBase.clone().add(0, 0.6, 0), "§d⭐ BOUNTY BOX");

        // Line 2: Requirements (middle) - full text
        createPersistentFloatingTextLine(location, hologramBase.clone().add(0, 0.3, 0), "§e" + data.requiredOffering);

        // Line 3: Status (bottom)
        String statusText = data.isFulfilled ? "§a✓ Ready" : "§6⏳ Needed";
        createPersistentFloatingTextLine(location, hologramBase.clone().add(0, 0, 0), statusText);

    }

    /**
     * The stand is invisible, small, gravity-free and a marker, so only its name floats as text.
     * Metadata tags it as a plugin bounty-box hologram with its creation time. The stand is added
     * to the list kept for the box's location, not for the text position.
     */
    private void createPersistentFloatingTextLine(Location bountyBoxLocation, Location textLocation, String text) {
        try {
            ArmorStand textStand = (ArmorStand) textLocation.getWorld().spawnEntity(textLocation, EntityType.ARMOR_STAND);
            textStand.setVisible(false);
            textStand.setGravity(false);
            textStand.setCollidable(false);
            textStand.setInvulnerable(true);
            textStand.setSmall(true);
            textStand.setMarker(true);
            textStand.setCustomName(ChatColor.translateAlternateColorCodes('§', text));
            textStand.setCustomNameVisible(true);

            // Mark as plugin entity and store creation time
            textStand.setMetadata("divine_hordes_entity", new FixedMetadataValue(plugin, "bounty_box_hologram"));
            textStand.setMetadata("divine_hordes_bounty_box", new FixedMetadataValue(plugin, true));
            textStand.setMetadata("divine_hordes_created", new FixedMetadataValue(plugin, System.currentTimeMillis()));

            // Store reference for cleanup
            List<ArmorStand> entities = holographicEntities.get(bountyBoxLocation);
            if (entities == null) {
                entities = new ArrayList<>();
                holographicEntities.put(bountyBoxLocation, entities);
            }

            // Limit number of entities per location
            if (entities.size() < 10) { // Max 10 entities per bounty box location
                // Under the cap the stand is just tracked; at ten the oldest entry is removed both
                // from the list and from the world before the new one is added.
                entities.add(textStand);
            } else {
                // Remove oldest entity
                ArmorStand oldest = entities.remove(0);
                if (oldest != null && oldest.isValid()) {
                    oldest.remove();
                }
                entities.add(textStand);
            }

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to create persistent hologram at " + textLocation + ": " + e.getMessage());
        }
    }

    /**
     * Nothing happens for a missing or already fulfilled entry, or when the block is no longer a
     * chest. Every required stack must be present; the first shortfall returns without completing.
     */
    private void checkBountyBoxCompletion(Location location) {
        BountyBoxData data = activeBountyBoxes.get(location);
        if (data == null || data.isFulfilled) return;

        Block block = location.getBlock();
        if (block.getType() != Material.CHEST || !(block.getState() instanceof Chest)) {
            return;
        }

        Chest chest = (Chest) block.getState();
        Inventory inventory = chest.getInventory();

        for (ItemStack requiredItem : data.requiredItems) {
            if (!hasEnoughItems(inventory, requiredItem)) {
                return;
            }
        }

        completeBountyBox(location);
    }

    /**
     * Counts by material only, summing across all slots and ignoring names or other meta. A
     * requirement of 45 coal is met by stacks of 32 and 20 (52 in total).
     */
    private boolean hasEnoughItems(Inventory inventory, ItemStack requiredItem) {
        int count = 0;
        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType() == requiredItem.getType()) {
                count += item.getAmount();
            }
        }
        return count >= requiredItem.getAmount();
    }

    /**
     * Marks the box fulfilled, takes the offering out of the chest, raises the horde timer, plays
     * the effects, broadcasts, then replaces the entry with a fresh requirement at the same
     * location.
     */
    private void completeBountyBox(Location location) {
        BountyBoxData data = activeBountyBoxes.get(location);
        if (data == null) return;

        data.isFulfilled = true;

        Block block = location.getBlock();
        if (block.getState() instanceof Chest) {
            Chest chest = (Chest) block.getState();
            Inventory inventory = chest.getInventory();

            for (ItemStack requiredItem : data.requiredItems) {
                removeItems(inventory, requiredItem);
            }
        }

        if (plugin.getEventManager() != null) {
            int currentTime = plugin.getEventManager().getTimeUntilNextEvent();
            // The timer is raised to at least DELAY_MINUTES, not added to: 5 minutes left becomes
            // 30, while 50 left stays 50.
            int newTime = Math.max(currentTime, DELAY_MINUTES);
            plugin.getEventManager().setTimeUntilNextEvent(newTime);
        }

        // The old hologram goes before the completion text is added to the same list
        cleanupHolographicEntities(location);
        createCompletionEffects(location);

        String placerName = data.placer != null ? data.placer.getName() : "Someone";
        Bukkit.broadcastMessage(ChatColor.GREEN + "✅ " + placerName + "'s Extended Bounty Box has been fulfilled!");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "Next horde delayed by " + DELAY_MINUTES + " minutes!");

        // The new requirement is rolled for the same placer and gets its own creationTime, so the
        // 45-minute timeout restarts.
        BountyBoxData newData = generateNewBountyBox(data.placer);
        newData.isFulfilled = false;
        activeBountyBoxes.put(location, newData);

        // The effects task is replaced with a new one for the new requirement, which starts its
        // tick counter again from zero.
        stopBountyBoxEffects(location);
        startBountyBoxEffects(location);

        // Notify nearby players about reset
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(location.getWorld()) &&
                    player.getLocation().distance(location) <= 15) {
                player.sendMessage(ChatColor.BLUE + "🔄 Bounty Box reset with new requirement!");
            }
        }

        // Create the new hologram
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(location.getWorld()) &&
                    player.getLocation().distance(location) <= 35) {
                createPersistentHolographicText(location, newData);
                break;
            }
        }

        plugin.getLogger().info("Bounty Box completed by " + placerName + ". New requirement: " + newData.requiredOffering);
    }

    /**
     * Rolls a new requirement, empties the whole chest (partial offerings and any other contents),
     * and restarts the effects and hologram, while the monitoring task keeps running on the new
     * data.
     */
    private void regenerateBountyBoxRequirement(Location location) {
        BountyBoxData data = activeBountyBoxes.get(location);
        if (data == null) return;

        // Generate new requirement
        BountyBoxData newData = generateNewBountyBox(data.placer);
        newData.isFulfilled = false;
        activeBountyBoxes.put(location, newData);

        // Clear the chest inventory
        Block block = location.getBlock();
        if (block.getState() instanceof Chest) {
            Chest chest = (Chest) block.getState();
            chest.getInventory().clear();
        }

        // Restart effects with new requirement
        stopBountyBoxEffects(location);
        startBountyBoxEffects(location);

        String placerName = data.placer != null ? data.placer.getName() : "Someone";

        // Notify nearby players about the timeout
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(location.getWorld()) &&
                    player.getLocation().distance(location) <= 15) {
                player.sendMessage(ChatColor.GOLD + "⏰ " + placerName + "'s Bounty Box has timed out after 45 minutes!");
                player.sendMessage(ChatColor.BLUE + "🔄 New requirement: " + ChatColor.WHITE + newData.requiredOffering);
            }
        }

        // Cleanup old hologram and create new one
        cleanupHolographicEntities(location);
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(location.getWorld()) &&
                    player.getLocation().distance(location) <= 35) {
                createPersistentHolographicText(location, newData);
                break;
            }
        }

        plugin.getLogger().info("Bounty Box timed out after 45 minutes for " + placerName + ". New requirement: " + newData.requiredOffering);
    }

    /**
     * Takes stacks from slots in index order until the required amount is gone. Needing 45 coal
     * from slots holding 32 and 20 clears the first slot and leaves 7 in the second.
     */
    private void removeItems(Inventory inventory, ItemStack requiredItem) {
        int amountToRemove = requiredItem.getAmount();

        for (int i = 0; i < inventory.getSize() && amountToRemove > 0; i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() == requiredItem.getType()) {
                int remove = Math.min(item.getAmount(), amountToRemove);
                item.setAmount(item.getAmount() - remove);
                amountToRemove -= remove;

                if (item.getAmount() <= 0) {
                    inventory.setItem(i, null);
                }
            }
        }
    }

    /**
     * An upward spiral of six points, rising 0.15 and widening 0.05 per step, runs 30 steps three
     * ticks apart, about 90 ticks in total. Two ground rings, a sound and two short text lines are
     * produced once straight away.
     */
    private void createCompletionEffects(Location location) {
        Location effectLoc = location.clone().add(0.5, 1, 0.5);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                if (ticks >= 30) {
                    cancel();
                    return;
                }

                double height = ticks * 0.15;
                double radius = 1.0 + (ticks * 0.05);

                for (int i = 0; i < 6; i++) {
                    double angle = (ticks * 0.2) + (i * Math.PI / 3);
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;

                    Location burstLoc = effectLoc.clone().add(x, height, z);
                    burstLoc.getWorld().spawnParticle(Particle.DRAGON_BREATH, burstLoc, 1,
                            0.05, 0.05, 0.05, 0.02);

                    burstLoc.getWorld().spawnParticle(Particle.GLOW, burstLoc, 1,
                            0.1, 0.1, 0.1, 0.0);
                }

                for (int h = 0; h < 3; h++) {
                    Location pillarLoc = effectLoc.clone().add(0, h * 0.5, 0);
                    pillarLoc.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, pillarLoc, 2,
                            0.1, 0.1, 0.1, 0.05);
                }

                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 3L);

        for (int ring = 1; ring <= 2; ring++) {
            double ringRadius = ring * 1.0;
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4;
                double x = Math.cos(angle) * ringRadius;
                double z = Math.sin(angle) * ringRadius;

                Location ringLoc = location.clone().add(x, 0.1, z);
                // If spawning either ring particle throws, a single flame particle is shown at
                // that point instead.
                try {
                    ringLoc.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, ringLoc, 2,
                            0.1, 0.2, 0.1, 0.05);
                    ringLoc.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, ringLoc, 1,
                            0.1, 0.1, 0.1, 0.2);
                } catch (Exception e) {
                    ringLoc.getWorld().spawnParticle(Particle.FLAME, ringLoc, 1,
                            0.1, 0.1, 0.1, 0.02);
                }
            }
        }

        // Sounds are looked up by name so that one missing on this server throws and falls back to
        // the orb pickup sound, and then to silence.
        try {
            effectLoc.getWorld().playSound(effectLoc, Sound.valueOf("BLOCK_BEACON_ACTIVATE"), 0.4f, 1.5f);
            effectLoc.getWorld().playSound(effectLoc, Sound.valueOf("ENTITY_PLAYER_LEVELUP"), 0.5f, 1.2f);
        } catch (Exception e) {
            try {
                effectLoc.getWorld().playSound(effectLoc, Sound.valueOf("ENTITY_EXPERIENCE_ORB_PICKUP"), 0.5f, 1.2f);
            } catch (Exception e2) {
            }
        }

        // The two lines last 60 ticks and are tracked under the box's location, so they share the
        // ten-stand cap with the persistent lines.
        createFloatingTextLine(location, effectLoc.clone().add(0, 2.5, 0), "§a✓ FULFILLED!", 60);
        createFloatingTextLine(location, effectLoc.clone().add(0, 2.0, 0), "§e+" + DELAY_MINUTES + " min delay", 60);
    }

    /**
     * The entry is removed first, so any of the box's tasks that runs afterwards cancels itself
     * even if stopping it here missed.
     */
    private void removeBountyBox(Location location) {
        activeBountyBoxes.remove(location);
        stopBountyBoxEffects(location);
        stopBountyBoxMonitoring(location);
        stopPersistentHologram(location);
        cleanupHolographicEntities(location);
    }

    /**
     * Removes and despawns the location's tracked stands only; its tasks keep running.
     */
    private void cleanupHolographicEntities(Location location) {
        List<ArmorStand> stands = holographicEntities.remove(location);
        if (stands != null) {
            for (ArmorStand stand : stands) {
                if (stand != null && stand.isValid()) {
                    stand.remove();
                }
            }
        }
    }

    /**
     * Used by the hologram map's eviction: removes the stands like cleanupHolographicEntities and
     * also cancels all three tasks for the location.
     */
    private void cleanupHolographicEntitiesForLocation(Location location) {
        List<ArmorStand> stands = holographicEntities.remove(location);
        if (stands != null) {
            for (ArmorStand stand : stands) {
                if (stand != null && stand.isValid()) {
                    stand.remove();
                }
            }
        }

        // Also stop any related tasks for this location
        BukkitTask particleTask = particleTasks.remove(location);
        if (particleTask != null) particleTask.cancel();

        BukkitTask checkTask = checkTasks.remove(location);
        if (checkTask != null) checkTask.cancel();

        BukkitTask hologramTask = hologramTasks.remove(location);
        if (hologramTask != null) hologramTask.cancel();
    }

    private void stopBountyBoxEffects(Location location) {
        // Removing the handle before cancelling means a later start for the same location stores a
        // new handle without an old one being left in the map.
        BukkitTask task = particleTasks.remove(location);
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void stopBountyBoxMonitoring(Location location) {
        BukkitTask task = checkTasks.remove(location);
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void stopPersistentHologram(Location location) {
        BukkitTask task = hologramTasks.remove(location);
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Tries a sendActionBar(String) method on the player's runtime class by reflection. If that
     * fails, it sends through the Spigot API as an ACTION_BAR message, and if that fails too,
     * nothing is shown.
     */
    private void sendActionBar(Player player, String message) {
        try {
            player.getClass()
                    .getMethod("sendActionBar", String.class)
                    .invoke(player, ChatColor.translateAlternateColorCodes('&', message));
        } catch (Exception ignored) {
            // Spigot API fallback
            try {
                player.spigot().sendMessage(
                        ChatMessageType.ACTION_BAR,
                        new TextComponent(ChatColor.translateAlternateColorCodes('&', message))
                );
            } catch (Exception ignored2) {
            }
        }
    }

    /**
     * Draws nothing unless some player in the same world is within 50 blocks. Otherwise it draws a
     * four-point spiral, two turning rings of eight points, a bobbing three-point crystal and, on
     * slower schedules, a ground pulse and a sound.
     */
    private void createBountyBoxVisualEffects(Location location, BountyBoxData data, int tickCounter) {
        boolean shouldShowEffects = false;

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(location.getWorld()) &&
                    player.getLocation().distance(location) <= 50) {
                shouldShowEffects = true;
                break;
            }
        }

        if (!shouldShowEffects) {
            return;
        }

        Location effectLoc = location.clone().add(0.5, 0.8, 0.5);

        double spiralHeight = 2.5;
        double spiralRadius = 0.8;
        int spiralParticles = 4;

        for (int i = 0; i < spiralParticles; i++) {
            double progress = (double) i / spiralParticles;
            // The angle grows with tickCounter, so the spiral turns between runs; progress spreads
            // the four points over two full turns while the radius shrinks by up to 30%.
            double angle = (tickCounter * 0.15) + (progress * Math.PI * 4);
            double height = progress * spiralHeight;
            double currentRadius = spiralRadius * (1.0 - progress * 0.3);

            double x = Math.cos(angle) * currentRadius;
            double z = Math.sin(angle) * currentRadius;

            Location spiralLoc = effectLoc.clone().add(x, height, z);

            spiralLoc.getWorld().spawnParticle(Particle.DRAGON_BREATH, spiralLoc, 1,
                    0.03, 0.03, 0.03, 0.005);

            spiralLoc.getWorld().spawnParticle(Particle.PORTAL, spiralLoc, 1,
                    0.05, 0.05, 0.05, 0.05);
        }

        double ringRadius = 1.2;
        int ringCount = 2;

        for (int ring = 0; ring < ringCount; ring++) {
            double ringHeight = 1.0 + (ring * 0.5);
            double ringAngle = (tickCounter * 0.08) + (ring * Math.PI * 0.67);

            for (int p = 0; p < 8; p++) {
                double angle = (p * Math.PI / 6) + ringAngle;
                double x = Math.cos(angle) * ringRadius;
                double z = Math.sin(angle) * ringRadius;

                Location ringLoc = effectLoc.clone().add(x, ringHeight, z);

                ringLoc.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, ringLoc, 1,
                        0.0, 0.0, 0.0, 0.5);
            }
        }

        Location crystalLoc = effectLoc.clone().add(0, 2.5, 0);
        // The sine bob moves the crystal up and down by at most 0.2 blocks around 2.5 above the
        // effect origin.
        double crystalBob = Math.sin(tickCounter * 0.1) * 0.2;
        crystalLoc.add(0, crystalBob, 0);

        for (int i = 0; i < 3; i++) {
            double angle = (tickCounter * 0.2) + (i * Math.PI / 1.5);
            double x = Math.cos(angle) * 0.3;
            double z = Math.sin(angle) * 0.3;

            Location crystalParticleLoc = crystalLoc.clone().add(x, 0, z);

            crystalParticleLoc.getWorld().spawnParticle(Particle.END_ROD, crystalParticleLoc, 1,
                    0.0, 0.0, 0.0, 0.0);

            crystalParticleLoc.getWorld().spawnParticle(Particle.GLOW, crystalParticleLoc, 1,
                    0.05, 0.05, 0.05, 0.0);
        }

        // At one effects run every 4 ticks, 40 runs is 160 ticks, so the ground pulse appears
        // every 8 seconds and the sound below every 640 ticks, or 32 seconds.
        if (tickCounter % 40 == 0) {
            double groundRadius = 1.5;
            Location groundLoc = location.clone().add(0.5, 0.1, 0.5);

            for (int i = 0; i < 12; i++) {
                double angle = i * Math.PI / 6;
                double x = Math.cos(angle) * groundRadius;
                double z = Math.sin(angle) * groundRadius;

                Location pulseLoc = groundLoc.clone().add(x, 0, z);

                pulseLoc.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, pulseLoc, 1,
                        0.05, 0.1, 0.05, 0.01);
            }
        }

        if (tickCounter % 160 == 0) {
            try {
                location.getWorld().playSound(location, Sound.valueOf("BLOCK_BEACON_AMBIENT"), 0.15f, 1.8f);
            } catch (Exception e) {
                try {
                    location.getWorld().playSound(location, Sound.valueOf("ENTITY_EXPERIENCE_ORB_PICKUP"), 0.15f, 1.5f);
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Same stand setup and ten-stand cap as the persistent lines, plus a delayed task that removes
     * the stand after durationTicks and drops the location's list once it is empty. If spawning or
     * setup throws, particles are shown at that spot instead.
     */
    private void createFloatingTextLine(Location bountyBoxLocation, Location textLocation, String text, int durationTicks) {
        try {
            ArmorStand textStand = (ArmorStand) textLocation.getWorld().spawnEntity(textLocation, EntityType.ARMOR_STAND);
            textStand.setVisible(false);
            textStand.setGravity(false);
            textStand.setCollidable(false);
            textStand.setInvulnerable(true);
            textStand.setSmall(true);
            textStand.setMarker(true);
            textStand.setCustomName(ChatColor.translateAlternateColorCodes('§', text));
            textStand.setCustomNameVisible(true);

            // Mark as temporary plugin entity and store creation time
            textStand.setMetadata("divine_hordes_entity", new FixedMetadataValue(plugin, "temporary_text"));
            textStand.setMetadata("divine_hordes_bounty_box", new FixedMetadataValue(plugin, true));
            textStand.setMetadata("divine_hordes_created", new FixedMetadataValue(plugin, System.currentTimeMillis()));

            // Store reference for cleanup
            List<ArmorStand> entities = holographicEntities.get(bountyBoxLocation);
            if (entities == null) {
                entities = new ArrayList<>();
                holographicEntities.put(bountyBoxLocation, entities);
            }

            if (entities.size() < 10) { // Max 10 entities per location
                entities.add(textStand);
            } else {
                // Remove oldest entity
                ArmorStand oldest = entities.remove(0);
                if (oldest != null && oldest.isValid()) {
                    oldest.remove();
                }
                entities.add(textStand);
            }

            new BukkitRunnable() {
                @Override
                public void run() {
                    // A stand already removed, for example by the cap or by cleanup, fails
                    // isValid, so tracking is left as it is.
                    if (textStand.isValid()) {
                        textStand.remove();
                        // Remove from tracking
                        List<ArmorStand> stands = holographicEntities.get(bountyBoxLocation);
                        if (stands != null) {
                            stands.remove(textStand);
                            if (stands.isEmpty()) {
                                holographicEntities.remove(bountyBoxLocation);
                            }
                        }
                    }
                }
            }.runTaskLater(plugin, durationTicks);

        } catch (Exception e) {
            createParticleText(textLocation, text, durationTicks);
        }
    }

    /**
     * Spawns particles once per second while the remaining budget is above zero. A duration of 60
     * ticks gives runs at 0, 20 and 40 ticks, and the task cancels itself on the fourth run.
     */
    private void createParticleText(Location location, String text, int durationTicks) {
        new BukkitRunnable() {
            int ticksRemaining = durationTicks;

            @Override
            public void run() {
                if (ticksRemaining <= 0) {
                    cancel();
                    return;
                }

                try {
                    location.getWorld().spawnParticle(Particle.valueOf("GLOW"), location, 3,
                            0.3, 0.1, 0.3, 0.0);

                    location.getWorld().spawnParticle(Particle.valueOf("END_ROD"), location, 2,
                            0.2, 0.1, 0.2, 0.0);

                } catch (Exception e) {
                    location.getWorld().spawnParticle(Particle.FLAME, location, 2,
                            0.2, 0.1, 0.2, 0.0);
                }

                ticksRemaining -= 20;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Players within 12 blocks get the message; those within 4 see the requirement and status, and
     * those further out see the distance truncated to whole metres and the delay length.
     */
    private void displayActionBarInfo(Location location, BountyBoxData data) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.getWorld().equals(location.getWorld())) continue;

            double distance = player.getLocation().distance(location);

            if (distance <= 12) {
                String message;

                if (distance <= 4) {
                    message = "§d§l⭐ BOUNTY BOX §r§8| §e" + data.requiredOffering +
                            " §8| §7" + (data.isFulfilled ? "§a✓ Ready" : "§6⏳ Needed");
                } else {
                    message = "§d⭐ Bounty Box §8(§e" + (int)distance + "m§8) §7- Delays horde by " + DELAY_MINUTES + "min";
                }

                sendActionBar(player, message);
            }
        }
    }

    public Set<Location> getActiveBountyBoxes() {
        // A copy of the keys is returned, so callers cannot change the tracked boxes through it.
        return new HashSet<>(activeBountyBoxes.keySet());
    }

    public String getBountyBoxRequirement(Location location) {
        BountyBoxData data = activeBountyBoxes.get(location);
        // Null means no box is tracked at that location.
        return data != null ? data.requiredOffering : null;
    }

    public boolean hasActiveBountyBoxes() {
        return !activeBountyBoxes.isEmpty();
    }

    public int getActiveBountyBoxCount() {
        return activeBountyBoxes.size();
    }

    /**
     * Removes boxes whose world is missing or whose block is no longer a chest, then cancels task
     * handles and stands left at locations without a box. The count adds one per removed box and
     * one per orphaned handle, so a location present in all three task maps adds three.
     */
    public int cleanupInvalidBountyBoxes() {
        int cleaned = 0;
        Set<Location> locationsToRemove = new HashSet<>();

        // Locations are collected first and removed after the loop, since removing inside the loop
        // would change activeBountyBoxes while it is being iterated.
        for (Map.Entry<Location, BountyBoxData> entry : activeBountyBoxes.entrySet()) {
            Location location = entry.getKey();
            BountyBoxData data = entry.getValue();

            if (location.getWorld() == null) {
                locationsToRemove.add(location);
                cleaned++;
                continue;
            }

            Block block = location.getBlock();
            if (block.getType() != Material.CHEST) {
                locationsToRemove.add(location);
                cleaned++;
                continue;
            }

            if (data.placer != null && !data.placer.isOnline()) {
            }
        }

        for (Location location : locationsToRemove) {
            removeBountyBox(location);
        }

        // Cleanup orphaned effect tasks
        Set<Location> taskLocationsToRemove = new HashSet<>();
        for (Location location : particleTasks.keySet()) {
            if (!activeBountyBoxes.containsKey(location)) {
                taskLocationsToRemove.add(location);
                cleaned++;
            }
        }

        for (Location location : checkTasks.keySet()) {
            if (!activeBountyBoxes.containsKey(location)) {
                taskLocationsToRemove.add(location);
                cleaned++;
            }
        }

        for (Location location : hologramTasks.keySet()) {
            if (!activeBountyBoxes.containsKey(location)) {
                taskLocationsToRemove.add(location);
                cleaned++;
            }
        }

        for (Location location : taskLocationsToRemove) {
            BukkitTask particleTask = particleTasks.remove(location);
            if (particleTask != null) {
                particleTask.cancel();
                particleTask = null;
            }
            BukkitTask checkTask = checkTasks.remove(location);
            if (checkTask != null) {
                checkTask.cancel();
                checkTask = null;
            }
            BukkitTask hologramTask = hologramTasks.remove(location);
            if (hologramTask != null) {
                hologramTask.cancel();
                hologramTask = null;
            }
            // Cleanup holographic entities
            List<ArmorStand> entities = holographicEntities.remove(location);
            if (entities != null) {
                for (ArmorStand entity : entities) {
                    if (entity != null && entity.isValid()) {
                        entity.remove();
                    }
                }
            }
        }

        return cleaned;
    }

    /**
     * Removes every box currently flagged fulfilled, with its tasks and stands, and returns how
     * many were removed.
     */
    public int clearCache() {
        int cleared = 0;
        Set<Location> completedBoxes = new HashSet<>();

        for (Map.Entry<Location, BountyBoxData> entry : activeBountyBoxes.entrySet()) {
            if (entry.getValue().isFulfilled) {
                completedBoxes.add(entry.getKey());
            }
        }

        for (Location location : completedBoxes) {
            removeBountyBox(location);
            cleared++;
        }

        return cleared;
    }

    /**
     * Cancels every tracked task, despawns every tracked stand and empties all maps. An exception
     * is logged with its message and ends the cleanup at that point.
     */
    public void cleanup() {
        try {
            // Cancel all particle tasks
            for (Map.Entry<Location, BukkitTask> entry : particleTasks.entrySet()) {
                BukkitTask task = entry.getValue();
                if (task != null) {
                    task.cancel();
                }
            }

            // Cancel all monitoring tasks
            for (Map.Entry<Location, BukkitTask> entry : checkTasks.entrySet()) {
                BukkitTask task = entry.getValue();
                if (task != null) {
                    task.cancel();
                }
            }

            // Cancel all hologram tasks
            for (Map.Entry<Location, BukkitTask> entry : hologramTasks.entrySet()) {
                BukkitTask task = entry.getValue();
                if (task != null) {
                    task.cancel();
                }
            }

            // Clean up all holographic entities
            for (List<ArmorStand> entities : holographicEntities.values()) {
                if (entities != null) {
                    for (ArmorStand entity : entities) {
                        if (entity != null && entity.isValid()) {
                            entity.remove();
                        }
                    }
                }
            }

            // Clear all maps
            activeBountyBoxes.clear();
            particleTasks.clear();
            checkTasks.clear();
            holographicEntities.clear();
            hologramTasks.clear();

        } catch (Exception e) {
            plugin.getLogger().warning("Error during bounty box cleanup: " + e.getMessage());
        }
    }
}
