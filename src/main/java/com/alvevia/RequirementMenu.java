/*
 * Draws a 54-slot view of one delivery's required materials and routes its two buttons into
 * EditorMenu. open records the delivery id per player and places one icon per requirement in the
 * map's iteration order. Each icon shows the amount and the contribution points read from config.
 * click recognises the view by a title built from that id, cancels the click so icons can't be
 * taken, and passes only slots 49 and 51 on.
 */
package com.alvevia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Lists a delivery's requirements. Slot 51 adds the held item through the editor's amount and
 * points prompts; slot 49 returns to the editor.
 */
public final class RequirementMenu implements Listener {
    private final AlveViaPlugin plugin;
    /**
     * Player to delivery id, written by open and read by click to rebuild the expected title.
     */
    private final Map<UUID, String> editing = new HashMap<>();
    public RequirementMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    public void open(Player player, Delivery delivery) {
        editing.put(player.getUniqueId(), delivery.id);
        Inventory inventory = Bukkit.createInventory(null, 54, plugin.languages().text(player, "requirements-title", "%id%", delivery.id)); int slot = 0;
        for (Map.Entry<Material, Integer> entry : delivery.requirements.entrySet()) {
            // Only slots 0-44 hold requirements, leaving the bottom row for buttons. Requirements
            // past the 45th are not shown.
            if (slot >= 45) break;
            ItemStack template = delivery.requirementItems.get(entry.getKey());
            // A stored requirement item is cloned so its name and meta show, and the stored stack
            // is not changed. The amount is forced to 1 because the real amount goes in the lore.
            ItemStack icon = template == null ? new ItemStack(entry.getKey()) : template.clone(); icon.setAmount(1);
            ItemMeta meta = icon.getItemMeta(); meta.setDisplayName("§6" + GuiStyle.pretty(entry.getKey()));
            // Points come from deliveries.<id>.contribution-points.<MATERIAL> and default to 1
            // when unset.
            meta.setLore(List.of(plugin.languages().text(player, "requirement-amount", "%amount%", Integer.toString(entry.getValue())), plugin.languages().text(player, "requirement-points", "%points%", Integer.toString(plugin.getConfig().getInt("deliveries." + delivery.id + ".contribution-points." + entry.getKey().name(), 1)))));
            icon.setItemMeta(meta); inventory.setItem(slot++, icon);
        }
        inventory.setItem(49, item(Material.ARROW, plugin.languages().text(player, "editor-back"), List.of()));
        inventory.setItem(51, item(Material.HOPPER, plugin.languages().text(player, "requirement-add"), List.of(plugin.languages().text(player, "requirement-add-lore"))));
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    private ItemStack item(Material material, String name, List<String> lore) { ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name); meta.setLore(lore); item.setItemMeta(meta); return item; }

    @EventHandler
    public void click(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String id = editing.get(player.getUniqueId());
        if (id == null || !event.getView().getTitle().equals(plugin.languages().text(player, "requirements-title", "%id%", id))) return;
        // Every click in this view is cancelled, including ones on filler panes and in the
        // player's own inventory.
        event.setCancelled(true);
        Delivery delivery = plugin.deliveries().find(id); if (delivery == null) return;
        if (event.getRawSlot() == 49) plugin.editorMenu().open(player, delivery);
        else if (event.getRawSlot() == 51) plugin.editorMenu().saveRequirement(player, delivery);
    }
}
