/*
 * Runs the plugin's "/dhordes" subcommands and replies to the sender in chat. onCommand lowercases
 * the first argument and hands off to a private handler. Each handler that needs a player or a
 * permission checks that itself, then reads or changes state through the managers reached from the
 * plugin reference, which is the only state this class holds. Teleport prices a jump in XP levels
 * and then searches widening rings around the offering chest for a standable, hazard-free spot.
 * The two cleanup commands first call into managers and then sweep every loaded world, removing
 * entities that match name or metadata markers.
 */
package com.dorvinor.plugin.commands;

import com.dorvinor.DorviNorPlugin;
import com.dorvinor.plugin.managers.EventManager;
import com.dorvinor.plugin.managers.OfferingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.util.Vector;

/**
 * One instance serves every sender. Nothing is cached between calls, so each handler reads fresh
 * manager state when it runs.
 */
public class DivineCommand implements CommandExecutor {
    
    /**
     * Every handler reaches managers and config through this reference. The difficulty, offering,
     * data, memory and GUI managers are null-checked before use, because the code treats them as
     * optional features.
     */
    private final DorviNorPlugin plugin;
    
    public DivineCommand(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning here guarantees that args[0] exists when the switch below reads it.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // Lowercasing makes subcommands case-insensitive, so "STATUS" and "Status" both reach
        // handleStatus. Later arguments are compared separately by each handler.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "help":
                sendHelp(sender);
                break;
                
            case "status":
                handleStatus(sender);
                break;
                
            case "override":
                handleOverride(sender);
                break;
                
            case "trigger":
                handleTrigger(sender);
                break;
            
            case "change":
                handleChange(sender);
                break;
            
            case "reload":
                handleReload(sender);
                break;
            
            case "difficulty":
                handleDifficulty(sender, args);
                break;
            
            case "teleport":
            // "tp" falls through to the same handler as "teleport", so the two spellings behave
            // identically.
            case "tp":
                handleTeleport(sender);
                break;

            case "test":
                // The whole args array is passed along because test, difficulty and memory read
                // args[1] as a second-level action.
                handleTest(sender, args);
                break;

            case "cleanup":
                handleCleanup(sender);
                break;

            case "memory":
                handleMemory(sender, args);
                break;

            case "emergency":
                handleEmergencyCleanup(sender);
                break;

            case "gui":
                handleGui(sender);
                break;

            // Anything not matched above gets a hint, not Bukkit's usage text.
            default:
                sender.sendMessage(ChatColor.RED + "Unknown command. Use /dhordes help for assistance.");
                break;
        }
        
        // Every path returns true, including unknown subcommands and permission refusals, so
        // Bukkit never prints the plugin.yml usage line for this command.
        return true;
    }
    
    /**
     * Lines appear by sender. Players get the change and teleport entries, "dorvinor.admin"
     * holders get the admin entries, and "dorvinor.override" holders get the override entry.
     * The admin block is split in two so the override entry lands between its parts.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Divine Hordes v2.5.0 Commands ===");
        sender.sendMessage(ChatColor.GRAY + "By Sample Works (Minecraft: PlayerOne & PlayerTwo)");
        sender.sendMessage(ChatColor.GRAY + "MIT License - Open Source");
        sender.sendMessage("");

        // GUI Command
        sender.sendMessage(ChatColor.YELLOW + "/dh" + ChatColor.WHITE + " - Open comprehensive GUI control panel");

        // These three lines go to every sender, console included, before the sender-dependent
        // blocks below.
        sender.sendMessage(ChatColor.YELLOW + "/dhordes help" + ChatColor.WHITE + " - Show this help menu");
        sender.sendMessage(ChatColor.YELLOW + "/dhordes status" + ChatColor.WHITE + " - Check current event status");
        sender.sendMessage(ChatColor.YELLOW + "/dhordes difficulty" + ChatColor.WHITE + " - Show difficulty information");
        
        // Change and teleport act on the sender's own XP and position, so they are listed only for
        // players.
        if (sender instanceof Player) {
            sender.sendMessage(ChatColor.YELLOW + "/dhordes change" + ChatColor.WHITE + " - Change offering requirements (costs XP)");
            sender.sendMessage(ChatColor.YELLOW + "/dhordes teleport" + ChatColor.WHITE + " - Teleport to offering chest (during events)");
        }
        
        if (sender.hasPermission("dorvinor.admin")) {
            sender.sendMessage(ChatColor.YELLOW + "/dhordes trigger" + ChatColor.WHITE + " - Manually start an event");
            sender.sendMessage(ChatColor.YELLOW + "/dhordes test emergency" + ChatColor.WHITE + " - Test emergency systems");
        }
        
        if (sender.hasPermission("dorvinor.override")) {
            sender.sendMessage(ChatColor.YELLOW + "/dhordes override" + ChatColor.WHITE + " - Emergency stop (3min cooldown)");
        }
        
        if (sender.hasPermission("dorvinor.admin")) {
            sender.sendMessage(ChatColor.YELLOW + "/dhordes reload" + ChatColor.WHITE + " - Reload configuration");
            sender.sendMessage(ChatColor.YELLOW + "/dhordes difficulty update" + ChatColor.WHITE + " - Force difficulty recalculation");
            sender.sendMessage(ChatColor.YELLOW + "/dhordes cleanup" + ChatColor.WHITE + " - Emergency cleanup of Divine Horde mobs");
            sender.sendMessage(ChatColor.YELLOW + "/dhordes memory [stats|clear|cleanup]" + ChatColor.WHITE + " - Memory management tools");
            sender.sendMessage(ChatColor.YELLOW + "/dhordes emergency" + ChatColor.WHITE + " - Complete plugin cleanup (as if removing plugin)");
        }
    }
    
    /**
     * The report has two shapes, depending on EventManager.isEventActive. With an event running it
     * shows the live mob count, minutes remaining and, when dynamic difficulty exists, the current
     * level and multiplier. Without one it shows the minutes until the next event and the
     * configured base multiplier.
     */
    private void handleStatus(CommandSender sender) {
        EventManager eventManager = plugin.getEventManager();
        
        if (eventManager.isEventActive()) {
            sender.sendMessage(ChatColor.RED + "\ud83d\udd25 DIVINE HORDE ACTIVE \ud83d\udd25");
            // The count comes from the horde manager, not the event manager, so it reflects mobs
            // tracked there.
            sender.sendMessage(ChatColor.YELLOW + "Mobs spawned: " + plugin.getHordeManager().getActiveMobCount());
            sender.sendMessage(ChatColor.YELLOW + "Time remaining: " + eventManager.getTimeRemaining() + " minutes");
            
            // Show difficulty information
            if (plugin.getDifficultyManager() != null) {
                String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
                double difficultyMultiplier = plugin.getDifficultyManager().getCurrentDifficultyMultiplier();
                // The multiplier is printed with one decimal, so 1.5 prints as "1.5x" next to the
                // level name.
                sender.sendMessage(ChatColor.YELLOW + "Difficulty: " + ChatColor.WHITE + difficultyLevel + 
                                 " (" + String.format("%.1fx", difficultyMultiplier) + ")");
            }
            
            // Offering, distance and teleport hints need a player's position and inventory
            // context, so console senders get only the general lines above.
            if (sender instanceof Player player) {
                String offering = plugin.getOfferingManager().getCurrentOffering();
                sender.sendMessage(ChatColor.YELLOW + "Required offering: " + ChatColor.WHITE + offering);
                
                // Show distance to chest if it is known
                double distance = plugin.getNavigationManager().getDistanceToChest(player);
                // A negative distance is treated as "unknown" and the line is skipped. Zero and
                // above are printed with one decimal, for example 42.37 as "42.4 blocks".
                if (distance >= 0) {
                    sender.sendMessage(ChatColor.YELLOW + "Distance to offering chest: " + ChatColor.WHITE + String.format("%.1f", distance) + " blocks");
                }
                
                // Show teleport option
                sender.sendMessage(ChatColor.GRAY + "Use " + ChatColor.YELLOW + "/dhordes teleport" + ChatColor.GRAY + " to go to the offering chest");
                sender.sendMessage(ChatColor.GOLD + "\ud83d\udecf\ufe0f Sleep prevention is active during this event");
            }
        } else {
            sender.sendMessage(ChatColor.GREEN + "No active horde event");
            sender.sendMessage(ChatColor.YELLOW + "Next event in: " + eventManager.getTimeUntilNextEvent() + " minutes");
            
            // Show base difficulty info when no event is active
            if (plugin.getDifficultyManager() != null) {
                // The base value comes from config, not from the difficulty manager, but it is
                // shown only when the manager exists. With dynamic difficulty disabled, no
                // difficulty line appears at all.
                double baseDifficulty = plugin.getConfigUtils().getBaseDifficultyMultiplier();
                sender.sendMessage(ChatColor.YELLOW + "Base difficulty: " + ChatColor.WHITE + 
                                 String.format("%.1fx", baseDifficulty));
            }
        }
    }
    
    /**
     * A null difficulty manager ends the command here, so both "update" and the plain view need
     * dynamic difficulty enabled.
     */
    private void handleDifficulty(CommandSender sender, String[] args) {
        if (plugin.getDifficultyManager() == null) {
            sender.sendMessage(ChatColor.YELLOW + "Dynamic difficulty system is disabled.");
            sender.sendMessage(ChatColor.GRAY + "Events will use static difficulty from config.");
            return;
        }
        
        // Check for update subcommand
        if (args.length > 1 && args[1].equalsIgnoreCase("update")) {
            // Viewing is open to everyone; only the recalculation needs "dorvinor.admin".
            if (!sender.hasPermission("dorvinor.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to update difficulty.");
                return;
            }
            
            // forceUpdate runs before the level is read below, so the reply shows the recalculated
            // value rather than the one from before the command.
            plugin.getDifficultyManager().forceUpdate();
            sender.sendMessage(ChatColor.GREEN + "Difficulty has been recalculated!");
            
            // Show updated info if event is active
            if (plugin.getEventManager().isEventActive()) {
                String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
                sender.sendMessage(ChatColor.YELLOW + "New difficulty: " + ChatColor.WHITE + difficultyLevel);
            }
            return;
        }
        
        // Show difficulty information
        sender.sendMessage(ChatColor.GOLD + "=== Difficulty Information ===");
        
        // Two views: during an event the manager's own info text, plus a per-component breakdown
        // for admins; otherwise the static base multiplier from config.
        if (plugin.getEventManager().isEventActive() && plugin.getDifficultyManager() != null) {
            // Show current event difficulty
            sender.sendMessage(plugin.getDifficultyManager().getDifficultyInfo());
            
            // Show component breakdown for admins
            if (sender.hasPermission("dorvinor.admin") && plugin.getDifficultyManager() != null) {
                sender.sendMessage("");
                sender.sendMessage(ChatColor.AQUA + "Component Breakdown:");
                
                // Get real components breakdown
                Map<String, Double> components = plugin.getDifficultyManager().getDifficultyComponents();
                // A null map gets an error line. Keys missing from a non-null map print as 0.00
                // through getOrDefault. For example, a map holding only mob_quantity=1.25 prints
                // "Mob Quantity: 1.25" and 0.00 for the other three.
                if (components != null) {
                    sender.sendMessage(ChatColor.YELLOW + "Mob Quantity: " + ChatColor.WHITE + String.format("%.2f", components.getOrDefault("mob_quantity", 0.0)));
                    sender.sendMessage(ChatColor.YELLOW + "Equipment: " + ChatColor.WHITE + String.format("%.2f", components.getOrDefault("equipment", 0.0)));
                    sender.sendMessage(ChatColor.YELLOW + "Experience: " + ChatColor.WHITE + String.format("%.2f", components.getOrDefault("experience", 0.0)));
                    sender.sendMessage(ChatColor.YELLOW + "Time: " + ChatColor.WHITE + String.format("%.2f", components.getOrDefault("time", 0.0)));
                } else {
                    sender.sendMessage(ChatColor.RED + "Unable to retrieve difficulty components.");
                }
                
                sender.sendMessage("");
                sender.sendMessage(ChatColor.GRAY + "Use " + ChatColor.YELLOW + "/dhordes difficulty update" + ChatColor.GRAY + " to force recalculation");
            }
        } else {
            // Show base difficulty when no event is active
            double baseDifficulty = plugin.getConfigUtils().getBaseDifficultyMultiplier();
            sender.sendMessage(ChatColor.YELLOW + "Current difficulty: " + ChatColor.WHITE + 
                             String.format("%.1fx (Base)", baseDifficulty));
            sender.sendMessage(ChatColor.GRAY + "Difficulty will be calculated when event starts.");
        }
    }
    
    /**
     * Checks run cheapest first: player sender, active event, offering manager, known chest
     * location, enough XP levels, then a safe landing spot. XP is taken only after all of them
     * pass, so every refusal leaves the player's levels untouched.
     */
    private void handleTeleport(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }
        
        // Teleport is tied to a running event; outside one the chest location is not consulted at
        // all.
        if (!plugin.getEventManager().isEventActive()) {
            player.sendMessage(ChatColor.RED + "No active event! Cannot teleport to offering chest.");
            return;
        }
        
        if (plugin.getOfferingManager() == null) {
            player.sendMessage(ChatColor.RED + "Offering system not available!");
            return;
        }
        
        Location chestLocation = plugin.getOfferingManager().getChestLocation();
        if (chestLocation == null) {
            player.sendMessage(ChatColor.RED + "Offering chest location not found!");
            return;
        }
        
        // Calculate XP cost based on distance and difficulty
        int xpCost = calculateTeleportXpCost(player, chestLocation);
        
        // Check if player has enough XP
        if (player.getLevel() < xpCost) {
            player.sendMessage(ChatColor.RED + "You need " + xpCost + " XP levels to teleport to the offering chest.");
            player.sendMessage(ChatColor.GRAY + "Cost is based on distance and difficulty level.");
            return;
        }
        
        // Find safe teleport location near the chest
        Location safeLocation = findSafeTeleportLocation(chestLocation);
        
        // A failed search returns before any deduction, so the player keeps their levels and may
        // retry from elsewhere.
        if (safeLocation == null) {
            player.sendMessage(ChatColor.RED + "Could not find a safe teleport location near the chest!");
            player.sendMessage(ChatColor.YELLOW + "The chest may be in a dangerous area. Try getting closer manually.");
            return;
        }
        
        // Consume XP and teleport
        player.setLevel(player.getLevel() - xpCost);
        
        // Record teleport in player statistics
        if (plugin.getDataManager() != null) {
            // Statistics are recorded only when the data manager exists; the teleport itself does
            // not depend on it.
            plugin.getDataManager().recordTeleport(player.getUniqueId(), xpCost);
        }
        
        // The destination is the spot from findSafeTeleportLocation, not the chest itself, so the
        // player lands beside or above it, facing it.
        player.teleport(safeLocation);
        
        // Success messages
        player.sendMessage(ChatColor.GREEN + "Teleported to the offering chest area! (" + xpCost + " XP levels used)");
        player.sendMessage(ChatColor.YELLOW + "Required offering: " + ChatColor.WHITE + 
                          plugin.getOfferingManager().getCurrentOffering());
        
        // Measured after the jump from the player's new position, so it usually reports a few
        // blocks: the ring radius at which a spot was found, or the height above the chest.
        double distance = player.getLocation().distance(chestLocation);
        if (distance > 0) {
            player.sendMessage(ChatColor.GRAY + "Distance to chest: " + String.format("%.1f", distance) + " blocks");
        }
        
        plugin.getLogger().info(player.getName() + " teleported to offering chest at " + 
                               safeLocation.toString() + " (cost: " + xpCost + " XP)");
    }
    
    /**
     * Calculates XP cost for teleporting based on distance and difficulty
     */
    private int calculateTeleportXpCost(Player player, Location chestLocation) {
        double distance = player.getLocation().distance(chestLocation);
        
        // Base cost: 1 XP level for close distance + 1 level per hundred blocks
        int baseCost = 1 + (int)(distance / 100.0);
        
        // Apply difficulty multiplier if available
        double difficultyMultiplier = 1.0;
        if (plugin.getDifficultyManager() != null) {
            // Without a difficulty manager the multiplier stays 1.0, so the cost depends on
            // distance alone.
            difficultyMultiplier = plugin.getDifficultyManager().getCurrentDifficultyMultiplier();
        }
        
        // Final cost with difficulty scaling (minimum 1, maximum 5)
        int finalCost = (int)Math.max(1, baseCost * difficultyMultiplier);
        
        // Cap the maximum cost to prevent excessive costs
        return Math.min(5, finalCost);
    }
    
    /**
     * Finds a safe teleport location near the chest
     */
    private Location findSafeTeleportLocation(Location chestLocation) {
        // Try positions in order of preference: 1-2 blocks away first
        for (int radius = 1; radius <= 2; radius++) {
            // Angle 0 points toward +X and angle 90 toward +Z, so each ring is walked from the
            // east side round through south. For example, radius 1 at 45 degrees offsets both X
            // and Z by about 0.707.
            for (int angle = 0; angle < 360; angle += 45) { // Fewer angles for more direct positions
                double radians = Math.toRadians(angle);
                double x = chestLocation.getX() + (Math.cos(radians) * radius);
                double z = chestLocation.getZ() + (Math.sin(radians) * radius);
                
                Location testLoc = new Location(chestLocation.getWorld(), x, chestLocation.getY(), z);
                // The checks are ordered cheapest-first: the block tests in isSafeTeleportLocation
                // run before the ray march and the entity query.
                if (isSafeTeleportLocation(testLoc) && hasLineOfSightToChest(testLoc, chestLocation) && !hasDangerousEntitiesNearby(testLoc)) {
                    // Position player to face the chest for better interaction
                    testLoc.setX(Math.floor(testLoc.getX()) + 0.5);
                    testLoc.setZ(Math.floor(testLoc.getZ()) + 0.5);
                    
                    // Set player facing the chest
                    Location lookAt = chestLocation.clone().add(0.5, 0.5, 0.5);
                    // setDirection derives both yaw and pitch from the vector toward the chest, so
                    // the player arrives looking at it.
                    testLoc.setDirection(lookAt.subtract(testLoc).toVector());
                    return testLoc;
                }
            }
        }
        
        // Try 3-4 block radius as fallback
        for (int radius = 3; radius <= 4; radius++) {
            // Wider rings use 30-degree steps, 12 positions per ring, so the gaps between
            // candidates stay smaller than at 45 degrees.
            for (int angle = 0; angle < 360; angle += 30) {
                double radians = Math.toRadians(angle);
                double x = chestLocation.getX() + (Math.cos(radians) * radius);
                double z = chestLocation.getZ() + (Math.sin(radians) * radius);
                
                Location testLoc = new Location(chestLocation.getWorld(), x, chestLocation.getY(), z);
                if (isSafeTeleportLocation(testLoc) && hasLineOfSightToChest(testLoc, chestLocation) && !hasDangerousEntitiesNearby(testLoc)) {
                    // Position player to face the chest
                    testLoc.setX(Math.floor(testLoc.getX()) + 0.5);
                    testLoc.setZ(Math.floor(testLoc.getZ()) + 0.5);
                    
                    Location lookAt = chestLocation.clone().add(0.5, 0.5, 0.5);
                    testLoc.setDirection(lookAt.subtract(testLoc).toVector());
                    return testLoc;
                }
            }
        }
        
        // Try 5-8 block radius as last resort
        for (int radius = 5; radius <= 8; radius++) {
            for (int angle = 0; angle < 360; angle += 30) {
                double radians = Math.toRadians(angle);
                double x = chestLocation.getX() + (Math.cos(radians) * radius);
                double z = chestLocation.getZ() + (Math.sin(radians) * radius);
                
                Location testLoc = new Location(chestLocation.getWorld(), x, chestLocation.getY(), z);
                // Line of sight is no longer required at this distance, so a spot behind a wall is
                // accepted as a last ring option.
                if (isSafeTeleportLocation(testLoc) && !hasDangerousEntitiesNearby(testLoc)) {
                    // Position player to face the chest
                    testLoc.setX(Math.floor(testLoc.getX()) + 0.5);
                    testLoc.setZ(Math.floor(testLoc.getZ()) + 0.5);
                    
                    Location lookAt = chestLocation.clone().add(0.5, 0.5, 0.5);
                    testLoc.setDirection(lookAt.subtract(testLoc).toVector());
                    return testLoc;
                }
            }
        }
        
        // Try elevated positions above the chest
        for (int y = 3; y <= 6; y++) {
            // The 0.5 offsets put the candidate over the chest block's center, three to six blocks
            // up. It still must have solid ground under the feet to pass isSafeTeleportLocation.
            Location testLoc = chestLocation.clone().add(0.5, y, 0.5);
            if (isSafeTeleportLocation(testLoc) && !hasDangerousEntitiesNearby(testLoc)) {
                // Look down at the chest
                testLoc.setPitch(45.0f); // Look down at 45 degrees
                return testLoc;
            }
        }
        
        return null; // No safe location found
    }
    
    /**
     * Checks if a location is safe for teleportation
     */
    private boolean isSafeTeleportLocation(Location location) {
        // Check if the location is solid ground and player can stand there
        if (location.getBlock().getType().isAir() && 
            location.clone().add(0, 1, 0).getBlock().getType().isAir() &&
            location.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
            
            // Check for dangerous blocks around
            for (int x = -1; x <= 1; x++) {
                // y from -1 to 2 covers the ground block, the feet, the head and one block above
                // the head.
                for (int y = -1; y <= 2; y++) {
                    for (int z = -1; z <= 1; z++) {
                        Location checkLoc = location.clone().add(x, y, z);
                        Material blockType = checkLoc.getBlock().getType();
                        
                        // Avoid dangerous blocks
                        if (blockType == Material.LAVA || 
                            blockType == Material.FIRE ||
                            blockType.name().contains("LAVA") ||
                            blockType.name().contains("FIRE") ||
                            blockType == Material.CACTUS ||
                            blockType == Material.SWEET_BERRY_BUSH ||
                            blockType == Material.WITHER_ROSE) {
                            // One hazard anywhere in the box rejects the spot; the remaining
                            // blocks are not checked.
                            return false;
                        }
                    }
                }
            }
            
            return true;
        }
        return false;
    }
    
    /**
     * Checks if there are dangerous entities nearby that could interfere with teleportation
     */
    private boolean hasDangerousEntitiesNearby(Location location) {
        // Check for nearby hostile entities within 5 blocks
        for (Entity entity : location.getWorld().getNearbyEntities(location, 5, 3, 5)) {
            // Check for hostile mobs
            if (entity instanceof Monster ||
                entity instanceof Slime ||
                entity instanceof Ghast ||
                entity instanceof Phantom) {
                // Slime, Ghast and Phantom are tested separately from Monster, so they count as
                // dangerous alongside it.
                return true;
            }
            
            // Check for primed TNT or other explosive entities
            if (entity instanceof TNTPrimed ||
                entity instanceof Creeper) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks if there's a clear line of sight from the teleport location to the chest
     */
    private boolean hasLineOfSightToChest(Location teleportLoc, Location chestLoc) {
        // Simple raycast to check for blocks blocking the view
        Vector direction = chestLoc.clone().add(0.5, 0.5, 0.5).subtract(teleportLoc.clone().add(0, 1.6, 0)).toVector();
        double distance = direction.length();
        direction.normalize();
        
        // Check blocks along the line
        double stepSize = 0.5;
        // For a 2.3-block line, steps is ceil(4.6) = 5. The loop then samples 0.5, 1.0, 1.5 and
        // 2.0 blocks along the line. It skips the start point and the chest's own block at the far
        // end.
        int steps = (int)Math.ceil(distance / stepSize);
        
        for (int i = 1; i < steps; i++) {
            Vector step = direction.clone().multiply(stepSize * i);
            Location checkLoc = teleportLoc.clone().add(0, 1.6, 0).add(step);
            
            Material blockType = checkLoc.getBlock().getType();
            // Both conditions are required, so non-solid blocks such as tall grass never block the
            // view.
            if (blockType.isSolid() && blockType.isOccluding()) {
                return false; // Block blocking line of sight
            }
        }
        
        return true;
    }
    
    /**
     * All three tests require "dorvinor.admin"; the type in args[1] is compared
     * case-insensitively.
     */
    private void handleTest(CommandSender sender, String[] args) {
        if (!sender.hasPermission("dorvinor.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use test commands.");
            return;
        }
        
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /dhordes test <emergency|difficulty|offering>");
            return;
        }
        
        String testType = args[1].toLowerCase();
        
        switch (testType) {
            case "emergency":
                sender.sendMessage(ChatColor.YELLOW + "Testing emergency systems...");
                // The emergency test only reports; it changes no state. The event manager line
                // reads INACTIVE only when the manager is null, not when no event is running.
                sender.sendMessage(ChatColor.GREEN + "\u2713 Override permission check: " + (sender.hasPermission("dorvinor.override") ? "PASS" : "FAIL"));
                sender.sendMessage(ChatColor.GREEN + "\u2713 Admin permission check: " + (sender.hasPermission("dorvinor.admin") ? "PASS" : "FAIL"));
                sender.sendMessage(ChatColor.GREEN + "\u2713 Event manager status: " + (plugin.getEventManager() != null ? "ACTIVE" : "INACTIVE"));
                // The cooldown is printed in seconds here, while override and reload divide it by
                // sixty to show minutes.
                sender.sendMessage(ChatColor.GREEN + "\u2713 Emergency cooldown: " + plugin.getConfigUtils().getEmergencyCooldown() + " seconds");
                break;
                
            case "difficulty":
                if (plugin.getDifficultyManager() != null) {
                    sender.sendMessage(ChatColor.YELLOW + "Testing difficulty system...");
                    // This test recalculates the live difficulty as a side effect, the same as
                    // "/dhordes difficulty update".
                    plugin.getDifficultyManager().forceUpdate();
                    sender.sendMessage(ChatColor.GREEN + "\u2713 Difficulty system functional");
                    sender.sendMessage(ChatColor.YELLOW + "Current difficulty: " + plugin.getDifficultyManager().getDifficultyLevel());
                } else {
                    sender.sendMessage(ChatColor.RED + "Difficulty system is disabled");
                }
                break;
                
            case "offering":
                sender.sendMessage(ChatColor.YELLOW + "Testing offering system...");
                // The offering test only reads the offering and the chest; outside an event it
                // reports inactivity without touching the offering manager.
                if (plugin.getEventManager() != null && plugin.getEventManager().isEventActive()) {
                    if (plugin.getOfferingManager() != null) {
                        String offering = plugin.getOfferingManager().getCurrentOffering();
                        Location chest = plugin.getOfferingManager().getChestLocation();
                        sender.sendMessage(ChatColor.GREEN + "\u2713 Current offering: " + (offering != null ? offering : "Not set"));
                        sender.sendMessage(ChatColor.GREEN + "\u2713 Chest location: " + (chest != null ? chest.toString() : "Not set"));
                    } else {
                        sender.sendMessage(ChatColor.RED + "\u2717 Offering manager not available");
                    }
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "No active event - offering system inactive");
                }
                break;
                
            default:
                sender.sendMessage(ChatColor.RED + "Unknown test type. Use: emergency, difficulty, or offering");
                break;
        }
    }
    
    /**
     * Requires "dorvinor.admin" and refuses while an event runs, so a manual trigger never stacks
     * a second event on the first.
     */
    private void handleTrigger(CommandSender sender) {
        if (!sender.hasPermission("dorvinor.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }
        
        EventManager eventManager = plugin.getEventManager();
        
        if (eventManager.isEventActive()) {
            sender.sendMessage(ChatColor.YELLOW + "An event is already active! Use /dhordes override to stop it first.");
            return;
        }
        
        // Force difficulty update before starting event
        if (plugin.getDifficultyManager() != null) {
            // Difficulty is recalculated before startEvent so the event begins from the current
            // conditions rather than the last computed value.
            plugin.getDifficultyManager().forceUpdate();
        }
        
        eventManager.startEvent();
        sender.sendMessage(ChatColor.GREEN + "Divine Horde event triggered manually!");
        // The duration shown is the configured maximum, not a value read back from the started
        // event.
        sender.sendMessage(ChatColor.YELLOW + "Event duration: " + plugin.getConfigUtils().getMaxEventDuration() + " minutes");
        
        // Display starting difficulty
        if (plugin.getDifficultyManager() != null) {
            String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
            sender.sendMessage(ChatColor.GRAY + "Starting difficulty: " + difficultyLevel);
        }
        
        // Broadcast to all players
        String triggerMessage = ChatColor.GOLD + sender.getName() + ChatColor.YELLOW + " has summoned the Divine Horde!";
        // The broadcast names the sender, so players see who summoned the event.
        plugin.getServer().broadcastMessage(triggerMessage);
        plugin.getLogger().info("Event manually triggered by " + sender.getName());
    }
    
    /**
     * Guarded by "dorvinor.override", not "dorvinor.admin", so the emergency stop can be granted
     * apart from the other admin commands.
     */
    private void handleOverride(CommandSender sender) {
        if (!sender.hasPermission("dorvinor.override")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }
        
        EventManager eventManager = plugin.getEventManager();
        
        if (!eventManager.isEventActive()) {
            sender.sendMessage(ChatColor.YELLOW + "No active event to override.");
            return;
        }
        
        // The event is ended before the messages, so the broadcasts below go out after the stop
        // has already taken effect.
        eventManager.forceEndEvent();
        sender.sendMessage(ChatColor.GREEN + "Event forcefully ended. " + 
            (plugin.getConfigUtils().getEmergencyCooldown() / 60) + " minute cooldown applied.");
        
        if (sender instanceof Player player) {
            // Player senders go through the event manager's broadcast, which receives the player;
            // console and other senders get a generic server-wide line.
            eventManager.broadcastOverride(player);
        } else {
            plugin.getServer().broadcastMessage(ChatColor.YELLOW + "An administrator has ended the Divine Horde event!");
        }
        
        plugin.getLogger().info("Event override used by " + sender.getName());
    }
    
    /**
     * Order: player sender, offering manager present, event active, change allowed, enough levels.
     * Levels are deducted before changeOffering runs, and the new requirement is read back
     * afterward.
     */
    private void handleChange(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }
        
        OfferingManager offeringManager = plugin.getOfferingManager();
        
        if (offeringManager == null) {
            player.sendMessage(ChatColor.RED + "Offering system not available!");
            return;
        }
        
        // Check if there's an active event first
        if (plugin.getEventManager() == null || !plugin.getEventManager().isEventActive()) {
            player.sendMessage(ChatColor.RED + "No active event. Cannot change offering requirements.");
            return;
        }
        
        // Check if player can change offering
        if (!offeringManager.canPlayerChangeOffering(player)) {
            // When a change is refused, the reason shown is inferred from levels alone: below the
            // cost, the XP message; at or above it, the maximum-changes message.
            int cost = offeringManager.getXpCostForChange(player);
            if (player.getLevel() < cost) {
                player.sendMessage(ChatColor.RED + "You need " + cost + " XP levels to change the offering.");
            } else {
                player.sendMessage(ChatColor.RED + "You have reached the maximum number of offering changes.");
            }
            return;
        }
        
        // Check XP requirements
        int cost = offeringManager.getXpCostForChange(player);
        // Because this check passes first, the deduction below never drives the level negative; a
        // player at exactly the cost ends at level 0.
        if (player.getLevel() < cost) {
            player.sendMessage(ChatColor.RED + "You need " + cost + " XP levels to change the offering.");
            return;
        }
        
        // Deduct XP and change offering
        player.setLevel(player.getLevel() - cost);
        // changeOffering runs after the deduction, and the change is recorded only when the data
        // manager exists.
        offeringManager.changeOffering(player);
        if (plugin.getDataManager() != null) {
            plugin.getDataManager().recordOfferingChange(player.getUniqueId(), cost);
        }
        
        String newOffering = offeringManager.getCurrentOffering();
        // A null offering after the change gets an error line, but the levels spent above are not
        // refunded.
        if (newOffering != null) {
            player.sendMessage(ChatColor.GREEN + "Offering changed! New requirement: " + ChatColor.WHITE + newOffering);
        } else {
            player.sendMessage(ChatColor.RED + "Unable to retrieve new offering requirement.");
        }
        player.sendMessage(ChatColor.YELLOW + "XP cost: " + cost + " levels");
        
        // Show difficulty info if available
        if (plugin.getDifficultyManager() != null) {
            String difficultyLevel = plugin.getDifficultyManager().getDifficultyLevel();
            player.sendMessage(ChatColor.GRAY + "Offering adjusted for " + difficultyLevel + " difficulty");
        }
    }
    
    /**
     * Handles the reload command to reload configuration and update systems
     */
    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("dorvinor.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }
        
        try {
            // Reload the plugin's configuration
            plugin.reloadConfiguration();
            
            sender.sendMessage(ChatColor.GREEN + "Divine Hordes configuration reloaded successfully!");
            
            // Show what was reloaded
            if (plugin.getDifficultyManager() != null) {
                sender.sendMessage(ChatColor.YELLOW + "Dynamic difficulty system: " + ChatColor.GREEN + "ENABLED");
            } else {
                sender.sendMessage(ChatColor.YELLOW + "Dynamic difficulty system: " + ChatColor.RED + "DISABLED");
            }
            
            // Show cooldown setting
            int cooldown = plugin.getConfigUtils().getEmergencyCooldown();
            // Integer minutes, as in handleOverride: 90 seconds shows "1 minutes".
            sender.sendMessage(ChatColor.GRAY + "Emergency override cooldown: " + (cooldown / 60) + " minutes");
            
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Error reloading configuration: " + e.getMessage());
            plugin.getLogger().severe("Error reloading configuration: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Handles the cleanup command to remove stuck Divine Horde mobs
     */
    private void handleCleanup(CommandSender sender) {
        if (!sender.hasPermission("dorvinor.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }
        
        sender.sendMessage(ChatColor.YELLOW + "Starting emergency cleanup of Divine Horde mobs...");
        
        // Force end any active events first
        if (plugin.getEventManager().isEventActive()) {
            // The event is ended first, before any mobs are removed.
            plugin.getEventManager().forceEndEvent();
            sender.sendMessage(ChatColor.YELLOW + "Active event stopped.");
        }
        
        // Emergency cleanup of all Divine Horde mobs across all worlds
        plugin.getHordeManager().emergencyCleanupAllDivineHordeMobs();
        
        // Additional cleanup for any remaining mobs with Divine Horde indicators
        int totalRemoved = 0;
        
        for (World world : Bukkit.getWorlds()) {
            int worldCount = 0;
            
            for (Entity entity : world.getEntities()) {
                // Only Mob entities are examined; other entities are left alone. Any one of three
                // tests marks a mob: a name containing "Divine Horde", either metadata key, or a
                // persistent, never-despawning mob whose name carries the marker character. Name
                // tests here are case-sensitive.
                if (entity instanceof Mob mob) {
                    boolean isDivineHordeMob = false;
                    
                    // Check for Divine Horde indicators
                    if (mob.getCustomName() != null && mob.getCustomName().contains("Divine Horde")) {
                        isDivineHordeMob = true;
                    }
                    
                    if (mob.hasMetadata("divine_hordes_mob") || mob.hasMetadata("divine_hordes_no_potions")) {
                        isDivineHordeMob = true;
                    }
                    
                    // Check for persistent mobs that might be leftovers
                    if (mob.isPersistent() && !mob.getRemoveWhenFarAway()) {
                        String customName = mob.getCustomName();
                        if (customName != null && customName.contains("\u26a1")) {
                            isDivineHordeMob = true;
                        }
                    }
                    
                    if (isDivineHordeMob) {
                        mob.remove();
                        worldCount++;
                        totalRemoved++;
                    }
                }
            }
            
            // Worlds with nothing removed produce no message, so the sender sees only the worlds
            // that had matches.
            if (worldCount > 0) {
                sender.sendMessage(ChatColor.GRAY + "Removed " + worldCount + " mobs from " + world.getName());
            }
        }
        
        // The server-wide broadcast goes out only when this sweep removed at least one mob.
        if (totalRemoved > 0) {
            sender.sendMessage(ChatColor.GREEN + "Emergency cleanup completed! Removed " + totalRemoved + " Divine Horde mobs.");
            sender.sendMessage(ChatColor.YELLOW + "Server performance should improve now.");
            
            // Broadcast to all players
            Bukkit.broadcastMessage(ChatColor.YELLOW + "Divine Horde mobs have been cleaned up by an administrator.");
        } else {
            sender.sendMessage(ChatColor.GREEN + "No Divine Horde mobs found to remove.");
        }
        
        plugin.getLogger().info("Emergency cleanup performed by " + sender.getName() + " - removed " + totalRemoved + " mobs");
    }
    
    /**
     * Handles the memory command for memory management operations
     */
    private void handleMemory(CommandSender sender, String[] args) {
        if (!sender.hasPermission("dorvinor.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /dhordes memory <stats|clear|cleanup>");
            return;
        }

        String action = args[1].toLowerCase();

        switch (action) {
            case "stats":
                displayMemoryStats(sender);
                break;
            case "clear":
                performMemoryClear(sender);
                break;
            case "cleanup":
                performMemoryCleanup(sender);
                break;
            default:
                sender.sendMessage(ChatColor.RED + "Unknown memory action. Use: stats, clear, or cleanup");
                break;
        }
    }

    /**
     * Display detailed memory statistics
     */
    private void displayMemoryStats(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Memory Statistics ===");

        if (plugin.getMemoryManager() == null) {
            sender.sendMessage(ChatColor.RED + "Memory manager not available!");
            return;
        }

        Map<String, Object> stats = plugin.getMemoryManager().getMemoryStats();

        // Memory usage
        long heapUsed = (Long) stats.get("heapUsed");
        long heapMax = (Long) stats.get("heapMax");
        double heapPercentage = (Double) stats.get("heapPercentage");

        sender.sendMessage(ChatColor.YELLOW + "JVM Memory:");
        // The percentage is printed with one decimal and a literal percent sign, for example 63.25
        // as "63.3%".
        sender.sendMessage(ChatColor.GRAY + "  Used: " + formatBytes(heapUsed) + " / " + formatBytes(heapMax) +
            " (" + String.format("%.1f%%", heapPercentage) + ")");

        // Collection sizes
        @SuppressWarnings("unchecked")
        Map<String, Integer> collections = (Map<String, Integer>) stats.get("collections");

        sender.sendMessage(ChatColor.YELLOW + "Collection Sizes:");
        for (Map.Entry<String, Integer> entry : collections.entrySet()) {
            String name = entry.getKey();
            int size = entry.getValue();

            // Color code based on size
            ChatColor color = size > 100 ? ChatColor.RED : size > 50 ? ChatColor.YELLOW : ChatColor.GREEN;
            sender.sendMessage(ChatColor.GRAY + "  " + name + ": " + color + size);
        }

        // Warnings
        @SuppressWarnings("unchecked")
        List<String> warnings = (List<String>) stats.get("warnings");

        if (!warnings.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "Active Warnings:");
            for (String warning : warnings) {
                sender.sendMessage(ChatColor.RED + "  \u26a0 " + warning);
            }
        } else {
            sender.sendMessage(ChatColor.GREEN + "No memory warnings");
        }

        // Last cleanup times
        @SuppressWarnings("unchecked")
        Map<String, Long> lastCleanup = (Map<String, Long>) stats.get("lastCleanup");

        if (!lastCleanup.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "Last Cleanup:");
            for (Map.Entry<String, Long> entry : lastCleanup.entrySet()) {
                // Elapsed minutes come from integer division, so 150,000 ms ago prints "2 minutes
                // ago".
                long minutes = (System.currentTimeMillis() - entry.getValue()) / 60000;
                sender.sendMessage(ChatColor.GRAY + "  " + entry.getKey() + ": " + minutes + " minutes ago");
            }
        }
    }

    /**
     * Perform memory clear operation
     */
    private void performMemoryClear(CommandSender sender) {
        // This line is sent before the null check, so a missing memory manager shows it followed
        // by the error.
        sender.sendMessage(ChatColor.YELLOW + "Clearing all caches...");

        if (plugin.getMemoryManager() == null) {
            sender.sendMessage(ChatColor.RED + "Memory manager not available!");
            return;
        }

        // The count returned by the memory manager is reported as is.
        int cleared = plugin.getMemoryManager().clearAllCaches();
        sender.sendMessage(ChatColor.GREEN + "Cache clearing completed! Cleared " + cleared + " cached items.");
        sender.sendMessage(ChatColor.YELLOW + "Memory usage should be reduced.");

        // System.gc only requests a collection; the JVM may ignore it, so memory may not drop
        // right away.
        System.gc(); // Suggest garbage collection

        plugin.getLogger().info("Memory caches cleared by " + sender.getName() + " - " + cleared + " items");
    }

    /**
     * Perform memory cleanup operation
     */
    private void performMemoryCleanup(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Performing emergency memory cleanup...");

        if (plugin.getMemoryManager() == null) {
            sender.sendMessage(ChatColor.RED + "Memory manager not available!");
            return;
        }

        // Uses the memory manager's emergency path rather than clearAllCaches, and reports the
        // count it returns.
        int cleaned = plugin.getMemoryManager().performEmergencyCleanup();
        sender.sendMessage(ChatColor.GREEN + "Emergency cleanup completed! Cleaned " + cleaned + " items.");
        sender.sendMessage(ChatColor.YELLOW + "All systems have been optimized for memory usage.");

        plugin.getLogger().info("Emergency memory cleanup performed by " + sender.getName() + " - " + cleaned + " items");
    }

    /**
     * Format bytes to human readable format
     */
    private String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        if (bytes < 1024 * 1024 * 1024) return String.format("%.1f MB", bytes / (1024.0 * 1024));
        return String.format("%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    /**
     * Emergency cleanup command - completely removes all Divine Hordes content
     * Simulates what happens when plugin is removed from the server
     */
    private void handleEmergencyCleanup(CommandSender sender) {
        if (!sender.hasPermission("dorvinor.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }

        sender.sendMessage(ChatColor.YELLOW + "\u26a0\ufe0f  EMERGENCY CLEANUP - This will remove ALL Divine Hordes content!");
        sender.sendMessage(ChatColor.YELLOW + "This simulates complete plugin removal...");

        try {
            // Count removed entities for reporting
            int entitiesRemoved = 0;

            // 1. Remove all Divine Hordes entities from all worlds
            entitiesRemoved += performEmergencyEntityCleanup();

            // 2. Stop all active events
            if (plugin.getEventManager() != null) {
                plugin.getEventManager().stopAllEvents();
            }

            // 3. Clean up all managers' data
            if (plugin.getHordeManager() != null) {
                plugin.getHordeManager().cleanup();
            }

            if (plugin.getBountyBoxManager() != null) {
                plugin.getBountyBoxManager().cleanup();
            }

            if (plugin.getOfferingManager() != null) {
                plugin.getOfferingManager().cleanup();
            }

            // 4. Clear all caches
            if (plugin.getMemoryManager() != null) {
                plugin.getMemoryManager().clearAllCaches();
            }

            // 5. Force garbage collection
            System.gc();

            sender.sendMessage(ChatColor.GREEN + "\u2705 Emergency cleanup completed!");
            sender.sendMessage(ChatColor.GREEN + "Removed " + entitiesRemoved + " Divine Hordes entities");
            sender.sendMessage(ChatColor.YELLOW + "Server state is now as if Divine Hordes was never installed");
            sender.sendMessage(ChatColor.GRAY + "(Plugin files remain but all game effects removed)");

            plugin.getLogger().info("Emergency cleanup performed by " + sender.getName() + " - removed " + entitiesRemoved + " entities");

        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Error during emergency cleanup: " + e.getMessage());
            plugin.getLogger().severe("Emergency cleanup failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Performs comprehensive entity cleanup - removes all Divine Hordes related entities
     */
    private int performEmergencyEntityCleanup() {
        int removed = 0;

        try {
            for (World world : Bukkit.getWorlds()) {
                // Get all entities in the world
                List<Entity> entities = new ArrayList<>(world.getEntities());

                for (Entity entity : entities) {
                    try {
                        // Check if this is a Divine Hordes entity
                        if (isDorviNorEntity(entity)) {
                            // Clear metadata first
                            clearEntityMetadata(entity);

                            // Remove the entity
                            entity.remove();
                            removed++;
                        }
                    } catch (Exception e) {
                        // Continue with next entity if one fails
                    }
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error during emergency entity cleanup: " + e.getMessage());
        }

        return removed;
    }

    /**
     * Checks if an entity belongs to Divine Hordes
     */
    private boolean isDorviNorEntity(Entity entity) {
        try {
            // Check the entity's custom name
            if (entity.getCustomName() != null) {
                String name = entity.getCustomName();
                // Any entity, not only mobs, counts as the plugin's when its custom name contains
                // "Divine Horde", "BOUNTY BOX", or either marker character, whoever named it.
                if (name.contains("Divine Horde") ||
                    name.contains("\u26a1") ||
                    name.contains("BOUNTY BOX") ||
                    name.contains("\u2b50")) {
                    return true;
                }
            }

            // Check for Divine Hordes metadata
            if (entity.hasMetadata("divine_hordes_mob") ||
                entity.hasMetadata("divine_hordes_no_potions") ||
                entity.hasMetadata("divine_hordes_entity") ||
                entity.hasMetadata("divine_hordes_bounty_box") ||
                entity.hasMetadata("divine_hordes_created")) {
                return true;
            }

            // Check for persistent mobs that might be ours
            if (entity instanceof Mob mob) {
                if (mob.isPersistent() && !mob.getRemoveWhenFarAway()) {
                    // Additional checks for plugin mobs
                    if (entity.getCustomName() != null &&
                        (entity.getCustomName().contains("\u26a1") ||
                         entity.hasMetadata("divine_hordes_mob"))) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            // Ignore entities that cause issues during checking
        }

        return false;
    }

    /**
     * Handle the GUI command to open the Divine Hordes control panel
     */
    private void handleGui(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return;
        }

        if (plugin.getDorviNorGUI() != null) {
            // Open the GUI
            plugin.getDorviNorGUI().openGUI(player);
        } else {
            // Fallback if GUI system is not available
            player.sendMessage(ChatColor.RED + "\u274c GUI system is not available!");
            player.sendMessage(ChatColor.YELLOW + "Use individual commands instead:");
            player.sendMessage(ChatColor.GRAY + "\u2022 /dh status - Check event status");
            player.sendMessage(ChatColor.GRAY + "\u2022 /dh change - Change offering");
            player.sendMessage(ChatColor.GRAY + "\u2022 /dh teleport - Teleport to chest");
        }
    }

    /**
     * Clears Divine Hordes metadata from an entity
     */
    private void clearEntityMetadata(Entity entity) {
        try {
            if (entity.hasMetadata("divine_hordes_mob")) {
                entity.removeMetadata("divine_hordes_mob", plugin);
            }
            if (entity.hasMetadata("divine_hordes_no_potions")) {
                entity.removeMetadata("divine_hordes_no_potions", plugin);
            }
            if (entity.hasMetadata("divine_hordes_entity")) {
                entity.removeMetadata("divine_hordes_entity", plugin);
            }
            if (entity.hasMetadata("divine_hordes_bounty_box")) {
                entity.removeMetadata("divine_hordes_bounty_box", plugin);
            }
            if (entity.hasMetadata("divine_hordes_created")) {
                entity.removeMetadata("divine_hordes_created", plugin);
            }
        } catch (Exception e) {
            // Ignore metadata clearing errors
        }
    }
}
