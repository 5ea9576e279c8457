/*
 * Lists a delivery's fixed and random reward items straight from config and deletes one per click.
 * open copies each ItemStack entry into slots from 0 upward and adds lore lines to a clone, so the
 * stored items in config stay as they were. click rebuilds the same ordering from config to turn a
 * slot back into a list index, then removes that entry. It then saves config, tells the player and
 * reopens the menu so the icons shift down.
 */
package com.alvevia;

import java.util.ArrayList;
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
 * Shows a delivery's reward items (rewards.items), then its random reward items
 * (rewards.random-items). Clicking one removes that entry.
 */
public final class RewardMenu implements Listener {
    private final AlveViaPlugin plugin;
    private final Map<UUID, String> editing = new HashMap<>();
    public RewardMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    public void open(Player player, Delivery delivery) {
        editing.put(player.getUniqueId(), delivery.id);
        String base = "deliveries." + delivery.id + ".rewards.";
        Inventory inventory = Bukkit.createInventory(null, 54, plugin.languages().text(player, "rewards-title", "%id%", delivery.id)); int slot = 0;
        // Non-ItemStack values in the list are skipped, and no icon goes past slot 44.
        for (Object value : plugin.getConfig().getList(base + "items", List.of())) if (value instanceof ItemStack item && slot < 45) inventory.setItem(slot++, icon(item, List.of(plugin.languages().text(player, "reward-remove-lore"))));
        // Random entries continue from the slot where the fixed ones stopped. Their chance is
        // shown as the raw text of the map value.
        for (Map<?, ?> entry : plugin.getConfig().getMapList(base + "random-items")) if (entry.get("item") instanceof ItemStack item && slot < 45) inventory.setItem(slot++, icon(item, List.of(plugin.languages().text(player, "reward-chance", "%chance%", String.valueOf(entry.get("chance"))), plugin.languages().text(player, "reward-remove-lore"))));
        ItemStack back = new ItemStack(Material.ARROW); ItemMeta meta = back.getItemMeta(); meta.setDisplayName(plugin.languages().text(player, "editor-back")); back.setItemMeta(meta); inventory.setItem(49, back);
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    /**
     * The item's existing lore is kept and the extra lines are appended after it, on a clone.
     */
    private ItemStack icon(ItemStack item, List<String> extra) { ItemStack icon = item.clone(); ItemMeta meta = icon.getItemMeta(); List<String> lore = new ArrayList<>(meta.getLore() == null ? List.of() : meta.getLore()); lore.addAll(extra); meta.setLore(lore); icon.setItemMeta(meta); return icon; }

    /**
     * The slot is matched to the entry the same way open placed it: item entries first, then
     * random entries. Only ItemStack entries count, as only they are shown.
     */
    @EventHandler
    public void click(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String id = editing.get(player.getUniqueId());
        if (id == null || !event.getView().getTitle().equals(plugin.languages().text(player, "rewards-title", "%id%", id))) return;
        event.setCancelled(true);
        Delivery delivery = plugin.deliveries().find(id); if (delivery == null) return;
        if (event.getRawSlot() == 49) { plugin.editorMenu().open(player, delivery); return; }
        // Only the reward area counts. Clicks on filler in the bottom row, or outside the window,
        // do nothing.
        int slot = event.getRawSlot(); if (slot < 0 || slot >= 45) return;
        String base = "deliveries." + id + ".rewards.";
        List<Object> items = new ArrayList<>(plugin.getConfig().getList(base + "items", List.of()));
        // shown holds the config indexes of the entries that got an icon. For [stack, "x", stack],
        // shown is [0, 2], so slot 1 removes index 2.
        List<Integer> shown = new ArrayList<>(); for (int i = 0; i < items.size(); i++) if (items.get(i) instanceof ItemStack) shown.add(i);
        // The cast makes remove take an index rather than search for an equal Integer object.
        if (slot < shown.size()) { items.remove((int) shown.get(slot)); plugin.getConfig().set(base + "items", items); }
        else {
            List<Map<?, ?>> random = new ArrayList<>(plugin.getConfig().getMapList(base + "random-items"));
            List<Integer> shownRandom = new ArrayList<>(); for (int i = 0; i < random.size(); i++) if (random.get(i).get("item") instanceof ItemStack) shownRandom.add(i);
            // The offset is counted from the end of the fixed icons. With 2 fixed and 3 random
            // icons, slot 4 removes random entry 2, and slot 5 returns because no icon is there.
            if (slot - shown.size() >= shownRandom.size()) return;
            random.remove((int) shownRandom.get(slot - shown.size())); plugin.getConfig().set(base + "random-items", random);
        }
        plugin.saveConfig(); plugin.languages().send(player, "reward-removed");
        open(player, delivery);
    }
}
