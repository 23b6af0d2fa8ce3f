// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of one material, with optional meta. */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    /** A copy of the meta (a fresh one when none is set); null for air. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta == null ? new ItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }
    public Map<String, Integer> getEnchantments() { return meta == null ? new LinkedHashMap<>() : meta.getEnchants(); }
    /** Same type and meta, any amount. */
    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && Objects.equals(meta == null || meta.isEmpty() ? null : meta, o.meta == null || o.meta.isEmpty() ? null : o.meta);
    }

    @Override public ItemStack clone() {
        ItemStack s = new ItemStack(type, amount);
        s.meta = meta == null ? null : meta.clone();
        return s;
    }
    @Override public boolean equals(Object o) { return o instanceof ItemStack && isSimilar((ItemStack) o) && ((ItemStack) o).amount == amount; }
    @Override public int hashCode() { return Objects.hash(type, amount); }
    @Override public String toString() {
        return amount + " x " + type + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "");
    }
}
