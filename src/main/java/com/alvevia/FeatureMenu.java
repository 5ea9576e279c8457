/*
 * Shows a 36-slot chest menu of optional feature flags, flipping a flag in the plugin config on a
 * left click and collecting numeric settings through chat on a right click. A right click records
 * in inputs which setting the player owes and closes the menu. The player's next chat message is
 * cancelled and taken out of inputs, then handed to the main thread, where apply parses it, saves
 * the config and reopens the menu. Clicks are recognised by comparing the view title with the
 * clicking player's localized menu title.
 */
package com.alvevia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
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

/** Optional modules grouped in one menu for toggling and configuring them. */
public final class FeatureMenu implements Listener {
    private final AlveViaPlugin plugin;
    /**
     * Maps an inventory slot to a feature key. The key is also the "features." config path and the
     * suffix of its "feature-" language key.
     */
    private final Map<Integer, String> features = new LinkedHashMap<>();
    /**
     * Holds pending chat prompts by player id, at most one per player, since a new request
     * replaces an older one. It is a concurrent map because onChat reads it from the asynchronous
     * chat event while request writes to it from click handling.
     */
    private final Map<UUID, Input> inputs = new ConcurrentHashMap<>();

    private enum Input { EMERGENCY_CHANCE, EMERGENCY_DURATION, STREAK_BONUS, CONTRIBUTION_MULTIPLIER }

    public FeatureMenu(AlveViaPlugin plugin) {
        this.plugin = plugin;
        // Slot 31 is kept free for the back button: onClick handles 31 before it looks up
        // features, so a feature placed there could never be toggled.
        features.put(10, "bossbar");
        features.put(11, "leaderboards"); features.put(12, "history"); features.put(13, "random-rewards");
        features.put(14, "contribution-rewards");
        features.put(15, "weekly-streaks"); features.put(16, "emergency-deliveries");
        features.put(20, "vault-economy"); features.put(24, "placeholderapi");
        features.put(22, "towny-deliveries");
        features.put(28, "sounds-particles"); features.put(29, "actionbar");
        features.put(30, "join-notifications"); features.put(32, "town-contract-notifications");
    }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 36, plugin.languages().text(player, "features-title"));
        for (var entry : features.entrySet()) {
            boolean enabled = plugin.feature(entry.getValue());
            ItemStack item = new ItemStack(enabled ? Material.LIME_DYE : Material.GRAY_DYE);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("§6" + plugin.languages().text(player, "feature-" + entry.getValue()));
            ArrayList<String> lore = new ArrayList<>();
            lore.add(plugin.languages().text(player, enabled ? "feature-enabled" : "feature-disabled"));
            lore.add(plugin.languages().text(player, "feature-left-toggle"));
            // These three features are the ones whose right click opens a chat prompt in onClick.
            // Towny-deliveries opens its own settings screen on a right click instead, and it gets
            // no extra hint line.
            if (entry.getValue().equals("emergency-deliveries")
                || entry.getValue().equals("weekly-streaks")
                || entry.getValue().equals("contribution-rewards")) {
                lore.add(plugin.languages().text(player, "feature-right-config"));
            }
            if (entry.getValue().equals("emergency-deliveries")) {
                lore.add(plugin.languages().text(player, "feature-shift-right-config"));
            }
            meta.setLore(lore);
            item.setItemMeta(meta); inventory.setItem(entry.getKey(), item);
        }
        inventory.setItem(31, back(player));
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    private ItemStack back(Player player) {
        ItemStack item = new ItemStack(Material.ARROW); ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.languages().text(player, "editor-back")); item.setItemMeta(meta); return item;
    }

    @EventHandler public void onClick(InventoryClickEvent event) {
        // A view counts as this menu only when its title equals the menu title in the clicking
        // player's own language.
        if (!(event.getWhoClicked() instanceof Player player)
            || !event.getView().getTitle().equals(plugin.languages().text(player, "features-title"))) return;
        // Every click in the view is cancelled, including clicks on empty or decorative slots, so
        // no item can be taken out. Raw slots below the menu find no feature and return.
        event.setCancelled(true);
        if (event.getRawSlot() == 31) { plugin.settingsMenu().open(player); return; }
        String feature = features.get(event.getRawSlot()); if (feature == null) return;
        // A right click never toggles a flag. On a feature with no setting it does nothing.
        if (event.isRightClick()) {
            if (feature.equals("towny-deliveries")) { plugin.townSettings().open(player); return; }
            if (feature.equals("emergency-deliveries")) request(player,
                event.isShiftClick() ? Input.EMERGENCY_DURATION : Input.EMERGENCY_CHANCE,
                event.isShiftClick() ? "input-emergency-duration" : "input-emergency-chance");
            else if (feature.equals("weekly-streaks")) request(player, Input.STREAK_BONUS,
                "input-streak-bonus");
            else if (feature.equals("contribution-rewards")) request(player, Input.CONTRIBUTION_MULTIPLIER,
                "input-contribution-multiplier");
            return;
        }
        // Any other click flips the flag and saves it, refreshes the integrations, and reopens the
        // menu so the dye colours match the new state.
        plugin.getConfig().set("features." + feature, !plugin.feature(feature)); plugin.saveConfig();
        plugin.refreshIntegrations(); open(player);
    }

    private void request(Player player, Input input, String key) {
        // The inventory is closed before the prompt is sent, so the player's next chat line is
        // free to type the value.
        inputs.put(player.getUniqueId(), input); player.closeInventory(); plugin.languages().send(player, key);
    }

    @EventHandler public void onChat(AsyncPlayerChatEvent event) {
        // Removing the entry means one message uses up the prompt. Chat from players with no
        // pending prompt passes through untouched.
        Input input = inputs.remove(event.getPlayer().getUniqueId()); if (input == null) return;
        event.setCancelled(true);
        // The event fires off the main thread, so the config change and the menu reopening are
        // scheduled as a main-thread task.
        Bukkit.getScheduler().runTask(plugin, () -> apply(event.getPlayer(), input, event.getMessage().trim()));
    }

    private void apply(Player player, Input input, String value) {
        // Typing "iptal" or "cancel", in any case, leaves every setting unchanged.
        if (value.equalsIgnoreCase("iptal") || value.equalsIgnoreCase("cancel")) {
            plugin.languages().send(player, "input-cancelled"); open(player); return;
        }
        try {
            // A comma is accepted as the decimal separator. Text that is not a number throws and
            // ends in the invalid message.
            double numeric = Double.parseDouble(value.replace(',', '.'));
            switch (input) {
                // Chance is entered as a percent from 0 to 100 and stored as a fraction, so 25
                // becomes 0.25. Out-of-range values and NaN take the invalid path.
                case EMERGENCY_CHANCE -> { if (!(numeric >= 0 && numeric <= 100)) throw new IllegalArgumentException(); plugin.getConfig().set("emergency.chance-per-minute", numeric / 100.0); }
                // Casting to long drops the fraction, and the minimum is 1, so "2.9" stores 2 and
                // "0" stores 1.
                case EMERGENCY_DURATION -> plugin.getConfig().set("emergency.duration-minutes", Math.max(1L, (long) numeric));
                // Casting to int drops the fraction, and negative input is stored as 0.
                case STREAK_BONUS -> plugin.getConfig().set("weekly-streak.bonus-xp-per-step", Math.max(0, (int) numeric));
                case CONTRIBUTION_MULTIPLIER -> plugin.getConfig().set("contribution-rewards.bonus-xp-multiplier", Math.max(0.0, numeric));
            }
            plugin.saveConfig();
            plugin.languages().send(player, "input-saved");
        } catch (Exception ignored) { plugin.languages().send(player, "input-invalid"); }
        // The menu is reopened after both success and failure.
        open(player);
    }
}
