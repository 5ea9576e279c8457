/*
 * Three buttons lead to the feature menu, the period reward menu and a chat prompt for the
 * timezone, and slot 22 returns to the dashboard. Clicking the timezone button puts the player in
 * awaitingZone and closes the inventory. Their next chat line is then claimed by chat, which takes
 * them out of the set whether the input is valid or not, so a rejected value needs a new click.
 */
package com.alvevia;

import java.time.ZoneId;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * General settings: the feature menu, the contribution period rewards and the timezone, which is
 * typed in chat.
 */
public final class SettingsMenu implements Listener {
    private final AlveViaPlugin plugin;
    /**
     * A concurrent set, because click adds to it on the main thread while chat removes from it on
     * the async chat thread.
     */
    private final Set<UUID> awaitingZone = ConcurrentHashMap.newKeySet();
    public SettingsMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 27, plugin.languages().text(player, "settings-title"));
        inventory.setItem(11, item(Material.COMPARATOR, plugin.languages().text(player, "settings-features"), List.of()));
        inventory.setItem(13, item(Material.SUNFLOWER, plugin.languages().text(player, "settings-period-rewards"), List.of()));
        // The lore shows the configured zone, with Europe/Istanbul as the fallback.
        inventory.setItem(15, item(Material.CLOCK, plugin.languages().text(player, "settings-timezone"), List.of(plugin.languages().text(player, "settings-timezone-lore", "%zone%", plugin.getConfig().getString("timezone", "Europe/Istanbul")))));
        inventory.setItem(22, item(Material.ARROW, plugin.languages().text(player, "dashboard-back"), List.of()));
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    private ItemStack item(Material material, String name, List<String> lore) { ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name); meta.setLore(lore); item.setItemMeta(meta); return item; }

    @EventHandler
    public void click(InventoryClickEvent event) {
        // The view is recognised by its localized title alone.
        if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().equals(plugin.languages().text(player, "settings-title"))) return;
        event.setCancelled(true);
        switch (event.getRawSlot()) {
            case 11 -> plugin.featureMenu().open(player);
            case 13 -> plugin.periodRewards().open(player);
            case 15 -> { awaitingZone.add(player.getUniqueId()); player.closeInventory(); plugin.languages().send(player, "input-timezone"); }
            case 22 -> plugin.dashboard().open(player);
            default -> {}
        }
    }

    /**
     * The next chat line is the zone id. It is stored and handed to the schedule only when ZoneId
     * accepts it; the work runs on the main thread.
     */
    @EventHandler
    public void chat(AsyncPlayerChatEvent event) {
        // remove returns true only for a waiting player, so exactly one chat line is consumed per
        // click.
        if (!awaitingZone.remove(event.getPlayer().getUniqueId())) return;
        // Cancelling keeps the typed zone out of public chat.
        event.setCancelled(true); String value = event.getMessage().trim(); Player player = event.getPlayer();
        // The handling is moved to the main thread, as Bukkit API calls and config writes belong
        // there.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Typing iptal or cancel, in any letter case, ends the prompt without a change.
            if (value.equalsIgnoreCase("iptal") || value.equalsIgnoreCase("cancel")) plugin.languages().send(player, "input-cancelled");
            else try { String zone = ZoneId.of(value).getId(); plugin.deliveries().setZone(zone); plugin.getConfig().set("timezone", zone); plugin.saveConfig(); plugin.languages().send(player, "input-saved"); } catch (Exception ignored) { plugin.languages().send(player, "input-invalid"); }
            // The settings menu reopens whatever the outcome, so the lore shows the current zone.
            open(player);
        });
    }
}
