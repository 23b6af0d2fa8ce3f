// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

/** Taking the result out of a crafting grid (slot 0 of a 10-slot crafting inventory). */
public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view) { super(view, 0); this.recipe = recipe; }

    public Recipe getRecipe() { return recipe; }
}
