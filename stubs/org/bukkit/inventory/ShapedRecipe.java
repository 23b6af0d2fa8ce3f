// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A recipe of up to three rows of ingredient characters. */
public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    public ShapedRecipe shape(String... rows) { shape = rows.clone(); return this; }
    public ShapedRecipe setIngredient(char c, Material m) { ingredients.put(c, m); return this; }

    /** True when a 3x3 grid (row by row, null or AIR for empty) holds this shape at its top left. */
    public boolean matches(Material[] grid) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                char ch = r < shape.length && c < shape[r].length() ? shape[r].charAt(c) : ' ';
                Material want = ingredients.get(ch);
                Material have = grid[r * 3 + c] == null || grid[r * 3 + c].isAir() ? null : grid[r * 3 + c];
                if (want != have) return false;
            }
        }
        return true;
    }
}
