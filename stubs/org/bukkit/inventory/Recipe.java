// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A crafting recipe, registered under its key. */
public interface Recipe {
    NamespacedKey getKey();
    ItemStack getResult();
}
