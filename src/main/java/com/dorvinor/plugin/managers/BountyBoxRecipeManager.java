/*
 * Builds a shaped crafting recipe whose result is the item from the plugin's bounty box manager,
 * registers it with the server as soon as the manager is constructed, and keeps the recipe key so
 * the recipe can later be removed or unlocked for players. The bounty box manager must already be
 * reachable from the plugin at construction time.
 */
package com.dorvinor.plugin.managers;

import com.dorvinor.DorviNorPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Manager for Extended Bounty Box crafting recipes
 */
public class BountyBoxRecipeManager {
    
    private final DorviNorPlugin plugin;
    /**
     * Stays null if building the result item throws, which makes unregistering and discovery do
     * nothing.
     */
    private NamespacedKey bountyBoxKey;
    
    public BountyBoxRecipeManager(DorviNorPlugin plugin) {
        this.plugin = plugin;
        // Registration runs here, so a later call to registerRecipes adds a recipe under the same
        // key again, and any exception from that is caught and logged.
        registerRecipes();
    }
    
    /**
     * Register all Extended Bounty Box recipes
     */
    public void registerRecipes() {
        registerBountyBoxRecipe();
        
        plugin.getLogger().info("Extended Bounty Box crafting recipe registered!");
    }
    
    /**
     * Register the Extended Bounty Box recipe (chest-based recipe)
     */
    private void registerBountyBoxRecipe() {
        try {
            // If this throws, the outer catch logs a severe message and the key is never assigned.
            ItemStack bountyBox = plugin.getBountyBoxManager().createBountyBoxItem();
            bountyBoxKey = new NamespacedKey(plugin, "extended_bounty_box");
            
            ShapedRecipe recipe = new ShapedRecipe(bountyBoxKey, bountyBox);
            
            // Chest surrounded by 8 iron ingots
            recipe.shape(
                "III",
                "ICI",
                "III"
            );
            
            // The letters must match the shape rows: 'I' fills the eight outer slots and 'C' the
            // centre.
            recipe.setIngredient('I', Material.IRON_INGOT);
            recipe.setIngredient('C', Material.CHEST);
            
            // A separate try keeps a failed add apart from a failed build; the key is already set
            // here, so removal and discovery still use it.
            try {
                Bukkit.addRecipe(recipe);
                plugin.getLogger().info("Extended Bounty Box recipe added successfully (chest + 8 iron blocks)");
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to add Extended Bounty Box recipe: " + e.getMessage());
            }
            
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to create Extended Bounty Box recipe: " + e.getMessage());
        }
    }
    
    /**
     * Unregister all bounty box recipes
     */
    public void unregisterRecipes() {
        try {
            if (bountyBoxKey != null) {
                Bukkit.removeRecipe(bountyBoxKey);
            }
            
            plugin.getLogger().info("Extended Bounty Box recipes unregistered");
            
        } catch (Exception e) {
            plugin.getLogger().warning("Error unregistering bounty box recipes: " + e.getMessage());
        }
    }
    
    /**
     * Check if a recipe is an Extended Bounty Box recipe
     */
    public boolean isBountyBoxRecipe(Recipe recipe) {
        if (recipe == null) return false;
        
        // Matches on the result item, so any recipe producing an item the bounty box manager
        // recognises counts, whatever its key.
        ItemStack result = recipe.getResult();
        return plugin.getBountyBoxManager().isBountyBox(result);
    }
    
    /**
     * Get Extended Bounty Box recipe pattern information
     */
    public String getRecipePattern() {
        return "Extended Bounty Box Recipe:\n" +
               "[Iron Block] [Iron Block] [Iron Block]\n" +
               "[Iron Block] [Chest] [Iron Block]\n" +
               "[Iron Block] [Iron Block] [Iron Block]\n\n" +
               "Durable recipe using a chest surrounded by 8 iron blocks for enhanced storage!";
    }
    
    /**
     * Add recipe discovery to a player's recipe book
     */
    public void addRecipeDiscovery(Player player) {
        try {
            // Add Extended Bounty Box recipe discovery
            if (bountyBoxKey != null) {
                // Any exception here is dropped without a log line.
                player.discoverRecipe(bountyBoxKey);
            }
            
        } catch (Exception e) {
        }
    }
}
