// Stand-in for Bukkit's InventoryHolder, made for this project; not the real API.
package org.bukkit.inventory;

/** Marks what owns an inventory (menus here have no holder). */
public interface InventoryHolder { }
