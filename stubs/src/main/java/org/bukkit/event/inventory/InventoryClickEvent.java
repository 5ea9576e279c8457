// Stand-in for Bukkit's InventoryClickEvent, made for this project; not the real API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of an open view: top inventory first, then the player's 36 slots. */
public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final ClickType click;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, ClickType click, int rawSlot) { this.view = view; this.click = click; this.rawSlot = rawSlot; }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
    public ClickType getClick() { return click; }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public void setCancelled(boolean cancel) { }
}
