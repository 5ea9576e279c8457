/*
 * Copies a delivery's config section into templates and turns a chosen template into a new
 * delivery. save stores the section's top-level values under the delivery id. open lists the
 * template names as books, and click maps the slot back into the same names() list. It then has
 * DeliveryManager create a delivery from that template's values, records it in the audit log and
 * opens the editor on the new delivery.
 */
package com.alvevia;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Delivery templates kept under templates.<name> in config.yml. Slots 0-44 list them in config
 * order, so a click finds its template by slot.
 */
public final class TemplateMenu implements Listener {
    private final AlveViaPlugin plugin;
    public TemplateMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    /** Saving again under the same delivery id replaces the earlier template. */
    public void save(Delivery delivery) { ConfigurationSection section = plugin.getConfig().getConfigurationSection("deliveries." + delivery.id); if (section == null) return; plugin.getConfig().set("templates." + delivery.id, section.getValues(false)); plugin.saveConfig(); }

    /**
     * Only top-level template names are listed, in config order. With no templates section the
     * list is empty.
     */
    private List<String> names() { ConfigurationSection root = plugin.getConfig().getConfigurationSection("templates"); return root == null ? List.of() : new ArrayList<>(root.getKeys(false)); }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 54, plugin.languages().text(player, "templates-title"));
        List<String> names = names(); int slot = 0;
        // Templates past the 45th get no icon, so they can't be picked here.
        for (String name : names.stream().limit(45).toList()) inventory.setItem(slot++, item(Material.KNOWLEDGE_BOOK, "§6" + name, List.of(plugin.languages().text(player, "template-click"))));
        // The barrier shows only when there are no templates at all.
        if (names.isEmpty()) inventory.setItem(22, item(Material.BARRIER, plugin.languages().text(player, "templates-empty"), List.of()));
        inventory.setItem(49, item(Material.ARROW, plugin.languages().text(player, "dashboard-back"), List.of()));
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    private ItemStack item(Material material, String name, List<String> lore) { ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name); meta.setLore(lore); item.setItemMeta(meta); return item; }

    @EventHandler
    public void click(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().equals(plugin.languages().text(player, "templates-title"))) return;
        event.setCancelled(true);
        if (event.getRawSlot() == 49) { plugin.dashboard().open(player); return; }
        // With 3 templates only slots 0-2 act; a click on slot 10 or the bottom row, other than
        // 49, is ignored.
        List<String> names = names(); if (event.getRawSlot() < 0 || event.getRawSlot() >= Math.min(45, names.size())) return;
        String name = names.get(event.getRawSlot()); ConfigurationSection section = plugin.getConfig().getConfigurationSection("templates." + name); if (section == null) return;
        // getValues(false) passes the top level only, and nested keys arrive as section objects
        // rather than flattened paths.
        Delivery delivery = plugin.deliveries().createFromTemplate(name, section.getValues(false));
        // The audit entry records both the template name and the id of the delivery made from it.
        plugin.audit().log(player, "template " + name + " -> " + delivery.id); plugin.languages().send(player, "template-created", "%id%", delivery.id);
        plugin.editorMenu().open(player, delivery);
    }
}
