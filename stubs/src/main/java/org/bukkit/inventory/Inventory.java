// Stand-in for Bukkit's Inventory, made for this project; not the real API.
package org.bukkit.inventory;

import java.util.HashMap;

/** Items by slot. setItem and addItem store copies; stacks read back are live (amount 0 or less empties the slot). */
public class Inventory {
    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) { this.title = title; items = new ItemStack[size]; }

    public String getTitle() { return title; }
    public int getSize() { return items.length; }

    public ItemStack getItem(int slot) {
        if (items[slot] != null && (items[slot].getAmount() <= 0 || items[slot].getType().isAir())) items[slot] = null;
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone(); }

    public ItemStack[] getContents() {
        for (int i = 0; i < items.length; i++) getItem(i);
        return items.clone();
    }

    /** Adds onto similar stacks up to the max stack size, then into empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            int remaining = item.getAmount(), max = item.getMaxStackSize();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there == null || !there.isSimilar(item)) continue;
                int moved = Math.max(0, Math.min(remaining, max - there.getAmount()));
                there.setAmount(there.getAmount() + moved);
                remaining -= moved;
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (getItem(slot) != null) continue;
                items[slot] = item.clone();
                items[slot].setAmount(Math.min(remaining, max));
                remaining -= items[slot].getAmount();
            }
            if (remaining > 0) {
                left.put(i, item.clone());
                left.get(i).setAmount(remaining);
            }
        }
        return left;
    }
}
