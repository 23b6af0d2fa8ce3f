// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Display name, lore, damage and enchantments of an item. */
public class ItemMeta implements Damageable, Cloneable {
    private String displayName;
    private List<String> lore;
    private int damage;
    /**
     * No setter for damage or enchantments exists in this stub, unlike Bukkit's
     * ItemMeta.addEnchant and Damageable.setDamage, so a new meta keeps damage 0 and no
     * enchantments.
     */
    private Map<String, Integer> enchants = new LinkedHashMap<>();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public int getDamage() { return damage; }
    public Map<String, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    /** True when nothing is set. */
    public boolean isEmpty() { return displayName == null && lore == null && damage == 0 && enchants.isEmpty(); }

    @Override public ItemMeta clone() {
        ItemMeta m = new ItemMeta();
        m.displayName = displayName;
        m.setLore(lore);
        m.damage = damage;
        m.enchants = new LinkedHashMap<>(enchants);
        return m;
    }
    @Override public boolean equals(Object o) {
        if (!(o instanceof ItemMeta)) return false;
        ItemMeta m = (ItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && damage == m.damage && enchants.equals(m.enchants);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, damage); }
}
