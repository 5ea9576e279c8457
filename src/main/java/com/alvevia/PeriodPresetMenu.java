/*
 * Offers four period buttons for one delivery and passes the chosen one to the editor. open
 * remembers which delivery each player is editing and marks the period stored in config (DAILY
 * when none is set) with lore and a glint. click accepts only a view whose title matches the one
 * built from that same id. After a choice the menu reopens, so the marker moves to the new
 * selection.
 */
package com.alvevia;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * Picks a delivery's period. The values and durations are set by EditorMenu.setPeriod.
 */
public final class PeriodPresetMenu implements Listener {
    /**
     * PERIODS and SLOTS run in parallel: index i puts PERIODS[i] in SLOTS[i], so WEEKLY sits in
     * slot 12.
     */
    private static final String[] PERIODS = {"DAILY", "WEEKLY", "MONTHLY", "CUSTOM"};
    private static final int[] SLOTS = {10, 12, 14, 16};
    private final AlveViaPlugin plugin;
    /**
     * Maps each player to the delivery id last opened here. The title check in click keeps an old
     * entry from acting on other screens.
     */
    private final Map<UUID, String> editing = new HashMap<>();
    public PeriodPresetMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    public void open(Player player, Delivery delivery) {
        editing.put(player.getUniqueId(), delivery.id);
        Inventory inventory = Bukkit.createInventory(null, 27, plugin.languages().text(player, "period-title", "%id%", delivery.id));
        String current = plugin.getConfig().getString("deliveries." + delivery.id + ".period", "DAILY");
        for (int i = 0; i < PERIODS.length; i++) {
            // Index 3 is CUSTOM, shown as paper. The three fixed periods are shown as clocks.
            ItemStack item = new ItemStack(i == 3 ? Material.PAPER : Material.CLOCK); ItemMeta meta = item.getItemMeta();
            // The language key is period- plus the lower-case name, for example period-weekly.
            meta.setDisplayName("§6" + plugin.languages().text(player, "period-" + PERIODS[i].toLowerCase(Locale.ROOT)));
            meta.setLore(PERIODS[i].equals(current) ? List.of(plugin.languages().text(player, "selected")) : List.of()); item.setItemMeta(meta);
            if (PERIODS[i].equals(current)) GuiStyle.glow(item);
            inventory.setItem(SLOTS[i], item);
        }
        ItemStack back = new ItemStack(Material.ARROW); ItemMeta meta = back.getItemMeta(); meta.setDisplayName(plugin.languages().text(player, "editor-back")); back.setItemMeta(meta); inventory.setItem(22, back);
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    @EventHandler
    public void click(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String id = editing.get(player.getUniqueId());
        // The title is rebuilt from the stored id and must equal the one open produced, or the
        // click is left alone.
        if (id == null || !event.getView().getTitle().equals(plugin.languages().text(player, "period-title", "%id%", id))) return;
        event.setCancelled(true);
        // If the delivery was removed meanwhile, the click stays cancelled but nothing else
        // happens.
        Delivery delivery = plugin.deliveries().find(id); if (delivery == null) return;
        if (event.getRawSlot() == 22) { plugin.editorMenu().open(player, delivery); return; }
        // Reopening redraws the menu, so the glint and the selected lore follow the new period.
        for (int i = 0; i < SLOTS.length; i++) if (event.getRawSlot() == SLOTS[i]) { plugin.editorMenu().setPeriod(delivery, PERIODS[i]); open(player, delivery); }
    }
}
