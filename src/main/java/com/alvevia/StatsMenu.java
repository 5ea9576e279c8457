/*
 * Builds three 54-slot read-only screens from DataStore: the player ranking, the town ranking and
 * the delivery history. ranking lays entries out in the order the store's map iterates, so any
 * sorting has to come from the store. Each screen ends in show, which adds the back door and the
 * filler panes and opens the view. click recognises all three screens by title, cancels every
 * click and acts only on slot 49.
 */
package com.alvevia;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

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
 * Read-only screens opened from the delivery menu: the player leaderboard, the history and the
 * town leaderboard. Slot 49 goes back to the delivery menu.
 */
public final class StatsMenu implements Listener {
    private final AlveViaPlugin plugin;
    public StatsMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    /** The viewer's own daily, weekly and monthly points sit in slot 45. */
    public void openLeaderboard(Player player) {
        // Ranking icons are plain player heads; the names come from the map keys, not from head
        // owners.
        Inventory inventory = ranking(player, "leaderboard-title", plugin.dataStore().leaderboard(), Material.PLAYER_HEAD);
        // The period keys passed to the store are daily, weekly and monthly.
        inventory.setItem(45, item(Material.EXPERIENCE_BOTTLE, plugin.languages().text(player, "leaderboard-you"), List.of(
                plugin.languages().text(player, "leaderboard-daily", "%points%", Long.toString(plugin.dataStore().periodPoints(player.getUniqueId(), "daily"))),
                plugin.languages().text(player, "leaderboard-weekly", "%points%", Long.toString(plugin.dataStore().periodPoints(player.getUniqueId(), "weekly"))),
                plugin.languages().text(player, "leaderboard-monthly", "%points%", Long.toString(plugin.dataStore().periodPoints(player.getUniqueId(), "monthly"))))));
        show(player, inventory);
    }

    public void openTownLeaderboard(Player player) { show(player, ranking(player, "town-leaderboard-title", plugin.dataStore().townLeaderboard(), Material.BELL)); }

    /**
     * Entries are "instant|id|success", newest first. The date is shown in the configured timezone;
     * an entry that can't be read is skipped.
     */
    public void openHistory(Player player) {
        // History fills slots 0-44 and stops there, so only the first 45 readable entries appear.
        Inventory inventory = Bukkit.createInventory(null, 54, plugin.languages().text(player, "history-title")); int slot = 0;
        for (String raw : plugin.dataStore().history()) {
            if (slot >= 45) break;
            // The limit of 3 keeps any later | inside the third part. For example, a|b|c|d gives
            // a, b and c|d, and c|d parses as false.
            String[] parts = raw.split("\\|", 3); if (parts.length != 3) continue;
            // An unreadable instant or configured zone falls back to showing the raw first part
            // instead of dropping the entry.
            String date; try { date = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.of(plugin.getConfig().getString("timezone", "Europe/Istanbul"))).format(Instant.parse(parts[0])); } catch (Exception ignored) { date = parts[0]; }
            // parseBoolean is true only for true, in any case, so anything else counts as failed.
            // A delivery that no longer exists shows its raw id.
            Delivery delivery = plugin.deliveries().find(parts[1]); boolean success = Boolean.parseBoolean(parts[2]);
            inventory.setItem(slot++, item(success ? Material.LIME_DYE : Material.RED_DYE, "§6" + (delivery == null ? parts[1] : plugin.deliveries().displayName(delivery, player)),
                    List.of(plugin.languages().text(player, success ? "history-success" : "history-failed"), plugin.languages().text(player, "history-date", "%date%", date))));
        }
        // An empty list gets a barrier in the centre slot instead of leaving the screen blank.
        if (slot == 0) inventory.setItem(22, item(Material.BARRIER, plugin.languages().text(player, "stats-empty"), List.of()));
        show(player, inventory);
    }

    private Inventory ranking(Player player, String titleKey, Map<String, Long> entries, Material icon) {
        Inventory inventory = Bukkit.createInventory(null, 54, plugin.languages().text(player, titleKey)); int rank = 0;
        // Ranks are shown from 1, and entries after the 45th are left out.
        for (Map.Entry<String, Long> entry : entries.entrySet()) { if (rank >= 45) break; inventory.setItem(rank, item(icon, plugin.languages().text(player, "leaderboard-entry", "%rank%", Integer.toString(rank + 1), "%name%", entry.getKey()), List.of(plugin.languages().text(player, "leaderboard-points", "%points%", Long.toString(entry.getValue()))))); rank++; }
        if (rank == 0) inventory.setItem(22, item(Material.BARRIER, plugin.languages().text(player, "stats-empty"), List.of()));
        return inventory;
    }

    /**
     * The door is placed before decorate, so the filler only covers the slots still empty.
     */
    private void show(Player player, Inventory inventory) { inventory.setItem(49, item(Material.OAK_DOOR, plugin.languages().text(player, "delivery-menu-back"), List.of())); GuiStyle.decorate(inventory); player.openInventory(inventory); }

    private ItemStack item(Material material, String name, List<String> lore) { ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name); meta.setLore(lore); item.setItemMeta(meta); return item; }

    @EventHandler
    public void click(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        // All three screens share this handler, so a new screen title must be added here to be
        // locked.
        if (!title.equals(plugin.languages().text(player, "leaderboard-title")) && !title.equals(plugin.languages().text(player, "history-title")) && !title.equals(plugin.languages().text(player, "town-leaderboard-title"))) return;
        event.setCancelled(true);
        if (event.getRawSlot() == 49) plugin.menu().open(player);
    }
}
