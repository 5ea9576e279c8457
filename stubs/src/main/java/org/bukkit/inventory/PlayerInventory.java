// Stand-in for Bukkit's PlayerInventory, made for this project; not the real API.
package org.bukkit.inventory;

import org.bukkit.Material;

/** 36 slots: 0-8 the hotbar, 9-35 storage; the main hand is hotbar slot 0. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(36, "Inventory"); }

    /** The live stack in the main hand; an AIR stack when empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    /** The live stacks of slots 0-35 (setAmount(0) on one empties its slot), null for empty ones. */
    public ItemStack[] getStorageContents() { return getContents(); }
}
