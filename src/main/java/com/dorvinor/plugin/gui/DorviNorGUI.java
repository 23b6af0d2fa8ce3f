/*
 * Builds a 54-slot chest panel that shows a player the horde event's state, their own statistics
 * and action buttons, and gives admin controls to players with the dorvinor.admin permission or
 * operator status. openGUI fills a new inventory through populateGUI, records it in openGuis and
 * starts a repeating task, kept in updateTasks, that rebuilds the contents until the player leaves
 * or closes the panel. Each refresh rebuilds every item from live manager and config state, and
 * the slot constants serve both the layout and the click switch. Clicks on the recorded panel are
 * cancelled and sent by slot to handlers that act through managers, the config or player commands,
 * many of them repopulating afterwards. The close listener and cleanup release both maps.
 */
package com.dorvinor.plugin.gui;

import com.dorvinor.DorviNorPlugin;
import com.dorvinor.plugin.managers.DataManager;
import com.dorvinor.plugin.managers.DifficultyManager;
import com.dorvinor.plugin.managers.EventManager;
import com.dorvinor.plugin.managers.HordeManager;
import com.dorvinor.plugin.managers.OfferingManager;
import com.dorvinor.plugin.managers.ScoreboardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main GUI for end users to interact with Divine Hordes
 * Auto-updating interface showing event status, user actions, and admin controls
 */
public class DorviNorGUI implements Listener {
    
    /**
     * Source of every manager and of the config. Each item fetches its managers from it again on
     * every rebuild and treats a null manager as unavailable, so nothing here caches manager
     * references between refreshes.
     */
    private final DorviNorPlugin plugin;
    /**
     * Maps each viewer to the inventory this class created for them. Having an entry here is how
     * clicks and closes are recognised as belonging to the panel. A ConcurrentHashMap rejects null
     * keys and values, so an entry always holds a real inventory.
     */
    private final Map<Player, Inventory> openGuis = new ConcurrentHashMap<>();
    /**
     * Holds at most one repeating refresh task per player, so it can be found and cancelled when
     * the panel closes, when the player goes offline, or when the panel is reopened.
     */
    private final Map<Player, BukkitTask> updateTasks = new ConcurrentHashMap<>();
    
    // GUI Configuration
    private static final int GUI_SIZE = 54; // 6 rows
    /**
     * The title is only what the player sees. Whether a click belongs to the panel is decided by
     * comparing inventory objects in openGuis, never by this text, so changing the title does not
     * affect click handling.
     */
    private static final String GUI_TITLE = ChatColor.DARK_PURPLE + "\u26a1 " + ChatColor.GOLD + ChatColor.BOLD + "Divine Hordes" + ChatColor.DARK_PURPLE + " \u26a1";
    
    // Slot assignments
    private static final int SLOT_EVENT_STATUS = 4;
    /**
     * Slots count from 0 in rows of nine, so a slot's row is slot / 9 and its column is slot % 9.
     * For example 22 / 9 = 2 and 22 % 9 = 4, the centre of the third row, and slots 3, 4 and 5 sit
     * in the middle of the top row.
     */
    private static final int SLOT_NEXT_EVENT_TIME = 3;
    private static final int SLOT_CURRENT_DIFFICULTY = 5;
    private static final int SLOT_PLAYER_STATS = 11;
    private static final int SLOT_HORDE_INFO = 13;
    private static final int SLOT_OFFERING_INFO = 15;
    private static final int SLOT_HOW_TO_PLAY = 20;
    /**
     * The same constants drive placement in populateGUI and dispatch in onInventoryClick, so
     * moving a button means changing only its constant. Two constants with the same value would
     * make the later setItem overwrite the earlier item and would give the click switch a
     * duplicate case label, which does not compile.
     */
    private static final int SLOT_TELEPORT_CHEST = 22;
    private static final int SLOT_CHANGE_OFFERING = 24;
    private static final int SLOT_OVERLAY_TOGGLE = 26;
    private static final int SLOT_TRIGGER_EVENT = 29;
    private static final int SLOT_FORCE_END = 31;
    private static final int SLOT_RELOAD_CONFIG = 33;
    /**
     * Admin-only slots hold glass panes for other players, but a click on those slots still
     * reaches their case in the switch. For that reason each admin case checks permission again.
     */
    private static final int SLOT_DIFFICULTY_TOGGLE = 35;
    private static final int SLOT_PLAY_MODE_TOGGLE = 37;
    private static final int SLOT_MOB_SPAWN_TOGGLE = 39;
    /**
     * Slots 36 to 39 mix admin toggles (36, 37 and 39) with the bounty box recipe at 38, which
     * every player sees.
     */
    private static final int SLOT_TIME_LIMIT_TOGGLE = 36;
    private static final int SLOT_BOUNTY_BOX_RECIPE = 38;
    private static final int SLOT_MEMORY_STATS = 41;
    private static final int SLOT_CLEANUP = 43;
    /**
     * The bottom row spans slots 45 to 53. Refresh, close and help take its left end, centre and
     * right end.
     */
    private static final int SLOT_REFRESH = 45;
    private static final int SLOT_CLOSE = 49;
    private static final int SLOT_HELP = 53;
    
    /**
     * Registers this instance as an event listener during construction, so the click and close
     * handlers are live as soon as the object exists. Each instance registers its own listener
     * with its own pair of maps.
     */
    public DorviNorGUI(DorviNorPlugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Open the main GUI for a player
     */
    public void openGUI(Player player) {
        // A null holder gives a free-standing inventory. A new one is created on each open, so
        // every viewer gets their own item set, which matters because the stats, teleport cost,
        // offering-change and overlay items differ per player.
        Inventory gui = Bukkit.createInventory(null, GUI_SIZE, GUI_TITLE);
        
        // Filled before it is shown, so the first frame the player sees already has content rather
        // than waiting for the timer.
        populateGUI(gui, player);
        
        // Opened before it is listed: opening closes a panel already open, and that close event
        // must clear the old entry, not this one.
        player.openInventory(gui);
        // put replaces any earlier entry for the player, so the map refers to the inventory the
        // player is now viewing.
        openGuis.put(player, gui);
        
        // Start auto-update task
        startUpdateTask(player);
        
        plugin.getLogger().info("Opened Divine Hordes GUI for player: " + player.getName());
    }
    
    /**
     * Populate GUI with current information
     */
    private void populateGUI(Inventory gui, Player player) {
        // Clearing first means any slot not set on this pass goes back to glass instead of keeping
        // a stale button. For example, admin buttons disappear at the next refresh after the
        // permission is removed. It also lets fillEmptySlots find the gaps by testing for null.
        gui.clear();
        
        // Row 1: Status Information
        gui.setItem(SLOT_EVENT_STATUS, createEventStatusItem());
        gui.setItem(SLOT_NEXT_EVENT_TIME, createNextEventTimeItem());
        gui.setItem(SLOT_CURRENT_DIFFICULTY, createDifficultyItem());
        
        // Row 2: Player Information
        gui.setItem(SLOT_PLAYER_STATS, createPlayerStatsItem(player));
        gui.setItem(SLOT_HORDE_INFO, createHordeInfoItem());
        gui.setItem(SLOT_OFFERING_INFO, createOfferingInfoItem());
        
        // Row 3: User Actions
        gui.setItem(SLOT_HOW_TO_PLAY, createHowToPlayItem());
        // The items that depend on the viewer (stats, teleport cost, offering change, overlay
        // mode) take the player. The other items read only shared state, so they look the same to
        // every viewer.
        gui.setItem(SLOT_TELEPORT_CHEST, createTeleportItem(player));
        gui.setItem(SLOT_CHANGE_OFFERING, createChangeOfferingItem(player));
        gui.setItem(SLOT_OVERLAY_TOGGLE, createOverlayToggleItem(player));
        
        // Rows 4-5: Admin Actions (if admin)
        if (isPlayerAdmin(player)) {
            // Admin buttons are placed only when isPlayerAdmin holds at this rebuild, so a change
            // in permission shows up at the next refresh without reopening the panel.
            gui.setItem(SLOT_TRIGGER_EVENT, createTriggerEventItem());
            gui.setItem(SLOT_FORCE_END, createForceEndItem());
            gui.setItem(SLOT_RELOAD_CONFIG, createReloadConfigItem());
            gui.setItem(SLOT_DIFFICULTY_TOGGLE, createDifficultyToggleItem());
            gui.setItem(SLOT_PLAY_MODE_TOGGLE, createPlayModeToggleItem());
            gui.setItem(SLOT_MOB_SPAWN_TOGGLE, createMobSpawnToggleItem());
        }
        
        // Bounty Box Recipe (for all players)
        gui.setItem(SLOT_BOUNTY_BOX_RECIPE, createBountyBoxRecipeItem());
        
        // Row 5: Additional Admin Actions
        if (isPlayerAdmin(player)) {
            // A second admin group covers slots 36, 41 and 43. It is checked separately because
            // the recipe item, which every player sees, is placed between the two groups.
            gui.setItem(SLOT_TIME_LIMIT_TOGGLE, createTimeLimitToggleItem());
            gui.setItem(SLOT_MEMORY_STATS, createMemoryStatsItem());
            gui.setItem(SLOT_CLEANUP, createCleanupItem());
        }

        // Row 6: Control Buttons
        gui.setItem(SLOT_REFRESH, createRefreshItem());
        gui.setItem(SLOT_CLOSE, createCloseItem());
        gui.setItem(SLOT_HELP, createHelpItem());
        
        // Fill empty slots with decorative items
        fillEmptySlots(gui);
    }
    
    /**
     * Create event status item
     */
    private ItemStack createEventStatusItem() {
        // A null EventManager counts as no active event, so the panel still renders when the event
        // system is absent. It then shows the peaceful text without a countdown.
        EventManager eventManager = plugin.getEventManager();
        boolean eventActive = eventManager != null && eventManager.isEventActive();
        
        // Both the block and the title follow eventActive: a redstone block and red title for a
        // running horde, an emerald block and green title for peace.
        Material material = eventActive ? Material.REDSTONE_BLOCK : Material.EMERALD_BLOCK;
        String name = eventActive ? 
            ChatColor.RED + "" + ChatColor.BOLD + "\ud83d\udd25 HORDE ACTIVE \ud83d\udd25" : 
            ChatColor.GREEN + "" + ChatColor.BOLD + "\u2705 No Active Event";
        
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Current Status:");
        
        // The eventManager null test here is already implied by eventActive, which can only be
        // true when the manager exists.
        if (eventActive && eventManager != null) {
            lore.add(ChatColor.YELLOW + "\u26a1 Divine Horde is spawning!");
            lore.add(ChatColor.YELLOW + "\u23f0 Time remaining: " + eventManager.getTimeRemaining() + " min");
            // Without a HordeManager the mob count line is left out entirely rather than showing a
            // placeholder value.
            if (plugin.getHordeManager() != null) {
                lore.add(ChatColor.YELLOW + "\ud83d\udc79 Active mobs: " + plugin.getHordeManager().getActiveMobCount());
            }
            lore.add("");
            lore.add(ChatColor.RED + "\u26a0 Find and complete the offering!");
            lore.add(ChatColor.GOLD + "\ud83d\udecf\ufe0f Sleep prevention active!");
        } else {
            lore.add(ChatColor.GREEN + "\ud83d\ude0c Server is peaceful");
            // Without an EventManager the peaceful branch shows no next-event line.
            if (eventManager != null) {
                lore.add(ChatColor.YELLOW + "\u23f3 Next event in: " + eventManager.getTimeUntilNextEvent() + " min");
            }
            lore.add("");
            lore.add(ChatColor.AQUA + "\ud83d\udcda Use this time to prepare!");
        }
        
        return createGuiItem(material, name, lore);
    }
    
    /**
     * Create next event time item
     */
    private ItemStack createNextEventTimeItem() {
        EventManager eventManager = plugin.getEventManager();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Event Timing:");
        
        // There are three outcomes: the remaining time of the running event, the countdown to the
        // next one, or an unavailable notice when there is no EventManager. The configured limits
        // are printed beneath the live figure for comparison.
        if (eventManager != null) {
            if (eventManager.isEventActive()) {
                lore.add(ChatColor.YELLOW + "\u23f0 Current event ends in:");
                lore.add(ChatColor.WHITE + "   " + eventManager.getTimeRemaining() + " minutes");
                lore.add("");
                lore.add(ChatColor.GRAY + "Max duration: " + plugin.getConfigUtils().getMaxEventDuration() + " min");
            } else {
                lore.add(ChatColor.YELLOW + "\u23f3 Next event starts in:");
                lore.add(ChatColor.WHITE + "   " + eventManager.getTimeUntilNextEvent() + " minutes");
                lore.add("");
                // Shows the configured range as min-max built from two getter calls, so a minimum
                // of 30 and a maximum of 90 print as 30-90 min.
                lore.add(ChatColor.GRAY + "Event interval: " + plugin.getConfigUtils().getEventMinInterval() + "-" + plugin.getConfigUtils().getEventMaxInterval() + " min");
            }
        } else {
            lore.add(ChatColor.RED + "\u274c Event system unavailable");
        }
        
        return createGuiItem(Material.CLOCK, ChatColor.YELLOW + "" + ChatColor.BOLD + "\u23f0 Event Timer", lore);
    }
    
    /**
     * Create difficulty item
     */
    private ItemStack createDifficultyItem() {
        DifficultyManager difficultyManager = plugin.getDifficultyManager();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Difficulty Scaling:");
        
        // Without a DifficultyManager the item switches to a static-difficulty notice and the
        // empty-bottle icon.
        if (difficultyManager != null) {
            String difficultyLevel = difficultyManager.getDifficultyLevel();
            double multiplier = difficultyManager.getCurrentDifficultyMultiplier();
            
            lore.add(ChatColor.YELLOW + "\ud83d\udcca Current Level: " + ChatColor.WHITE + difficultyLevel);
            // The multiplier is printed to one decimal with an x suffix. Formatter rounds half up
            // on the decimal value, so 1.25 prints as 1.3x.
            lore.add(ChatColor.YELLOW + "\u26a1 Multiplier: " + ChatColor.WHITE + String.format("%.1fx", multiplier));
            lore.add("");
            
            // Difficulty breakdown
            Map<String, Double> components = difficultyManager.getDifficultyComponents();
            // A null component map removes the breakdown entirely. A missing key prints 0.0
            // through getOrDefault, so when the map exists all four lines appear together.
            if (components != null) {
                lore.add(ChatColor.GRAY + "Based on:");
                lore.add(ChatColor.AQUA + "  \ud83d\udc79 Mob Quantity: " + String.format("%.1f", components.getOrDefault("mob_quantity", 0.0)));
                lore.add(ChatColor.AQUA + "  \u2694\ufe0f Equipment: " + String.format("%.1f", components.getOrDefault("equipment", 0.0)));
                lore.add(ChatColor.AQUA + "  \u2728 Experience: " + String.format("%.1f", components.getOrDefault("experience", 0.0)));
                lore.add(ChatColor.AQUA + "  \u23f1\ufe0f Time: " + String.format("%.1f", components.getOrDefault("time", 0.0)));
            }
        } else {
            lore.add(ChatColor.YELLOW + "\ud83d\udcca System: " + ChatColor.RED + "Disabled");
            lore.add(ChatColor.GRAY + "Using static difficulty");
        }
        
        // The icon signals whether dynamic scaling is available: a filled experience bottle with a
        // manager, an empty glass bottle without one.
        Material material = difficultyManager != null ? Material.EXPERIENCE_BOTTLE : Material.GLASS_BOTTLE;
        return createGuiItem(material, ChatColor.GOLD + "" + ChatColor.BOLD + "\ud83d\udcca Difficulty", lore);
    }
    
    /**
     * Create player stats item
     */
    private ItemStack createPlayerStatsItem(Player player) {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Your Statistics:");
        lore.add(ChatColor.YELLOW + "\ud83d\udc64 Player: " + ChatColor.WHITE + player.getName());
        lore.add(ChatColor.YELLOW + "\u2728 XP Level: " + ChatColor.WHITE + player.getLevel());
        // Health is shown against the live maximum-health attribute value, both to one decimal,
        // for example 17.5/20.0.
        lore.add(ChatColor.YELLOW + "\u2764\ufe0f Health: " + ChatColor.WHITE + String.format("%.1f", player.getHealth()) + "/" + 
                String.format("%.1f", player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
        lore.add("");
        
        // Add event participation stats
        if (plugin.getDataManager() != null) {
            // Stats are fetched by UUID on every refresh, so the counts update while the panel
            // stays open.
            DataManager.PlayerStats stats = plugin.getDataManager().getOrCreatePlayerStats(player.getUniqueId());
            lore.add(ChatColor.GRAY + "Divine Hordes Stats:");
            lore.add(ChatColor.AQUA + "\ud83c\udfaf Events Participated: " + ChatColor.WHITE + stats.eventsParticipated);
            lore.add(ChatColor.AQUA + "\ud83c\udfc6 Events Completed: " + ChatColor.WHITE + stats.eventsCompleted);
            lore.add(ChatColor.AQUA + "\ud83d\udc8e Offerings Changed: " + ChatColor.WHITE + stats.offeringsChanged);
            lore.add(ChatColor.AQUA + "\u26a1 Total XP Spent: " + ChatColor.WHITE + stats.totalXpSpent);
            lore.add(ChatColor.AQUA + "\ud83c\udf1f Teleports Used: " + ChatColor.WHITE + stats.totalTeleports);
            lore.add(ChatColor.AQUA + "\ud83d\udc79 Mobs Killed: " + ChatColor.WHITE + stats.mobsKilled);
            
            // Calculate success rate
            if (stats.eventsParticipated > 0) {
                double completionRate = (double) stats.eventsCompleted / stats.eventsParticipated * 100;
                lore.add(ChatColor.AQUA + "\ud83d\udcca Success Rate: " + ChatColor.WHITE + String.format("%.1f%%", completionRate));
            }
        }
        
        lore.add("");
        // A click on this slot runs handlePlayerStatsClick, which closes the panel and prints a
        // longer report to chat.
        lore.add(ChatColor.GREEN + "\ud83d\udcc8 Click to view detailed stats!");
        
        return createGuiItem(Material.PLAYER_HEAD, ChatColor.BLUE + "" + ChatColor.BOLD + "\ud83d\udc64 Your Stats", lore);
    }
    
    /**
     * Create horde information item
     */
    private ItemStack createHordeInfoItem() {
        HordeManager hordeManager = plugin.getHordeManager();
        EventManager eventManager = plugin.getEventManager();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Horde Information:");
        
        // The active test is repeated when choosing the icon, so the lore and the icon each read
        // the event state separately within one build.
        if (eventManager != null && eventManager.isEventActive()) {
            if (hordeManager != null) {
                int mobCount = hordeManager.getActiveMobCount();
                lore.add(ChatColor.RED + "\ud83d\udc79 Active Mobs: " + ChatColor.WHITE + mobCount);
                // The health, damage and speed figures are configured multipliers from
                // getConfigUtils, not values measured from the live mobs.
                lore.add(ChatColor.RED + "\u2694\ufe0f Mob Health: " + ChatColor.WHITE + String.format("%.1fx", plugin.getConfigUtils().getHealthMultiplier()));
                lore.add(ChatColor.RED + "\ud83d\udca5 Mob Damage: " + ChatColor.WHITE + String.format("%.1fx", plugin.getConfigUtils().getDamageMultiplier()));
                lore.add(ChatColor.RED + "\ud83d\udca8 Mob Speed: " + ChatColor.WHITE + String.format("%.1fx", plugin.getConfigUtils().getSpeedMultiplier()));
            } else {
                lore.add(ChatColor.RED + "\u274c Horde manager unavailable");
            }
            lore.add("");
            lore.add(ChatColor.YELLOW + "\u26a0\ufe0f Defeat mobs or complete offering!");
        } else {
            lore.add(ChatColor.GREEN + "\ud83d\ude0c No active horde");
            lore.add("");
            lore.add(ChatColor.GRAY + "Horde Settings:");
            lore.add(ChatColor.AQUA + "\ud83d\udc79 Base Mob Count: " + plugin.getConfigUtils().getBaseMobCount());
            lore.add(ChatColor.AQUA + "\ud83d\udccf Spawn Radius: " + plugin.getConfigUtils().getSpawnRadius() + " blocks");
            // getEquipmentChance is treated as a fraction and printed with no decimals, so 0.25 *
            // 100 shows as 25%.
            lore.add(ChatColor.AQUA + "\ud83c\udfb2 Equipment Chance: " + String.format("%.0f%%", plugin.getConfigUtils().getEquipmentChance() * 100));
        }
        
        Material material = (eventManager != null && eventManager.isEventActive()) ? Material.ZOMBIE_HEAD : Material.BONE;
        return createGuiItem(material, ChatColor.RED + "" + ChatColor.BOLD + "\ud83d\udc79 Horde Info", lore);
    }
    
    /**
     * Create offering information item
     */
    private ItemStack createOfferingInfoItem() {
        OfferingManager offeringManager = plugin.getOfferingManager();
        EventManager eventManager = plugin.getEventManager();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Offering Information:");
        
        if (eventManager != null && eventManager.isEventActive()) {
            if (offeringManager != null) {
                String offering = offeringManager.getCurrentOffering();
                // If the offering is null during an event, a single 'No offering set' line
                // replaces both the requirement and the chest coordinates.
                if (offering != null) {
                    lore.add(ChatColor.YELLOW + "\ud83c\udf81 Required Offering:");
                    lore.add(ChatColor.WHITE + "   " + offering);
                    lore.add("");
                    
                    // getChestLocation is called once for the test and again for each line. The
                    // block coordinates are the integer block positions, floored from the exact
                    // location.
                    if (offeringManager.getChestLocation() != null) {
                        lore.add(ChatColor.AQUA + "\ud83d\udccd Chest Location:");
                        lore.add(ChatColor.WHITE + "   World: " + offeringManager.getChestLocation().getWorld().getName());
                        lore.add(ChatColor.WHITE + "   X: " + offeringManager.getChestLocation().getBlockX());
                        lore.add(ChatColor.WHITE + "   Y: " + offeringManager.getChestLocation().getBlockY());
                        lore.add(ChatColor.WHITE + "   Z: " + offeringManager.getChestLocation().getBlockZ());
                    }
                } else {
                    lore.add(ChatColor.RED + "\u274c No offering set");
                }
            } else {
                lore.add(ChatColor.RED + "\u274c Offering manager unavailable");
            }
        } else {
            lore.add(ChatColor.GREEN + "\ud83d\ude0c No active offering");
            lore.add("");
            lore.add(ChatColor.GRAY + "Offering System:");
            lore.add(ChatColor.AQUA + "\ud83d\udcb0 Base XP Cost: " + plugin.getConfigUtils().getBaseXpCost());
            lore.add(ChatColor.AQUA + "\ud83d\udd04 Max Changes: " + plugin.getConfigUtils().getMaxChanges());
            lore.add(ChatColor.AQUA + "\ud83d\udcc8 XP Multiplier: " + String.format("%.1fx", plugin.getConfigUtils().getXpMultiplier()));
        }
        
        // During an event the icon is a plain chest; otherwise it is an ender chest. Only the
        // event state decides, not whether an offering exists.
        Material material = (eventManager != null && eventManager.isEventActive()) ? Material.CHEST : Material.ENDER_CHEST;
        return createGuiItem(material, ChatColor.GOLD + "" + ChatColor.BOLD + "\ud83c\udf81 Offering", lore);
    }
    
    /**
     * Create change offering item
     */
    private ItemStack createChangeOfferingItem(Player player) {
        OfferingManager offeringManager = plugin.getOfferingManager();
        EventManager eventManager = plugin.getEventManager();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Change Offering Requirements");
        lore.add("");
        
        if (eventManager != null && eventManager.isEventActive()) {
            // The change is shown as available only when an event is running and the
            // OfferingManager allows this player to change the offering.
            if (offeringManager != null && offeringManager.canPlayerChangeOffering(player)) {
                int cost = offeringManager.getXpCostForChange(player);
                lore.add(ChatColor.GREEN + "\u2705 Available!");
                lore.add(ChatColor.YELLOW + "\ud83d\udcb0 XP Cost: " + ChatColor.WHITE + cost + " levels");
                lore.add(ChatColor.YELLOW + "\ud83d\udd04 You have: " + ChatColor.WHITE + player.getLevel() + " levels");
                lore.add("");
                lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to change offering!");
            } else {
                // When the change is refused, the reason is worked out here rather than asked of
                // the manager. A level below the cost is shown as insufficient XP; anything else
                // is shown as max changes reached. With no OfferingManager the cost is 0, a level
                // cannot be below 0, so the max-changes text appears.
                int cost = offeringManager != null ? offeringManager.getXpCostForChange(player) : 0;
                if (player.getLevel() < cost) {
                    lore.add(ChatColor.RED + "\u274c Insufficient XP");
                    lore.add(ChatColor.YELLOW + "\ud83d\udcb0 Need: " + ChatColor.WHITE + cost + " levels");
                    lore.add(ChatColor.YELLOW + "\ud83d\udd04 You have: " + ChatColor.WHITE + player.getLevel() + " levels");
                } else {
                    lore.add(ChatColor.RED + "\u274c Max changes reached");
                    lore.add(ChatColor.GRAY + "Wait for next event");
                }
            }
        } else {
            lore.add(ChatColor.RED + "\u274c No active event");
            lore.add(ChatColor.GRAY + "Only available during hordes");
        }
        
        // The icon repeats the availability test, which calls canPlayerChangeOffering a second
        // time in the same build.
        Material material = (eventManager != null && eventManager.isEventActive() && 
                           offeringManager != null && offeringManager.canPlayerChangeOffering(player)) ? 
                           Material.ENCHANTING_TABLE : Material.BARRIER;
        
        return createGuiItem(material, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "\ud83d\udd04 Change Offering", lore);
    }
    
    /**
     * Create overlay toggle item
     */
    private ItemStack createOverlayToggleItem(Player player) {
        // Reads the player's stored overlayMode. The three values this class recognises are
        // always_on, during_hordes and always_off, and handleOverlayToggleClick cycles through
        // them in that order.
        DataManager.PlayerSettings settings = plugin.getDataManager().getOrCreatePlayerSettings(player.getUniqueId());
        String currentMode = settings.overlayMode;
        
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Toggle Overlay Display");
        lore.add("");
        // A mode that is not one of the three displays as Unknown, gets no highlighted marker and
        // keeps the default eye icon.
        lore.add(ChatColor.YELLOW + "Current: " + getOverlayModeDisplay(currentMode));
        lore.add("");
        lore.add(ChatColor.GRAY + "Available modes:");
        lore.add(getOverlayModeMarker("always_on", currentMode) + "  Always On - Show all overlays");
        lore.add(getOverlayModeMarker("during_hordes", currentMode) + "  During Hordes - Only show during events");
        lore.add(getOverlayModeMarker("always_off", currentMode) + "  Always Off - Hide all overlays");
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to cycle modes!");
        
        Material material = Material.ENDER_EYE;
        // equals is called on currentMode, so the stored mode must be non-null when this item is
        // built.
        if (currentMode.equals("during_hordes")) {
            material = Material.ENDER_PEARL;
        } else if (currentMode.equals("always_off")) {
            material = Material.FERMENTED_SPIDER_EYE;
        }
        
        return createGuiItem(material, ChatColor.AQUA + "" + ChatColor.BOLD + "\ud83d\udc41 Overlay Display", lore);
    }
    
    /**
     * Get overlay mode display name
     */
    private String getOverlayModeDisplay(String mode) {
        // A switch on a String matches by equals. Any other value falls to the default label,
        // Unknown, in white.
        switch (mode) {
            case "always_on": return ChatColor.GREEN + "Always On";
            case "during_hordes": return ChatColor.YELLOW + "During Hordes Only";
            case "always_off": return ChatColor.RED + "Always Off";
            default: return ChatColor.WHITE + "Unknown";
        }
    }
    
    /**
     * Get overlay mode marker: a green arrow for the active mode, a gray circle otherwise
     */
    private String getOverlayModeMarker(String mode, String currentMode) {
        // The caller appends the mode's label after the marker.
        if (mode.equals(currentMode)) {
            return ChatColor.GREEN + "\u25b6";
        } else {
            return ChatColor.GRAY + "\u25cb";
        }
    }
    
    /**
     * Create teleport item
     */
    private ItemStack createTeleportItem(Player player) {
        EventManager eventManager = plugin.getEventManager();
        OfferingManager offeringManager = plugin.getOfferingManager();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Teleport to Offering Chest");
        lore.add("");
        
        if (eventManager != null && eventManager.isEventActive()) {
            if (offeringManager != null && offeringManager.getChestLocation() != null) {
                // Location.distance requires both locations to be in the same world; Bukkit throws
                // IllegalArgumentException otherwise.
                double distance = player.getLocation().distance(offeringManager.getChestLocation());
                // The base cost is one level plus one for each full 100 blocks. For example, 250
                // blocks gives 1 + (int) 2.5 = 3.
                int baseCost = 1 + (int)(distance / 100);
                double difficultyMultiplier = plugin.getDifficultyManager() != null ? plugin.getDifficultyManager().getCurrentDifficultyMultiplier() : 1.0;
                // The base is scaled by the difficulty multiplier (1.0 without a
                // DifficultyManager), raised to at least 1, truncated to int and capped at 5. Base
                // 3 at 1.5 gives 4.5, which truncates to 4. Base 1 at 0.5 gives max(1, 0.5) = 1.
                // At 900 blocks the base of 10 is capped at 5.
                int finalCost = Math.min(5, (int)Math.max(1, baseCost * difficultyMultiplier));
                
                // This cost is worked out only for display. The click handler does not use it and
                // runs the dhordes teleport command instead.
                lore.add(ChatColor.GREEN + "\u2705 Available!");
                lore.add(ChatColor.YELLOW + "\ud83d\udcb0 XP Cost: " + ChatColor.WHITE + finalCost + " levels");
                lore.add(ChatColor.YELLOW + "\ud83d\udccf Distance: " + ChatColor.WHITE + String.format("%.1f", distance) + " blocks");
                lore.add(ChatColor.YELLOW + "\ud83d\udd04 You have: " + ChatColor.WHITE + player.getLevel() + " levels");
                lore.add("");
                
                // Only the final line depends on the player's level. The Available line and the
                // cost appear whenever a chest location exists.
                if (player.getLevel() >= finalCost) {
                    lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to teleport!");
                } else {
                    lore.add(ChatColor.RED + "\u274c Insufficient XP levels");
                }
            } else {
                lore.add(ChatColor.RED + "\u274c No chest location found");
            }
        } else {
            lore.add(ChatColor.RED + "\u274c No active event");
            lore.add(ChatColor.GRAY + "Only available during hordes");
        }
        
        // The icon follows only the event state, so an active event with no chest still shows the
        // pearl.
        Material material = (eventManager != null && eventManager.isEventActive()) ? Material.ENDER_PEARL : Material.BARRIER;
        return createGuiItem(material, ChatColor.AQUA + "" + ChatColor.BOLD + "\ud83c\udf1f Teleport to Chest", lore);
    }
    
    /**
     * Create how to play item
     */
    private ItemStack createHowToPlayItem() {
        // Fixed text. The tip it gives names the same dhordes teleport command that the teleport
        // button runs.
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "How to Play Divine Hordes:");
        lore.add("");
        lore.add(ChatColor.YELLOW + "\ud83c\udfaf Objective:");
        lore.add(ChatColor.WHITE + "  Complete offerings during horde events");
        lore.add("");
        lore.add(ChatColor.YELLOW + "\u26a1 When a Horde Spawns:");
        lore.add(ChatColor.WHITE + "  1. Find the offering chest");
        lore.add(ChatColor.WHITE + "  2. Gather required items");
        lore.add(ChatColor.WHITE + "  3. Place items in chest");
        lore.add(ChatColor.WHITE + "  4. Receive rewards!");
        lore.add("");
        lore.add(ChatColor.YELLOW + "\ud83d\udca1 Tips:");
        lore.add(ChatColor.WHITE + "  \u2022 Use /dhordes teleport for quick travel");
        lore.add(ChatColor.WHITE + "  \u2022 Change offerings with XP");
        lore.add(ChatColor.WHITE + "  \u2022 Prepare during peaceful times");
        lore.add(ChatColor.WHITE + "  \u2022 Work together with other players");
        lore.add(ChatColor.WHITE + "  \u2022 You cannot sleep during events");
        lore.add("");
        lore.add(ChatColor.GREEN + "\ud83d\udcda Click for detailed tutorial!");
        
        return createGuiItem(Material.BOOK, ChatColor.GREEN + "" + ChatColor.BOLD + "\ud83d\udcda How to Play", lore);
    }
    
    /**
     * Create bounty box recipe item for GUI
     */
    private ItemStack createBountyBoxRecipeItem() {
        // Fixed display text. Nothing in this class registers the recipe it describes.
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Extended Bounty Box Recipe:");
        lore.add("");
        lore.add(ChatColor.YELLOW + "\ud83d\udee0\ufe0f Crafting Recipe:");
        lore.add(ChatColor.WHITE + "  [Iron Ingot] [Iron Ingot] [Iron Ingot]");
        lore.add(ChatColor.WHITE + "  [Iron Ingot] [Chest] [Iron Ingot]");
        lore.add(ChatColor.WHITE + "  [Iron Ingot] [Iron Ingot] [Iron Ingot]");
        lore.add("");
        lore.add(ChatColor.YELLOW + "\u26a1 Divine Purpose:");
        lore.add(ChatColor.WHITE + "  Give The Divine One what they ask for");
        lore.add(ChatColor.WHITE + "  to delay the next horde by 30 minutes.");
        lore.add(ChatColor.GRAY + "  (Time delays do not stack)");
        lore.add("");
        lore.add(ChatColor.GREEN + "\ud83d\udcd6 Click for detailed guide!");
        
        return createGuiItem(Material.CHEST, ChatColor.GOLD + "" + ChatColor.BOLD + "\ud83d\udce6 Bounty Box Recipe", lore);
    }
    
    // Admin Items
    
    /**
     * Create trigger event item (admin only)
     */
    private ItemStack createTriggerEventItem() {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Manually Trigger Event");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Function:");
        lore.add(ChatColor.WHITE + "  Immediately start a horde event");
        lore.add("");
        
        EventManager eventManager = plugin.getEventManager();
        // Uses the same test as handleTriggerEventClick: during an active event the button becomes
        // a barrier and reads as already active.
        if (eventManager != null && eventManager.isEventActive()) {
            lore.add(ChatColor.RED + "\u274c Event already active");
        } else {
            lore.add(ChatColor.GREEN + "\u2705 Ready to trigger");
            lore.add("");
            lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to start event!");
        }
        
        Material material = (eventManager != null && eventManager.isEventActive()) ? Material.BARRIER : Material.REDSTONE_TORCH;
        return createGuiItem(material, ChatColor.RED + "" + ChatColor.BOLD + "\ud83d\udd25 Trigger Event", lore);
    }
    
    /**
     * Create force end item (admin only)
     */
    private ItemStack createForceEndItem() {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Force End Current Event");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Function:");
        lore.add(ChatColor.WHITE + "  Emergency stop current event");
        lore.add("");
        
        EventManager eventManager = plugin.getEventManager();
        if (eventManager != null && eventManager.isEventActive()) {
            lore.add(ChatColor.GREEN + "\u2705 Event active - can force end");
            // The configured emergency cooldown is divided by 60 for display, so 300 shows as 5
            // minutes.
            lore.add(ChatColor.YELLOW + "\u23f0 Cooldown: " + (plugin.getConfigUtils().getEmergencyCooldown() / 60) + " minutes");
            lore.add("");
            lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to force end!");
        } else {
            lore.add(ChatColor.RED + "\u274c No active event");
        }
        
        // The icon is gray dye while an event can be ended and a barrier otherwise, matching the
        // test in handleForceEndClick.
        Material material = (eventManager != null && eventManager.isEventActive()) ? Material.GRAY_DYE : Material.BARRIER;
        return createGuiItem(material, ChatColor.DARK_RED + "" + ChatColor.BOLD + "\ud83d\uded1 Force End", lore);
    }
    
    /**
     * Create reload config item (admin only)
     */
    private ItemStack createReloadConfigItem() {
        // Fixed description. The click runs the dhordes reload command as the player and then
        // rebuilds the panel.
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Reload Plugin Configuration");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Function:");
        lore.add(ChatColor.WHITE + "  Reload config.yml settings");
        lore.add(ChatColor.WHITE + "  Refresh all configurations");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Features:");
        lore.add(ChatColor.WHITE + "  \u2022 Event timing updates");
        lore.add(ChatColor.WHITE + "  \u2022 Difficulty recalculation");
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to reload!");
        
        return createGuiItem(Material.COMMAND_BLOCK, ChatColor.BLUE + "" + ChatColor.BOLD + "\ud83d\udd27 Reload Config", lore);
    }
    
    /**
     * Create difficulty toggle item (admin only)
     */
    private ItemStack createDifficultyToggleItem() {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Override Difficulty Level");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        
        DifficultyManager difficultyManager = plugin.getDifficultyManager();
        if (difficultyManager != null) {
            // The preview comes from getNextDifficultyLevel, and the click handler passes that
            // same call's result to setDifficultyOverride. The preview therefore matches what the
            // next click requests, as long as the manager's state does not change in between.
            String currentLevel = difficultyManager.getOverrideDifficultyLevel();
            String nextLevel = difficultyManager.getNextDifficultyLevel();
            boolean isOverrideActive = difficultyManager.isDifficultyOverrideEnabled();
            
            lore.add(ChatColor.YELLOW + "Current Setting:");
            if (isOverrideActive) {
                lore.add(ChatColor.WHITE + "  \ud83d\udd12 " + currentLevel + " (Override Active)");
                lore.add(ChatColor.GRAY + "  Manual difficulty control");
            } else {
                lore.add(ChatColor.WHITE + "  \ud83d\udd04 Dynamic (Auto-scaling)");
                lore.add(ChatColor.GRAY + "  Based on equipment & experience");
            }
            lore.add("");
            lore.add(ChatColor.YELLOW + "Next Level:");
            lore.add(ChatColor.WHITE + "  \u27a1\ufe0f " + nextLevel);
            lore.add("");
            lore.add(ChatColor.YELLOW + "Available Levels:");
            // The list of levels is fixed text and is not read from the DifficultyManager.
            lore.add(ChatColor.AQUA + "  Dynamic, Peaceful, Easy, Normal");
            lore.add(ChatColor.AQUA + "  Hard, Expert, Master, Nightmare, Impossible");
        } else {
            lore.add(ChatColor.RED + "\u274c Difficulty manager not available");
        }
        
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to cycle difficulty!");
        
        // A lit redstone lamp marks an active override and a lever marks dynamic scaling. Without
        // a DifficultyManager the lever is shown.
        Material material = (difficultyManager != null && difficultyManager.isDifficultyOverrideEnabled()) ? 
            Material.REDSTONE_LAMP : Material.LEVER;
        return createGuiItem(material, ChatColor.GOLD + "" + ChatColor.BOLD + "\u2699\ufe0f Difficulty Override", lore);
    }
    
    /**
     * Create play mode toggle item (admin only)
     */
    private ItemStack createPlayModeToggleItem() {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Play Mode Configuration");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        
        // A missing HordeManager reads as normal mode, so the item still renders and names gun mod
        // mode as the next mode.
        boolean isGunModMode = plugin.getHordeManager() != null && plugin.getHordeManager().isGunModMode();
        // The preview is simply the other mode, because the click calls toggleGunModMode, which
        // flips between the two.
        String nextMode = isGunModMode ? "Normal Play Mode" : "Gun Mod Mode";
        
        lore.add(ChatColor.YELLOW + "Current Mode:");
        if (isGunModMode) {
            lore.add(ChatColor.WHITE + "  \ud83d\udd2b " + ChatColor.BOLD + "Gun Mod Mode" + ChatColor.RESET + ChatColor.WHITE + " (Active)");
            lore.add(ChatColor.GRAY + "  \u2022 Double mob count");
            lore.add(ChatColor.GRAY + "  \u2022 More ranged mobs at low difficulty");
            lore.add(ChatColor.GRAY + "  \u2022 Optimized for gun mod servers");
        } else {
            lore.add(ChatColor.WHITE + "  \u2694\ufe0f " + ChatColor.BOLD + "Normal Play Mode" + ChatColor.RESET + ChatColor.WHITE + " (Active)");
            lore.add(ChatColor.GRAY + "  \u2022 Standard mob count");
            lore.add(ChatColor.GRAY + "  \u2022 Balanced mob progression");
            lore.add(ChatColor.GRAY + "  \u2022 Optimized for vanilla play");
        }
        lore.add("");
        lore.add(ChatColor.YELLOW + "Next Mode:");
        lore.add(ChatColor.WHITE + "  \u27a1\ufe0f " + nextMode);
        
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to toggle mode!");
        
        // Both icon and title follow the current mode: a crossbow with a red title for gun mod
        // mode, an iron sword with a blue title for normal mode.
        Material material = isGunModMode ? Material.CROSSBOW : Material.IRON_SWORD;
        String title = isGunModMode ? 
            ChatColor.DARK_RED + "" + ChatColor.BOLD + "\ud83d\udd2b Gun Mod Mode" :
            ChatColor.BLUE + "" + ChatColor.BOLD + "\u2694\ufe0f Normal Mode";
        return createGuiItem(material, title, lore);
    }
    
    /**
     * Create mob spawn limit toggle item (admin only)
     */
    private ItemStack createMobSpawnToggleItem() {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Mob Spawn Limit Override");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        
        // A missing HordeManager counts as no override, so the item shows dynamic spawning and
        // leaves out the next-setting block below.
        boolean isOverrideEnabled = plugin.getHordeManager() != null && plugin.getHordeManager().isMobSpawnOverrideEnabled();
        
        lore.add(ChatColor.YELLOW + "Current Setting:");
        if (isOverrideEnabled) {
            // The HordeManager exists here, because isOverrideEnabled can only be true after the
            // non-null test passed.
            int limit = plugin.getHordeManager().getOverrideMobSpawnLimit();
            lore.add(ChatColor.WHITE + "  \ud83d\udd12 " + ChatColor.BOLD + limit + " mobs" + ChatColor.RESET + ChatColor.WHITE + " (Override Active)");
            lore.add(ChatColor.GRAY + "  Fixed spawn limit regardless of difficulty");
        } else {
            lore.add(ChatColor.WHITE + "  \ud83d\udd04 " + ChatColor.BOLD + "Dynamic" + ChatColor.RESET + ChatColor.WHITE + " (Auto-calculated)");
            lore.add(ChatColor.GRAY + "  Mob count scales with player count");
        }
        
        lore.add("");
        if (plugin.getHordeManager() != null) {
            // Show current and next values
            if (isOverrideEnabled) {
                int currentValue = plugin.getHordeManager().getOverrideMobSpawnLimit();
                // A linear search for the current limit in the manager's option array. A limit
                // that is not in the array leaves currentIndex at -1.
                int[] options = HordeManager.getSpawnLimitOptions();
                int currentIndex = -1;
                for (int i = 0; i < options.length; i++) {
                    if (options[i] == currentValue) {
                        currentIndex = i;
                        break;
                    }
                }
                lore.add(ChatColor.YELLOW + "Next Setting:");
                // After the last option, or for a limit not in the array, the preview wraps to
                // Dynamic. Otherwise it names the following entry, so index 2 previews options[3].
                if (currentIndex == -1 || currentIndex == options.length - 1) {
                    lore.add(ChatColor.WHITE + "  \u27a1\ufe0f Dynamic");
                } else {
                    lore.add(ChatColor.WHITE + "  \u27a1\ufe0f " + options[currentIndex + 1] + " mobs");
                }
            } else {
                lore.add(ChatColor.YELLOW + "Next Setting:");
                // From dynamic mode the preview shows 5 mobs as fixed text; it is not read from
                // getSpawnLimitOptions.
                lore.add(ChatColor.WHITE + "  \u27a1\ufe0f 5 mobs");
            }
        }
        
        lore.add("");
        lore.add(ChatColor.YELLOW + "Available Options:");
        // The options list is fixed text, printed separately from the array that decides the
        // preview.
        lore.add(ChatColor.AQUA + "  5, 10, 15, 20, 25, 30, 35, 40");
        lore.add(ChatColor.AQUA + "  45, 50, 55, 60, Dynamic");
        
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to cycle spawn limits!");
        
        // A repeater icon with a gold title means a fixed limit is in force; a comparator with a
        // blue title means dynamic spawning.
        Material material = isOverrideEnabled ? Material.REPEATER : Material.COMPARATOR;
        String title = isOverrideEnabled ? 
            ChatColor.GOLD + "" + ChatColor.BOLD + "\ud83c\udf9b\ufe0f Spawn Override" :
            ChatColor.BLUE + "" + ChatColor.BOLD + "\ud83d\udd04 Dynamic Spawning";
        return createGuiItem(material, title, lore);
    }
    
    /**
     * Create event time limit toggle item (admin only)
     */
    private ItemStack createTimeLimitToggleItem() {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Event Time Limit Override");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Current Setting:");
        
        // Both keys are read straight from the plugin config. The limit defaults to 30, and the
        // override counts as active only when its key exists and is true.
        int currentTimeLimit = plugin.getConfig().getInt("events.duration.max-minutes", 30);
        boolean isOverrideActive = plugin.getConfig().contains("events.duration.admin-override") &&
                                 plugin.getConfig().getBoolean("events.duration.admin-override", false);
        
        if (isOverrideActive) {
            lore.add(ChatColor.WHITE + "  \ud83d\udd12 " + ChatColor.BOLD + currentTimeLimit + " minutes" + 
                    ChatColor.RESET + ChatColor.WHITE + " (Override Active)");
        } else {
            lore.add(ChatColor.WHITE + "  \ud83d\udd04 " + ChatColor.BOLD + "Default (30 min)" + 
                    ChatColor.RESET + ChatColor.WHITE + " (Standard)");
        }
        
        lore.add("");
        
        // Twelve values in steps of 5. The cycle has a thirteenth position, default, which follows
        // 60.
        int[] timeLimitOptions = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60};
        lore.add(ChatColor.YELLOW + "Next Setting:");
        
        // Show next value in cycle
        if (isOverrideActive) {
            // A stored value not in the list goes back to default, as the click handler does
            int nextIndex = timeLimitOptions.length;
            for (int i = 0; i < timeLimitOptions.length; i++) {
                if (timeLimitOptions[i] == currentTimeLimit) {
                    // Taking the index modulo length + 1 = 13 lets it step one past the array to
                    // stand for default. At 30 (index 5) the next index is 6, which is 35. At 60
                    // (index 11) it is 12, equal to the length, so default is shown.
                    nextIndex = (i + 1) % (timeLimitOptions.length + 1); // +1 for default option
                    break;
                }
            }
            if (nextIndex == timeLimitOptions.length) {
                lore.add(ChatColor.WHITE + "  \u27a1\ufe0f Default (30 min)");
            } else {
                lore.add(ChatColor.WHITE + "  \u27a1\ufe0f " + timeLimitOptions[nextIndex] + " minutes");
            }
        } else {
            // With no override the first step is the first option, 5 minutes, as in
            // handleTimeLimitToggleClick.
            lore.add(ChatColor.WHITE + "  \u27a1\ufe0f 5 minutes");
        }
        
        lore.add("");
        lore.add(ChatColor.YELLOW + "Available Options:");
        lore.add(ChatColor.AQUA + "  5, 10, 15, 20, 25, 30, 35, 40");
        lore.add(ChatColor.AQUA + "  45, 50, 55, 60, Default");
        
        lore.add("");
        lore.add(ChatColor.YELLOW + "Features:");
        lore.add(ChatColor.WHITE + "  \u2022 Changes apply to next event");
        lore.add(ChatColor.WHITE + "  \u2022 Does not affect current event");
        
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to cycle time limits!");
        
        // The title shows the stored minutes only while the override is active. Otherwise it says
        // Default, whatever max-minutes currently holds.
        Material material = isOverrideActive ? Material.CLOCK : Material.COMPASS;
        String title = isOverrideActive ? 
            ChatColor.GOLD + "" + ChatColor.BOLD + "\u23f0 Time Limit: " + currentTimeLimit + " min" :
            ChatColor.BLUE + "" + ChatColor.BOLD + "\u23f0 Time Limit: Default";
        return createGuiItem(material, title, lore);
    }
    
    /**
     * Create memory stats item (admin only)
     */
    private ItemStack createMemoryStatsItem() {
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Memory Management");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        
        // Only the presence of the MemoryManager is checked. The status line is fixed text and no
        // statistics are read here; the click runs the dhordes memory stats command.
        if (plugin.getMemoryManager() != null) {
            lore.add(ChatColor.YELLOW + "Memory Status:");
            lore.add(ChatColor.WHITE + "  Loading statistics...");
            lore.add("");
            lore.add(ChatColor.YELLOW + "Actions Available:");
            lore.add(ChatColor.WHITE + "  \u2022 View detailed stats");
            lore.add(ChatColor.WHITE + "  \u2022 Clear caches");
            lore.add(ChatColor.WHITE + "  \u2022 Emergency cleanup");
        } else {
            lore.add(ChatColor.RED + "\u274c Memory manager unavailable");
        }
        
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click for memory tools!");
        
        return createGuiItem(Material.REDSTONE, ChatColor.YELLOW + "" + ChatColor.BOLD + "\ud83e\udde0 Memory Stats", lore);
    }
    
    /**
     * Create cleanup item (admin only)
     */
    private ItemStack createCleanupItem() {
        // Fixed text. The click does not clean anything up itself; it closes the panel and prints
        // command suggestions.
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Emergency Cleanup");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "\u26a0\ufe0f ADMIN ONLY \u26a0\ufe0f");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Emergency Actions:");
        lore.add(ChatColor.WHITE + "  \u2022 Remove all Divine Horde mobs");
        lore.add(ChatColor.WHITE + "  \u2022 Clean up entities");
        lore.add(ChatColor.WHITE + "  \u2022 Clear plugin data");
        lore.add("");
        lore.add(ChatColor.RED + "\u26a0\ufe0f Use only if needed!");
        lore.add(ChatColor.GRAY + "This will reset current event");
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click for cleanup options!");
        
        return createGuiItem(Material.TNT, ChatColor.RED + "" + ChatColor.BOLD + "\ud83e\uddf9 Emergency Cleanup", lore);
    }
    
    // Control Items
    
    /**
     * Create refresh item
     */
    private ItemStack createRefreshItem() {
        // Fixed text. The click rebuilds the panel at once, outside the timer's schedule.
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Refresh GUI");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Updates all information");
        lore.add(ChatColor.YELLOW + "Refreshes player stats");
        lore.add(ChatColor.YELLOW + "Reloads current status");
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click to refresh!");
        
        return createGuiItem(Material.ARROW, ChatColor.GREEN + "" + ChatColor.BOLD + "\ud83d\udd04 Refresh", lore);
    }
    
    /**
     * Create close item
     */
    private ItemStack createCloseItem() {
        // Fixed text. The click closes the inventory, and the close listener then releases the
        // panel's resources.
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Close Divine Hordes GUI");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Returns you to the game");
        lore.add("");
        lore.add(ChatColor.RED + "" + ChatColor.BOLD + "Click to close!");
        
        return createGuiItem(Material.BARRIER, ChatColor.RED + "" + ChatColor.BOLD + "\u274c Close", lore);
    }
    
    /**
     * Create help item
     */
    private ItemStack createHelpItem() {
        // A fixed list of command names. The click runs the dhordes help command as the player.
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Extended Help & Commands");
        lore.add("");
        lore.add(ChatColor.GOLD + "Divine Hordes v2.5.0");
        lore.add(ChatColor.GRAY + "By Example Studio");
        lore.add(ChatColor.GRAY + "(DevOne & DevTwo)");
        lore.add(ChatColor.GRAY + "MIT License - Open Source");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Available Commands:");
        lore.add(ChatColor.WHITE + "  /dhordes help - Show command help");
        lore.add(ChatColor.WHITE + "  /dhordes status - Check event status");
        lore.add(ChatColor.WHITE + "  /dhordes change - Change offering");
        lore.add(ChatColor.WHITE + "  /dhordes teleport - Teleport to chest");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Admin Commands:");
        lore.add(ChatColor.WHITE + "  /dhordes trigger - Start event");
        lore.add(ChatColor.WHITE + "  /dhordes override - Force end event");
        lore.add(ChatColor.WHITE + "  /dhordes reload - Reload config");
        lore.add(ChatColor.WHITE + "  /dhordes memory - Memory management");
        lore.add(ChatColor.WHITE + "  /dhordes emergency - Emergency cleanup");
        lore.add("");
        lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Click for full command list!");
        
        return createGuiItem(Material.WRITTEN_BOOK, ChatColor.AQUA + "" + ChatColor.BOLD + "\u2753 Help & Commands", lore);
    }
    
    /**
     * Fill empty slots with decorative items
     */
    private void fillEmptySlots(Inventory gui) {
        // One pane with a single-space display name, so hovering over the filler shows no visible
        // item name.
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = glass.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            glass.setItemMeta(meta);
        }
        
        // Every slot still null after the named items are placed gets the pane. Because
        // populateGUI clears the inventory first, this covers both unused slots and admin slots
        // for players without admin rights.
        for (int i = 0; i < GUI_SIZE; i++) {
            if (gui.getItem(i) == null) {
                gui.setItem(i, glass);
            }
        }
    }
    
    /**
     * Create a GUI item with proper formatting
     */
    private ItemStack createGuiItem(Material material, String name, List<String> lore) {
        // getItemMeta returns a copy, so setItemMeta is needed to apply the name and lore. It
        // returns null for materials without meta, such as air, and the item is then returned
        // without a name or lore.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Check if player is admin
     */
    private boolean isPlayerAdmin(Player player) {
        // Either the dorvinor.admin permission or operator status grants admin rights. It is
        // checked when admin buttons are placed and again when one is clicked.
        return player.hasPermission("dorvinor.admin") || player.isOp();
    }
    
    /**
     * Start auto-update task for GUI
     */
    private void startUpdateTask(Player player) {
        // Cancelling any earlier timer first keeps at most one refresh task per player, even if
        // openGUI is called again while a task is running.
        BukkitTask existingTask = updateTasks.get(player);
        if (existingTask != null) {
            existingTask.cancel();
        }
        
        // Update every 3 or 10 seconds depending on event state
        long refreshInterval = calculateRefreshInterval();
        
        // runTaskTimer runs the lambda on the server's main thread, first after refreshInterval
        // ticks and then every refreshInterval ticks. The interval is chosen once here, so the
        // task keeps that rate until a later openGUI schedules it again.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // When the player is offline or no longer has a recorded panel, the task stops itself
            // through cleanupPlayerGUI, which cancels this same task.
            if (player.isOnline() && openGuis.containsKey(player)) {
                Inventory gui = openGuis.get(player);
                if (gui != null) {
                    populateGUI(gui, player);
                }
            } else {
                // Player went offline or closed inventory, cleanup
                cleanupPlayerGUI(player);
            }
        }, refreshInterval, refreshInterval);
        
        // Stored after scheduling so that cleanupPlayerGUI and cleanup can find and cancel it.
        updateTasks.put(player, task);
    }
    
    /**
     * Calculate refresh interval based on event state
     */
    private long calculateRefreshInterval() {
        // Faster updates during active events
        if (plugin.getEventManager() != null && plugin.getEventManager().isEventActive()) {
            // Bukkit counts these delays in ticks, so this is decided by the event state at the
            // moment the timer is scheduled.
            return 60L; // 3 seconds
        } else {
            return 200L; // 10 seconds
        }
    }
    
    /**
     * Cleanup GUI resources for a player
     */
    private void cleanupPlayerGUI(Player player) {
        // Removes both entries and cancels the timer. A second call for the same player changes
        // nothing, because both removes then return null.
        openGuis.remove(player);
        BukkitTask task = updateTasks.remove(player);
        if (task != null) {
            task.cancel();
        }
    }
    
    /**
     * Handle inventory clicks
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by any HumanEntity that is not a Player are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        Inventory clickedInventory = event.getClickedInventory();
        
        // Only clicks inside this player's recorded panel are handled. A click in the player's own
        // lower inventory, or outside any inventory where the clicked inventory is null, returns
        // before anything is cancelled.
        if (!openGuis.containsKey(player) || !openGuis.get(player).equals(clickedInventory)) {
            return;
        }
        
        // Cancelled before dispatch, so no item can be taken from or placed into the panel,
        // whichever slot was clicked, including glass filler.
        event.setCancelled(true);
        
        // getSlot is the index within the clicked inventory. It lines up with the slot constants
        // because the clicked inventory has just been confirmed to be the panel.
        int slot = event.getSlot();
        
        // Handle different slot clicks
        switch (slot) {
            // Actions open to every player are dispatched directly. Each handler then checks its
            // own conditions, such as an active event, and sends a message when they are not met.
            case SLOT_PLAYER_STATS:
                handlePlayerStatsClick(player);
                break;
            case SLOT_CHANGE_OFFERING:
                handleChangeOfferingClick(player);
                break;
            case SLOT_TELEPORT_CHEST:
                handleTeleportClick(player);
                break;
            case SLOT_OVERLAY_TOGGLE:
                handleOverlayToggleClick(player);
                break;
            case SLOT_HOW_TO_PLAY:
                handleHowToPlayClick(player);
                break;
            case SLOT_BOUNTY_BOX_RECIPE:
                handleBountyBoxRecipeClick(player);
                break;
            // Admin slots check permission again when clicked. For other players these slots hold
            // glass, so the click does nothing.
            case SLOT_TRIGGER_EVENT:
                if (isPlayerAdmin(player)) {
                    handleTriggerEventClick(player);
                }
                break;
            case SLOT_FORCE_END:
                if (isPlayerAdmin(player)) {
                    handleForceEndClick(player);
                }
                break;
            case SLOT_RELOAD_CONFIG:
                if (isPlayerAdmin(player)) {
                    handleReloadConfigClick(player);
                }
                break;
            case SLOT_DIFFICULTY_TOGGLE:
                if (isPlayerAdmin(player)) {
                    handleDifficultyToggleClick(player);
                }
                break;
            case SLOT_PLAY_MODE_TOGGLE:
                if (isPlayerAdmin(player)) {
                    handlePlayModeToggleClick(player);
                }
                break;
            case SLOT_MOB_SPAWN_TOGGLE:
                if (isPlayerAdmin(player)) {
                    handleMobSpawnToggleClick(player);
                }
                break;
            case SLOT_TIME_LIMIT_TOGGLE:
                if (isPlayerAdmin(player)) {
                    handleTimeLimitToggleClick(player);
                }
                break;
            case SLOT_MEMORY_STATS:
                if (isPlayerAdmin(player)) {
                    handleMemoryStatsClick(player);
                }
                break;
            case SLOT_CLEANUP:
                if (isPlayerAdmin(player)) {
                    handleCleanupClick(player);
                }
                break;
            case SLOT_REFRESH:
                handleRefreshClick(player);
                break;
            case SLOT_CLOSE:
                handleCloseClick(player);
                break;
            case SLOT_HELP:
                handleHelpClick(player);
                break;
            // Glass filler slots and info-only slots such as the event status fall through here
            // with no effect.
            default:
                // Ignore other slots
                break;
        }
    }
    
    /**
     * Handle inventory close
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Close events from entities that are not players are ignored.
        if (!(event.getPlayer() instanceof Player)) return;
        
        Player player = (Player) event.getPlayer();
        // Any close by a player with a recorded entry clears it, whichever inventory was closed.
        // openGUI relies on this when a new panel replaces an open one.
        if (openGuis.containsKey(player)) {
            cleanupPlayerGUI(player);
        }
    }
    
    // Click handlers
    
    private void handleChangeOfferingClick(Player player) {
        // Checks run in order: event active, change allowed for this player, enough levels. Each
        // failure sends its own message and changes nothing.
        if (plugin.getEventManager() != null && plugin.getEventManager().isEventActive()) {
            if (plugin.getOfferingManager() != null && plugin.getOfferingManager().canPlayerChangeOffering(player)) {
                int cost = plugin.getOfferingManager().getXpCostForChange(player);
                if (player.getLevel() >= cost) {
                    // Levels are taken before changeOffering is called. The new offering is read
                    // only after the change, so the message names the replacement.
                    player.setLevel(player.getLevel() - cost);
                    plugin.getOfferingManager().changeOffering(player);
                    
                    // Track offering change
                    if (plugin.getDataManager() != null) {
                        // Without a DataManager the change is not recorded, but the levels are
                        // still taken and the offering is still changed.
                        plugin.getDataManager().recordOfferingChange(player.getUniqueId(), cost);
                    }
                    
                    String newOffering = plugin.getOfferingManager().getCurrentOffering();
                    player.sendMessage(ChatColor.GREEN + "\u2705 Offering changed! New requirement: " + 
                                     ChatColor.WHITE + newOffering);
                    player.sendMessage(ChatColor.YELLOW + "\ud83d\udcb0 XP cost: " + cost + " levels");
                    
                    // Refresh GUI to show updated information
                    populateGUI(openGuis.get(player), player);
                } else {
                    player.sendMessage(ChatColor.RED + "\u274c You need " + cost + " XP levels to change the offering.");
                }
            } else {
                player.sendMessage(ChatColor.RED + "\u274c You cannot change the offering right now.");
            }
        } else {
            player.sendMessage(ChatColor.RED + "\u274c No active event. Cannot change offering.");
        }
    }
    
    /**
     * The cycle runs always_on, then during_hordes, then always_off, then back to always_on. A
     * stored value outside those three also restarts at always_on.
     */
    private void handleOverlayToggleClick(Player player) {
        DataManager.PlayerSettings settings = plugin.getDataManager().getOrCreatePlayerSettings(player.getUniqueId());
        String currentMode = settings.overlayMode;
        
        // Cycle through overlay modes
        String newMode;
        switch (currentMode) {
            case "always_on":
                newMode = "during_hordes";
                break;
            case "during_hordes":
                newMode = "always_off";
                break;
            case "always_off":
            default:
                newMode = "always_on";
                break;
        }
        
        // The new mode is written into the settings object and then persisted by UUID before it is
        // applied, so the saved and applied modes agree.
        settings.overlayMode = newMode;
        plugin.getDataManager().savePlayerSettings(player.getUniqueId());
        
        // Apply the new settings immediately
        applyOverlaySettings(player);
        
        player.sendMessage(ChatColor.GREEN + "\u2705 Overlay display mode changed to: " + getOverlayModeDisplay(newMode));
        
        // Refresh GUI
        populateGUI(openGuis.get(player), player);
    }
    
    /**
     * Shows or hides the plugin scoreboard to match the stored mode. Hiding is done by putting the
     * player back on the server's main scoreboard. For during_hordes the decision uses the event
     * state at this moment only.
     */
    private void applyOverlaySettings(Player player) {
        DataManager.PlayerSettings settings = plugin.getDataManager().getOrCreatePlayerSettings(player.getUniqueId());
        ScoreboardManager scoreboardManager = plugin.getScoreboardManager();
        
        // An unrecognised mode takes the default branch together with always_on, so the scoreboard
        // is shown.
        switch (settings.overlayMode) {
            case "always_on":
            default:
                scoreboardManager.addPlayerToScoreboard(player);
                break;
            case "during_hordes":
                // Show only during active events
                if (plugin.getEventManager().isEventActive()) {
                    scoreboardManager.addPlayerToScoreboard(player);
                } else {
                    // Remove scoreboard if no active event
                    player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                }
                break;
            case "always_off":
                // Remove scoreboard completely
                player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                break;
        }
    }
    
    /**
     * Only the preconditions are checked here. The teleport and any XP charge are left to the
     * dhordes teleport command, which runs as the player, so the player's own command permissions
     * apply.
     */
    private void handleTeleportClick(Player player) {
        if (plugin.getEventManager() != null && plugin.getEventManager().isEventActive()) {
            if (plugin.getOfferingManager() != null && plugin.getOfferingManager().getChestLocation() != null) {
                // Delegate to command system
                player.performCommand("dhordes teleport");
            } else {
                player.sendMessage(ChatColor.RED + "\u274c Offering chest location not found!");
            }
        } else {
            player.sendMessage(ChatColor.RED + "\u274c No active event! Cannot teleport to offering chest.");
        }
    }
    
    /**
     * Closing first fires the close event, which clears the panel entry and its timer before the
     * text is sent to chat.
     */
    private void handleHowToPlayClick(Player player) {
        player.closeInventory();
        player.sendMessage("");
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== Divine Hordes - How to Play ===");
        player.sendMessage("");
        player.sendMessage(ChatColor.YELLOW + "\ud83c\udfaf " + ChatColor.BOLD + "Objective:");
        player.sendMessage(ChatColor.WHITE + "   Complete offerings during horde events to appease the Divine One");
        player.sendMessage("");
        player.sendMessage(ChatColor.YELLOW + "\u26a1 " + ChatColor.BOLD + "When a Horde Spawns:");
        player.sendMessage(ChatColor.WHITE + "   1. A chest will appear somewhere in the world");
        player.sendMessage(ChatColor.WHITE + "   2. Check what items are required (use GUI or /dhordes status)");
        player.sendMessage(ChatColor.WHITE + "   3. Gather the required items");
        player.sendMessage(ChatColor.WHITE + "   4. Place them in the offering chest");
        player.sendMessage(ChatColor.WHITE + "   5. Receive valuable rewards!");
        player.sendMessage("");
        player.sendMessage(ChatColor.YELLOW + "\ud83d\udca1 " + ChatColor.BOLD + "Pro Tips:");
        player.sendMessage(ChatColor.WHITE + "   \u2022 Use " + ChatColor.AQUA + "/dhordes teleport" + ChatColor.WHITE + " for quick travel to the chest");
        player.sendMessage(ChatColor.WHITE + "   \u2022 Spend XP to change offering requirements if needed");
        player.sendMessage(ChatColor.WHITE + "   \u2022 Prepare materials during peaceful times");
        player.sendMessage(ChatColor.WHITE + "   \u2022 Work together with other players for efficiency");
        player.sendMessage(ChatColor.WHITE + "   \u2022 Higher difficulty = better rewards!");
        player.sendMessage("");
        player.sendMessage(ChatColor.GREEN + "Use " + ChatColor.YELLOW + "/dh" + ChatColor.GREEN + " to open the control panel anytime!");
    }
    
    /**
     * The panel is closed before the chat guide is printed, which releases its entry and timer
     * through the close listener.
     */
    private void handleBountyBoxRecipeClick(Player player) {
        player.closeInventory();
        player.sendMessage("");
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== Extended Bounty Box Recipe ===");
        player.sendMessage("");
        player.sendMessage(ChatColor.YELLOW + "\ud83d\udee0\ufe0f " + ChatColor.BOLD + "Crafting Recipe:");
        player.sendMessage(ChatColor.WHITE + "   " + ChatColor.GRAY + "[Iron Ingot] " + ChatColor.GRAY + "[Iron Ingot] " + ChatColor.GRAY + "[Iron Ingot]");
        player.sendMessage(ChatColor.WHITE + "   " + ChatColor.GRAY + "[Iron Ingot] " + ChatColor.DARK_RED + "[Chest] " + ChatColor.GRAY + "[Iron Ingot]");
        player.sendMessage(ChatColor.WHITE + "   " + ChatColor.GRAY + "[Iron Ingot] " + ChatColor.GRAY + "[Iron Ingot] " + ChatColor.GRAY + "[Iron Ingot]");
        player.sendMessage("");
        player.sendMessage(ChatColor.YELLOW + "\ud83d\udce6 " + ChatColor.BOLD + "Materials Needed:");
        player.sendMessage(ChatColor.WHITE + "   \u2022 1x Chest (center)");
        player.sendMessage(ChatColor.WHITE + "   \u2022 8x Iron Ingot (surrounding)");
        player.sendMessage("");
        player.sendMessage(ChatColor.YELLOW + "\u26a1 " + ChatColor.BOLD + "Divine Purpose:");
        player.sendMessage(ChatColor.WHITE + "   The Divine One will request specific items from you.");
        player.sendMessage(ChatColor.WHITE + "   Place these items in the Bounty Box to appease them");
        player.sendMessage(ChatColor.WHITE + "   and delay the next horde event by 30 minutes.");
        player.sendMessage("");
        player.sendMessage(ChatColor.RED + "\u26a0\ufe0f " + ChatColor.BOLD + "Important:");
        player.sendMessage(ChatColor.GRAY + "   Time delays do not stack - only the most recent");
        player.sendMessage(ChatColor.GRAY + "   offering will extend the peaceful period.");
        player.sendMessage("");
        player.sendMessage(ChatColor.GREEN + "Craft this box to bargain with The Divine One for more time!");
    }
    
    /**
     * Starting the event is left to the dhordes trigger command, run as the player. The panel is
     * rebuilt straight afterwards, so it shows whatever state the command left.
     */
    private void handleTriggerEventClick(Player player) {
        if (plugin.getEventManager() != null && !plugin.getEventManager().isEventActive()) {
            player.performCommand("dhordes trigger");
            // Refresh GUI to show new state
            populateGUI(openGuis.get(player), player);
        } else {
            player.sendMessage(ChatColor.RED + "\u274c An event is already active!");
        }
    }
    
    /**
     * Ending the event is left to the dhordes override command, run as the player. The panel is
     * then rebuilt from the state the command left.
     */
    private void handleForceEndClick(Player player) {
        if (plugin.getEventManager() != null && plugin.getEventManager().isEventActive()) {
            player.performCommand("dhordes override");
            // Refresh GUI to show new state
            populateGUI(openGuis.get(player), player);
        } else {
            player.sendMessage(ChatColor.RED + "\u274c No active event to force end!");
        }
    }
    
    /**
     * There is no event-state check: the reload command runs as the player and the panel is
     * rebuilt so that items reading the config show the reloaded values.
     */
    private void handleReloadConfigClick(Player player) {
        player.performCommand("dhordes reload");
        // Refresh GUI to show updated information
        populateGUI(openGuis.get(player), player);
    }
    
    /**
     * Applies the level that getNextDifficultyLevel returns. A level named Dynamic, in any letter
     * case, is reported as turning the override off, and any other name as a fixed override.
     */
    private void handleDifficultyToggleClick(Player player) {
        DifficultyManager difficultyManager = plugin.getDifficultyManager();
        if (difficultyManager != null) {
            String nextLevel = difficultyManager.getNextDifficultyLevel();
            boolean success = difficultyManager.setDifficultyOverride(nextLevel);
            
            if (success) {
                if ("Dynamic".equalsIgnoreCase(nextLevel)) {
                    player.sendMessage(ChatColor.GREEN + "\u2705 Difficulty override disabled!");
                    player.sendMessage(ChatColor.YELLOW + "\ud83d\udd04 Returning to dynamic difficulty calculation");
                } else {
                    player.sendMessage(ChatColor.GREEN + "\u2705 Difficulty override set to: " + ChatColor.WHITE + nextLevel);
                    player.sendMessage(ChatColor.YELLOW + "\ud83d\udd12 Manual difficulty control active");
                }
                
                // Refresh GUI to show updated information
                populateGUI(openGuis.get(player), player);
            } else {
                player.sendMessage(ChatColor.RED + "\u274c Failed to change difficulty override!");
            }
        } else {
            player.sendMessage(ChatColor.RED + "\u274c Difficulty manager not available!");
        }
    }
    
    /**
     * The boolean returned by toggleGunModMode is read as the new mode and selects which set of
     * messages is sent.
     */
    private void handlePlayModeToggleClick(Player player) {
        if (plugin.getHordeManager() != null) {
            boolean gunModEnabled = plugin.getHordeManager().toggleGunModMode();
            
            if (gunModEnabled) {
                player.sendMessage(ChatColor.GREEN + "\u2705 Play mode switched to: " + ChatColor.BOLD + "Gun Mod Mode");
                player.sendMessage(ChatColor.YELLOW + "\ud83d\udd2b Changes active:");
                player.sendMessage(ChatColor.WHITE + "  \u2022 Mob count doubled");
                player.sendMessage(ChatColor.WHITE + "  \u2022 More ranged mobs at low difficulty");
                player.sendMessage(ChatColor.WHITE + "  \u2022 Optimized for gun mod servers");
            } else {
                player.sendMessage(ChatColor.GREEN + "\u2705 Play mode switched to: " + ChatColor.BOLD + "Normal Play Mode");
                player.sendMessage(ChatColor.YELLOW + "\u2694\ufe0f Changes active:");
                player.sendMessage(ChatColor.WHITE + "  \u2022 Standard mob count");
                player.sendMessage(ChatColor.WHITE + "  \u2022 Balanced mob progression");
                player.sendMessage(ChatColor.WHITE + "  \u2022 Optimized for vanilla play");
            }
            
            // Refresh GUI to show updated information
            populateGUI(openGuis.get(player), player);
        } else {
            player.sendMessage(ChatColor.RED + "\u274c Horde manager not available!");
        }
    }
    
    /**
     * A return of -1 from toggleMobSpawnLimit is read as dynamic spawning. Any other value is
     * reported as the fixed limit now in force.
     */
    private void handleMobSpawnToggleClick(Player player) {
        if (plugin.getHordeManager() != null) {
            int newLimit = plugin.getHordeManager().toggleMobSpawnLimit();
            
            if (newLimit == -1) {
                player.sendMessage(ChatColor.GREEN + "\u2705 Mob spawn limit override disabled!");
                player.sendMessage(ChatColor.YELLOW + "\ud83d\udd04 Returning to dynamic calculation");
                player.sendMessage(ChatColor.GRAY + "Mob count will be calculated based on player count");
            } else {
                player.sendMessage(ChatColor.GREEN + "\u2705 Mob spawn limit override set to: " + ChatColor.WHITE + newLimit + " mobs");
                player.sendMessage(ChatColor.YELLOW + "\ud83d\udd12 Fixed spawn limit active");
                player.sendMessage(ChatColor.GRAY + "This limit will override difficulty calculations");
            }
            
            // Refresh GUI to show updated information
            populateGUI(openGuis.get(player), player);
        } else {
            player.sendMessage(ChatColor.RED + "\u274c Horde manager not available!");
        }
    }
    
    /**
     * These options duplicate the array in createTimeLimitToggleItem. Both must stay in step for
     * the item's preview to match what a click does.
     */
    private void handleTimeLimitToggleClick(Player player) {
        int[] timeLimitOptions = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60};
        int currentTimeLimit = plugin.getConfig().getInt("events.duration.max-minutes", 30);
        boolean isOverrideActive = plugin.getConfig().contains("events.duration.admin-override") &&
                                 plugin.getConfig().getBoolean("events.duration.admin-override", false);
        
        int nextTimeLimit;
        boolean nextOverrideActive;
        
        if (isOverrideActive) {
            // Find current index and get next value
            int currentIndex = -1;
            for (int i = 0; i < timeLimitOptions.length; i++) {
                if (timeLimitOptions[i] == currentTimeLimit) {
                    currentIndex = i;
                    break;
                }
            }
            
            // At 60, the last option, or at a value not in the array, the cycle resets max-minutes
            // to 30 and turns the override off. At 20 it moves to 25.
            if (currentIndex == -1 || currentIndex == timeLimitOptions.length - 1) {
                // At end of cycle or not found, go to default
                nextTimeLimit = 30;
                nextOverrideActive = false;
            } else {
                // Move to next value
                nextTimeLimit = timeLimitOptions[currentIndex + 1];
                nextOverrideActive = true;
            }
        } else {
            // Not override active, start with first value
            nextTimeLimit = timeLimitOptions[0];
            nextOverrideActive = true;
        }
        
        // Update configuration
        plugin.getConfig().set("events.duration.max-minutes", nextTimeLimit);
        plugin.getConfig().set("events.duration.admin-override", nextOverrideActive);
        plugin.saveConfig();
        
        // Check if there's an active event
        if (plugin.getEventManager() != null && !plugin.getEventManager().isEventActive()) {
            if (nextOverrideActive) {
                player.sendMessage(ChatColor.GREEN + "\u2705 Event time limit set to: " + ChatColor.WHITE + nextTimeLimit + " minutes");
                player.sendMessage(ChatColor.YELLOW + "\ud83d\udd12 Admin override active");
            } else {
                player.sendMessage(ChatColor.GREEN + "\u2705 Event time limit reset to default (30 minutes)");
                player.sendMessage(ChatColor.YELLOW + "\ud83d\udd04 Standard duration active");
            }
            player.sendMessage(ChatColor.GRAY + "Changes will apply to the next event");
        } else if (plugin.getEventManager() != null && plugin.getEventManager().isEventActive()) {
            if (nextOverrideActive) {
                player.sendMessage(ChatColor.GREEN + "\u2705 Event time limit set to: " + ChatColor.WHITE + nextTimeLimit + " minutes");
                player.sendMessage(ChatColor.YELLOW + "\ud83d\udd12 Admin override active");
            } else {
                player.sendMessage(ChatColor.GREEN + "\u2705 Event time limit reset to default (30 minutes)");
                player.sendMessage(ChatColor.YELLOW + "\ud83d\udd04 Standard duration active");
            }
            player.sendMessage(ChatColor.YELLOW + "\u26a0\ufe0f Current event is not affected");
            player.sendMessage(ChatColor.GRAY + "Changes will apply to the next event");
        }
        
        // Refresh GUI to show updated information
        populateGUI(openGuis.get(player), player);
    }
    
    /**
     * Runs the memory stats command as the player without closing the panel or rebuilding it.
     */
    private void handleMemoryStatsClick(Player player) {
        player.performCommand("dhordes memory stats");
    }
    
    /**
     * Closes the panel and only prints the cleanup commands. Nothing is removed until the player
     * runs one of them.
     */
    private void handleCleanupClick(Player player) {
        player.closeInventory();
        player.sendMessage(ChatColor.YELLOW + "\ud83e\uddf9 Emergency Cleanup Options:");
        player.sendMessage(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/dhordes cleanup" + ChatColor.WHITE + " - Remove Divine Horde mobs");
        player.sendMessage(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/dhordes memory clear" + ChatColor.WHITE + " - Clear plugin caches");
        player.sendMessage(ChatColor.WHITE + "\u2022 " + ChatColor.AQUA + "/dhordes emergency" + ChatColor.WHITE + " - Complete cleanup");
        player.sendMessage("");
        player.sendMessage(ChatColor.RED + "\u26a0\ufe0f Use these commands carefully - they will affect active events!");
    }
    
    /**
     * Rebuilds immediately and leaves the timer's schedule unchanged.
     */
    private void handleRefreshClick(Player player) {
        populateGUI(openGuis.get(player), player);
        player.sendMessage(ChatColor.GREEN + "\ud83d\udd04 GUI refreshed!");
    }
    
    /**
     * closeInventory fires the close event, and onInventoryClose then removes the entry and
     * cancels the timer.
     */
    private void handleCloseClick(Player player) {
        player.closeInventory();
    }
    
    /**
     * Runs the help command as the player; the panel is neither closed nor rebuilt here.
     */
    private void handleHelpClick(Player player) {
        player.performCommand("dhordes help");
    }
    
    /**
     * Handle player stats click
     */
    private void handlePlayerStatsClick(Player player) {
        // The panel is closed first so the report is readable in chat. The close event releases
        // the panel's entry and timer.
        player.closeInventory();
        player.sendMessage("");
        player.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "=== Your Divine Hordes Statistics ===");
        player.sendMessage("");
        player.sendMessage(ChatColor.YELLOW + "\ud83d\udc64 Player: " + ChatColor.WHITE + player.getName());
        player.sendMessage(ChatColor.YELLOW + "\u2728 Current XP Level: " + ChatColor.WHITE + player.getLevel());
        player.sendMessage(ChatColor.YELLOW + "\u2764\ufe0f Health: " + ChatColor.WHITE + String.format("%.1f/%.1f", 
            player.getHealth(), player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
        player.sendMessage("");
        
        if (plugin.getDataManager() != null) {
            DataManager.PlayerStats stats = plugin.getDataManager().getOrCreatePlayerStats(player.getUniqueId());
            player.sendMessage(ChatColor.AQUA + "\ud83d\udcca Divine Hordes Performance:");
            player.sendMessage(ChatColor.WHITE + "   Events Participated: " + stats.eventsParticipated);
            player.sendMessage(ChatColor.WHITE + "   Events Completed: " + stats.eventsCompleted);
            player.sendMessage(ChatColor.WHITE + "   Offerings Changed: " + stats.offeringsChanged);
            player.sendMessage(ChatColor.WHITE + "   Total XP Spent: " + stats.totalXpSpent + " levels");
            player.sendMessage(ChatColor.WHITE + "   Teleports Used: " + stats.totalTeleports);
            player.sendMessage(ChatColor.WHITE + "   Mobs Killed: " + stats.mobsKilled);
            // Deaths appear only in this chat report, not on the panel item.
            player.sendMessage(ChatColor.WHITE + "   Deaths: " + stats.deaths);
            
            if (stats.eventsParticipated > 0) {
                double completionRate = (double) stats.eventsCompleted / stats.eventsParticipated * 100;
                player.sendMessage(ChatColor.WHITE + "   Success Rate: " + String.format("%.1f%%", completionRate));
                
                if (stats.eventsCompleted > 0) {
                    // The average is XP spent per completed event, for example 30 levels over 4
                    // completed events = 7.5. The eventsCompleted > 0 guard prevents a division by
                    // zero.
                    double avgXpPerEvent = (double) stats.totalXpSpent / stats.eventsCompleted;
                    player.sendMessage(ChatColor.WHITE + "   Avg XP per Event: " + String.format("%.1f", avgXpPerEvent) + " levels");
                }
            }
            
            // The item list is skipped when nothing has been offered, so no heading appears
            // without any entries.
            if (!stats.itemsOffered.isEmpty()) {
                player.sendMessage("");
                player.sendMessage(ChatColor.AQUA + "\ud83d\udce6 Most Offered Items:");
                
                // Show top 5 most offered items
                stats.itemsOffered.entrySet().stream()
                    .sorted((e1, e2) -> e2.getValue().compareTo(e1.getValue()))
                    .limit(5)
                    .forEach(entry -> {
                        // Keys are turned into readable names: DIAMOND_SWORD becomes diamond
                        // sword, and the first letter is then upper-cased to give Diamond sword.
                        String itemName = entry.getKey().toLowerCase().replace("_", " ");
                        itemName = itemName.substring(0, 1).toUpperCase() + itemName.substring(1);
                        player.sendMessage(ChatColor.WHITE + "   " + itemName + ": " + entry.getValue());
                    });
            }
        }
        
        player.sendMessage("");
        player.sendMessage(ChatColor.GREEN + "Use " + ChatColor.YELLOW + "/dh" + ChatColor.GREEN + " to return to the control panel!");
    }
    
    /**
     * Cleanup all GUI resources
     */
    public void cleanup() {
        // Cancel all update tasks
        for (BukkitTask task : updateTasks.values()) {
            // Timers are cancelled first so that none runs populateGUI while the panels are being
            // closed.
            if (task != null) {
                task.cancel();
            }
        }
        // The task map is emptied before inventories close, so the close events that follow find
        // no task to remove.
        updateTasks.clear();
        
        // Close all open GUIs
        for (Player player : new ArrayList<>(openGuis.keySet())) {
            // The loop works on a copy of the keys, because each closeInventory fires a close
            // event that removes entries from openGuis. Only players who are online have their
            // inventory closed.
            if (player.isOnline()) {
                player.closeInventory();
            }
        }
        // Clearing afterwards drops the entries left for offline players, which were not closed in
        // the loop.
        openGuis.clear();
    }
}
