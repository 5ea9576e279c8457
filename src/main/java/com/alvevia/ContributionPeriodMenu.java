/*
 * Edits the daily, weekly and monthly contribution rewards stored under
 * contribution-period-rewards in the plugin config. Each period gets an icon built from its
 * current config values. A shift-click on an icon flips the period's enabled flag at once. Any
 * other click remembers the period and the field being edited, then closes the menu and asks for
 * input in chat. The next chat line from that player is passed to apply on the main thread, which
 * writes the threshold or command, saves and reopens the menu.
 */
package com.alvevia;

import java.util.List;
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

public final class ContributionPeriodMenu implements Listener {
    /**
     * command true means the next chat line replaces the period's command list; false means it
     * sets the threshold.
     */
    private record Input(String period, boolean command) {}
    private final AlveViaPlugin plugin;
    /**
     * A concurrent map because the chat handler reads it from the asynchronous chat thread while
     * clicks write it on the main thread.
     */
    private final Map<UUID, Input> inputs = new ConcurrentHashMap<>();

    public ContributionPeriodMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    public void open(Player player) {
        // 45 slots make five rows; the periods sit at 11, 13 and 15 and the back arrow at 40,
        // centred in the bottom row.
        Inventory inv = Bukkit.createInventory(null, 45, plugin.languages().text(player, "period-rewards-title"));
        add(inv, player, 11, "daily", Material.SUNFLOWER);
        add(inv, player, 13, "weekly", Material.CLOCK);
        add(inv, player, 15, "monthly", Material.WRITABLE_BOOK);
        inv.setItem(40, item(Material.ARROW, plugin.languages().text(player, "editor-back"), List.of()));
        GuiStyle.decorate(inv);
        player.openInventory(inv);
    }

    private void add(Inventory inv, Player p, int slot, String period, Material material) {
        String path = "contribution-period-rewards." + period + ".";
        // Only the first configured command is shown; "-" stands in when the list is empty or
        // missing.
        String command = plugin.getConfig().getStringList(path + "commands").stream().findFirst().orElse("-");
        // A missing enabled key counts as enabled, the same default the click handler uses, so the
        // icon and the toggle agree.
        boolean enabled = plugin.getConfig().getBoolean(path + "enabled", true);
        ItemStack display = item(material, "§6" + plugin.languages().text(p, "period-" + period), List.of(
                plugin.languages().text(p, "period-reward-status", "%status%", plugin.languages().text(p, enabled ? "feature-enabled" : "feature-disabled")),
                plugin.languages().text(p, "period-reward-lore", "%threshold%", Integer.toString(plugin.getConfig().getInt(path + "threshold", 0)), "%command%", command),
                plugin.languages().text(p, "period-reward-help")));
        if (enabled) GuiStyle.glow(display);
        inv.setItem(slot, display);
    }

    private ItemStack item(Material m, String name, List<String> lore) { ItemStack i = new ItemStack(m); ItemMeta meta = i.getItemMeta(); meta.setDisplayName(name); meta.setLore(lore); i.setItemMeta(meta); return i; }

    @EventHandler
    public void click(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p) || !e.getView().getTitle().equals(plugin.languages().text(p, "period-rewards-title"))) return;
        e.setCancelled(true);
        if (e.getRawSlot() == 40) { plugin.settingsMenu().open(p); return; }
        // This slot-to-period mapping has to match the slots used by open.
        String period = e.getRawSlot() == 11 ? "daily" : e.getRawSlot() == 13 ? "weekly" : e.getRawSlot() == 15 ? "monthly" : null;
        if (period == null) return;
        String path = "contribution-period-rewards." + period + ".";
        // Shift is checked before the right-click test, so shift-right-click also toggles; with no
        // key set, the first toggle writes false.
        if (e.isShiftClick()) { plugin.getConfig().set(path + "enabled", !plugin.getConfig().getBoolean(path + "enabled", true)); plugin.saveConfig(); plugin.languages().send(p, "period-reward-toggled", "%period%", plugin.languages().text(p, "period-" + period), "%status%", plugin.languages().text(p, plugin.getConfig().getBoolean(path + "enabled", true) ? "feature-enabled" : "feature-disabled")); open(p); return; }
        // A right-click edits the command and any other click edits the threshold.
        inputs.put(p.getUniqueId(), new Input(period, e.isRightClick())); p.closeInventory(); plugin.languages().send(p, e.isRightClick() ? "input-period-command" : "input-period-threshold");
    }

    @EventHandler
    public void chat(AsyncPlayerChatEvent e) {
        // Removing the entry first means only one message is consumed; the message is cancelled so
        // it never reaches chat, and the config and inventory work is scheduled on the main thread
        // because Bukkit's API is not for use from the async chat thread.
        Input input = inputs.remove(e.getPlayer().getUniqueId()); if (input == null) return; e.setCancelled(true); Bukkit.getScheduler().runTask(plugin, () -> apply(e.getPlayer(), input, e.getMessage().trim()));
    }

    // Accepts both English and Turkish keywords for cancel and clear.
    private void apply(Player p, Input input, String value) {
        if (value.equalsIgnoreCase("cancel") || value.equalsIgnoreCase("iptal")) { plugin.languages().send(p, "input-cancelled"); open(p); return; }
        // In command mode the whole line becomes the only command, replacing any earlier ones. In
        // threshold mode "-5" is clamped to 0, while "abc", "1.5" or "3000000000" make parseInt
        // throw, so nothing is saved and the invalid message is sent.
        try { String path = "contribution-period-rewards." + input.period() + "."; if (input.command()) plugin.getConfig().set(path + "commands", value.equalsIgnoreCase("clear") || value.equalsIgnoreCase("temizle") ? List.of() : List.of(value)); else plugin.getConfig().set(path + "threshold", Math.max(0, Integer.parseInt(value))); plugin.saveConfig(); plugin.languages().send(p, "input-saved"); } catch (Exception ignored) { plugin.languages().send(p, "input-invalid"); }
        // The menu reopens after every outcome: cancelled, saved or invalid.
        open(p);
    }
}
