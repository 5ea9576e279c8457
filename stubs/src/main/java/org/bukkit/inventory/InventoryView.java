// Stand-in for Bukkit's InventoryView, made for this project; not the real API.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An open inventory as a player sees it: raw slots count the top first, then storage 9-35, then the hotbar 0-8. */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final String title;

    public InventoryView(HumanEntity player, Inventory top, String title) { this.player = player; this.top = top; this.title = title; }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public String getTitle() { return title; }

    public int convertSlot(int rawSlot) {
        int bottom = rawSlot - top.getSize();
        return bottom < 0 ? rawSlot : bottom >= 27 ? bottom - 27 : bottom + 9;
    }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + 36) return null;
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : getBottomInventory().getItem(convertSlot(rawSlot));
    }
}
