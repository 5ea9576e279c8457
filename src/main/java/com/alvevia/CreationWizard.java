/*
 * Runs the first step of creating a delivery: a menu where the player picks shared, personal or
 * town type and then confirms. Each type click stores the choice for that player and redraws the
 * menu so the chosen icon glows. Confirming builds the delivery from the item in the main hand, or
 * an empty delivery when the hand is empty. It then writes the type and first requirement to the
 * config, saves, logs to the audit and moves on to the editor. Town can only be chosen while the
 * Towny hook reports it is available.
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

public final class CreationWizard implements Listener {
    private final AlveViaPlugin plugin;
    /**
     * Last chosen type per player. Entries are never removed, so reopening the wizard later shows
     * the previous choice, and no entry means SHARED.
     */
    private final Map<UUID, Delivery.Type> selections = new HashMap<>();

    public CreationWizard(AlveViaPlugin plugin) { this.plugin = plugin; }

    public void open(Player player) {
        var selected = selections.getOrDefault(player.getUniqueId(), Delivery.Type.SHARED);
        Inventory inventory = Bukkit.createInventory(null, 27, plugin.languages().text(player, "create-title"));
        // Layout: label at 4, types at 11, 13 and 15, confirm at 22, cancel at 26.
        inventory.setItem(4, item(Material.PAPER, plugin.languages().text(player, "create-select-type"), List.of()));
        inventory.setItem(11, type(player, Delivery.Type.SHARED, Material.ENDER_CHEST, selected));
        inventory.setItem(13, type(player, Delivery.Type.PERSONAL, Material.PLAYER_HEAD, selected));
        // When Towny is unavailable the town icon becomes a barrier and clicks on it are ignored.
        inventory.setItem(15, type(player, Delivery.Type.TOWN, plugin.towny().available() ? Material.BELL : Material.BARRIER, selected));
        inventory.setItem(22, item(Material.LIME_CONCRETE, plugin.languages().text(player, "create-confirm"), List.of(plugin.languages().text(player, "create-confirm-lore"))));
        inventory.setItem(26, item(Material.RED_CONCRETE, plugin.languages().text(player, "create-cancel"), List.of()));
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    private ItemStack type(Player player, Delivery.Type type, Material icon, Delivery.Type selected) {
        String key = type == Delivery.Type.SHARED ? "type-shared" : type == Delivery.Type.PERSONAL ? "type-personal" : "type-town";
        // Only the selected type gets the "selected" lore line and the glow, which is how the
        // choice shows in the menu.
        ItemStack item = item(icon, "§6" + plugin.languages().text(player, key), type == selected ? List.of(plugin.languages().text(player, "selected")) : List.of());
        if (type == selected) GuiStyle.glow(item);
        return item;
    }

    private ItemStack item(Material material, String name, List<String> lore) { ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name); meta.setLore(lore); item.setItemMeta(meta); return item; }

    @EventHandler
    public void click(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().equals(plugin.languages().text(player, "create-title"))) return;
        event.setCancelled(true);
        // The menu is recognised by its localized title, and every click in it is cancelled.
        if (event.getRawSlot() == 11) selections.put(player.getUniqueId(), Delivery.Type.SHARED);
        else if (event.getRawSlot() == 13) selections.put(player.getUniqueId(), Delivery.Type.PERSONAL);
        else if (event.getRawSlot() == 15 && plugin.towny().available()) selections.put(player.getUniqueId(), Delivery.Type.TOWN);
        else if (event.getRawSlot() == 15) return;
        else if (event.getRawSlot() == 26) { plugin.dashboard().open(player); return; }
        else if (event.getRawSlot() == 22) {
            ItemStack held = player.getInventory().getItemInMainHand();
            // An empty hand gives an empty delivery; otherwise the held material and stack size,
            // for example WHEAT and 32, are passed to create.
            Delivery delivery = held.getType().isAir() ? plugin.deliveries().createEmpty() : plugin.deliveries().create(held.getType(), held.getAmount());
            delivery.type = selections.getOrDefault(player.getUniqueId(), Delivery.Type.SHARED);
            // The type is stored by enum name, for example "PERSONAL".
            plugin.getConfig().set("deliveries." + delivery.id + ".type", delivery.type.name());
            // The config keeps a copy of the full held stack, for example 32 wheat, and gives that
            // material 1 contribution point. The in-memory template is a copy with its amount set
            // to 1.
            if (!held.getType().isAir()) { plugin.getConfig().set("deliveries." + delivery.id + ".requirement-items." + held.getType().name(), held.clone()); plugin.getConfig().set("deliveries." + delivery.id + ".contribution-points." + held.getType().name(), 1); ItemStack template = held.clone(); template.setAmount(1); delivery.requirementItems.put(held.getType(), template); }
            plugin.saveConfig(); plugin.audit().log(player, "create " + delivery.id + " type=" + delivery.type); plugin.editorMenu().open(player, delivery); return;
        } else return;
        // Reached only after a type click; the redraw moves the glow to the new choice.
        open(player);
    }
}
