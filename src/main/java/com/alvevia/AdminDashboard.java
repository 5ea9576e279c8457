/*
 * Shows admins a 27-slot chest of six buttons and forwards clicks on it to the creation wizard,
 * delivery list, settings, NPC confirmation, templates and audit log. open builds the chest with
 * localized names and a shared hint line. click recognises the chest only by comparing the view
 * title with the same localized title for the clicking player, then dispatches on the raw slot.
 */
package com.alvevia;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class AdminDashboard implements Listener {
    private final AlveViaPlugin plugin;

    public AdminDashboard(AlveViaPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        // The click handler finds this chest solely by this title text, so it must stay equal to
        // what text returns for the player at click time.
        Inventory inv = Bukkit.createInventory(null, 27, plugin.languages().text(player, "admin-dashboard-title"));
        inv.setItem(10, item(player, Material.WRITABLE_BOOK, plugin.languages().text(player,"dashboard-create")));
        inv.setItem(12, item(player, Material.CHEST, plugin.languages().text(player,"dashboard-manage")));
        inv.setItem(14, item(player, Material.COMPARATOR, plugin.languages().text(player,"dashboard-settings")));
        inv.setItem(16, item(player, Material.VILLAGER_SPAWN_EGG, plugin.languages().text(player,"dashboard-npc")));
        inv.setItem(20, item(player, Material.KNOWLEDGE_BOOK, plugin.languages().text(player,"dashboard-templates")));
        inv.setItem(24, item(player, Material.LECTERN, plugin.languages().text(player,"dashboard-audit")));
        GuiStyle.decorate(inv);
        player.openInventory(inv);
    }

    private ItemStack item(Player player, Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(List.of(plugin.languages().text(player, "dashboard-click")));
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void click(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().equals(plugin.languages().text(player, "admin-dashboard-title"))) return;
        // Cancelled before the slot switch so no item can be moved anywhere in the view, including
        // the player's own inventory at raw slots 27 and above.
        event.setCancelled(true);
        // Raw slot numbers here must match the setItem positions used in open.
        switch (event.getRawSlot()) {
            case 10 -> plugin.creationWizard().open(player);
            case 12 -> plugin.adminMenu().open(player);
            case 14 -> plugin.settingsMenu().open(player);
            case 16 -> plugin.confirmations().npc(player);
            case 20 -> plugin.templateMenu().open(player);
            case 24 -> plugin.audit().open(player);
            default -> {}
        }
    }
}
