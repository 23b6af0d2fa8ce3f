// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** A player's 36 slots plus armour and off hand; slot 0 is the main hand. */
public class PlayerInventory extends Inventory {
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public PlayerInventory(Player owner) { super(owner, 36, "Inventory"); }

    public ItemStack getItemInMainHand() { ItemStack s = getItem(0); return s == null ? new ItemStack(org.bukkit.Material.AIR, 0) : s; }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    public ItemStack getItemInOffHand() { return offHand == null ? new ItemStack(org.bukkit.Material.AIR, 0) : offHand; }
    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public ItemStack getBoots() { return armor[0]; }
    public ItemStack getLeggings() { return armor[1]; }
    public ItemStack getChestplate() { return armor[2]; }
    public ItemStack getHelmet() { return armor[3]; }
    public void setBoots(ItemStack item) { armor[0] = item; }
    public void setLeggings(ItemStack item) { armor[1] = item; }
    public void setChestplate(ItemStack item) { armor[2] = item; }
    public void setHelmet(ItemStack item) { armor[3] = item; }
    @Override public void clear() { super.clear(); java.util.Arrays.fill(armor, null); offHand = null; }
}
