/*
 * Asks the player to confirm a destructive or location-setting admin action in a yes/no chest
 * menu, and runs the action only after the yes slot is clicked. Opening stores a pending entry
 * under the player's UUID and then shows the menu. The click handler reads that entry back and
 * drops it on either answer. On yes it applies the action through the delivery store, the editor
 * or the NPC setter, then saves the config, writes an audit line and reopens the screen the player
 * came from.
 */
package com.alvevia;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ConfirmationMenu implements Listener {
    public enum Action { DELETE, CLEAR_REQUIREMENTS, CLEAR_ITEMS, CLEAR_RANDOM, CLEAR_TIMES, CLEAR_COMMANDS, SET_NPC }
    /**
     * deliveryId is null for SET_NPC and when open was given a null delivery; location is filled
     * only for SET_NPC.
     */
    private record Pending(Action action, String deliveryId, Location location) {}
    private final AlveViaPlugin plugin;
    /**
     * Holds one unanswered confirmation per player; a later open replaces an earlier entry, and an
     * entry is only removed by a yes or no click.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();

    public ConfirmationMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    /**
     * Only the id is kept, so click looks the delivery up again and finds out whether it has
     * disappeared in the meantime.
     */
    public void open(Player player, Action action, Delivery delivery) { open(player, new Pending(action, delivery == null ? null : delivery.id, null)); }
    /**
     * Captures where the player stands now; the clone keeps the stored point from changing if that
     * Location object is altered later.
     */
    public void npc(Player player) { open(player, new Pending(Action.SET_NPC, null, player.getLocation().clone())); }

    private void open(Player player, Pending value) {
        // The entry must exist before the menu opens, since the click handler's only link to the
        // action is this map.
        pending.put(player.getUniqueId(), value);
        // 27 slots make three rows; yes at 11 and no at 15 sit in the middle row.
        Inventory inventory = Bukkit.createInventory(null, 27, plugin.languages().text(player, "confirm-title"));
        inventory.setItem(11, item(Material.LIME_CONCRETE, plugin.languages().text(player, "confirm-yes")));
        inventory.setItem(15, item(Material.RED_CONCRETE, plugin.languages().text(player, "confirm-no")));
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    private ItemStack item(Material material, String name) { ItemStack i = new ItemStack(material); ItemMeta m = i.getItemMeta(); m.setDisplayName(name); i.setItemMeta(m); return i; }

    @EventHandler
    public void click(InventoryClickEvent event) {
        // The menu is recognised only by its title in the viewer's language.
        if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().equals(plugin.languages().text(player, "confirm-title"))) return;
        // Every click in this view is cancelled, including slots of the player's own inventory, so
        // no item can move while the menu is open.
        event.setCancelled(true);
        Pending value = pending.get(player.getUniqueId());
        if (value == null) return;
        if (event.getRawSlot() == 15) { pending.remove(player.getUniqueId()); if (value.deliveryId() == null) plugin.dashboard().open(player); else { Delivery back = plugin.deliveries().find(value.deliveryId()); if (back != null) plugin.editorMenu().open(player, back); else plugin.adminMenu().open(player); } return; }
        // Clicks on any other slot, such as decoration, leave the entry pending.
        if (event.getRawSlot() != 11) return;
        pending.remove(player.getUniqueId());
        // Null when the delivery no longer exists, in which case the DELETE and CLEAR cases change
        // nothing.
        Delivery delivery = value.deliveryId() == null ? null : plugin.deliveries().find(value.deliveryId());
        switch (value.action()) {
            case DELETE -> { if (delivery != null) plugin.deliveries().delete(delivery); }
            // Also drops the requirement items, contribution points and progress (EditorMenu.clear).
            case CLEAR_REQUIREMENTS -> clear(player, delivery, "requirements");
            case CLEAR_ITEMS -> clear(player, delivery, "rewards.items");
            case CLEAR_RANDOM -> clear(player, delivery, "rewards.random-items");
            case CLEAR_TIMES -> clear(player, delivery, "times");
            case CLEAR_COMMANDS -> clear(player, delivery, "rewards.commands");
            case SET_NPC -> { if (value.location() != null) plugin.setNpcLocation(value.location()); }
        }
        // Runs for every confirmed action, including ones skipped because the delivery was gone; a
        // SET_NPC entry logs as "confirmed SET_NPC null".
        plugin.saveConfig(); plugin.audit().log(player, "confirmed " + value.action() + " " + value.deliveryId()); plugin.languages().send(player, "input-saved");
        // SET_NPC returns to the dashboard, DELETE to the admin list, a clear to the delivery's
        // editor, and anything else to the dashboard.
        if (value.action() == Action.SET_NPC) plugin.dashboard().open(player); else if (value.action() == Action.DELETE) plugin.adminMenu().open(player); else if (delivery != null) plugin.editorMenu().open(player, delivery); else plugin.dashboard().open(player);
    }

    /**
     * Hands the clearing to the editor. A null delivery leaves the config untouched.
     */
    private void clear(Player player, Delivery delivery, String child) { if (delivery != null) plugin.editorMenu().clear(player, delivery, child); }
}
