// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;

/** A fixed number of slots, with an owner and a title. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final List<HumanEntity> viewers = new ArrayList<>();
    private String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return slots.length; }
    public String getTitle() { return title; }
    /** Renames the inventory (a chest's custom name). */
    public void setTitle(String title) { this.title = title; }
    public List<HumanEntity> getViewers() { return viewers; }

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getType().isAir() ? null : item; }
    public ItemStack[] getContents() { return slots.clone(); }
    public void clear() { java.util.Arrays.fill(slots, null); }
    public boolean isEmpty() {
        for (ItemStack s : slots) if (s != null) return false;
        return true;
    }
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return -1;
    }

    /** Merges into similar stacks, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            // A null element fails here with a NullPointerException, while Bukkit rejects null
            // items with an IllegalArgumentException.
            int amount = items[n].getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(items[n])) {
                    int move = Math.min(amount, slots[i].getMaxStackSize() - slots[i].getAmount());
                    if (move > 0) { slots[i].setAmount(slots[i].getAmount() + move); amount -= move; }
                }
            }
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (slots[i] == null) {
                    ItemStack s = items[n].clone();
                    s.setAmount(Math.min(amount, s.getMaxStackSize()));
                    slots[i] = s;
                    amount -= s.getAmount();
                }
            }
            if (amount > 0) { ItemStack s = items[n].clone(); s.setAmount(amount); left.put(n, s); }
        }
        return left;
    }

    /** Takes the given amounts of similar stacks; returns what could not be taken. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            // As in addItem, a null element gives a NullPointerException here rather than Bukkit's
            // IllegalArgumentException.
            int amount = items[n].getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(items[n])) {
                    int take = Math.min(amount, slots[i].getAmount());
                    amount -= take;
                    if (take == slots[i].getAmount()) slots[i] = null; else slots[i].setAmount(slots[i].getAmount() - take);
                }
            }
            if (amount > 0) { ItemStack s = items[n].clone(); s.setAmount(amount); left.put(n, s); }
        }
        return left;
    }
}
