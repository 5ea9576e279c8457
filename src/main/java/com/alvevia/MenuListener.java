/*
 * Builds a 54-slot chest menu of a player's active deliveries and handles clicks in it. Each
 * required material gets one icon. A town delivery that the player's group has not yet accepted
 * gets one contract book instead. Opening the menu records which view was shown and clamps the
 * stored page. Each icon carries its delivery id, and either a material or a contract marker, in
 * persistent data so a click can find it again. Clicks are matched by title and then routed by raw
 * slot to paging, the stats menus, view switching, contract acceptance or a delivery; every route
 * except the stats menus reopens this menu to show the new state.
 */
package com.alvevia;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class MenuListener implements Listener {
    private final AlveViaPlugin plugin;
    private final NamespacedKey deliveryKey, materialKey, contractKey;
    /**
     * Page index per player; open clamps it to the last existing page, so the next-page button can
     * raise it past the end without harm.
     */
    private final Map<UUID, Integer> pages = new HashMap<>();
    private final Map<UUID, Boolean> townMode = new HashMap<>();
    /**
     * One menu slot: a delivery with one required material, or a delivery with a null material
     * when contract is true and the whole delivery is shown as a single contract book.
     */
    private record ViewEntry(Delivery delivery, Material material, boolean contract) {}

    public MenuListener(AlveViaPlugin plugin) {
        this.plugin = plugin;
        this.deliveryKey = new NamespacedKey(plugin, "menu_delivery");
        this.materialKey = new NamespacedKey(plugin, "menu_material");
        this.contractKey = new NamespacedKey(plugin, "town_contract");
    }

    public void open(Player player) {
        open(player, false);
    }

    public void openTown(Player player) {
        open(player, true);
    }

    private void open(Player player, boolean townOnly) {
        townMode.put(player.getUniqueId(), townOnly);
        String title = plugin.languages().text(player, townOnly ? "town-menu-title" : "menu-title");
        Inventory inventory = Bukkit.createInventory(null, 54, title);
        // The filter compares townOnly with whether the type is TOWN, so the town view shows only
        // TOWN deliveries and the normal view shows every other type.
        List<Delivery> active = plugin.deliveries().active(player).stream()
                .filter(delivery -> townOnly == (delivery.type == Delivery.Type.TOWN))
                .toList();
        List<ViewEntry> entries = new ArrayList<>();
        for (Delivery delivery : active) {
            UUID townKey = plugin.deliveries().progressKey(player, delivery);
            // A delivery becomes a contract book only in the town view, when contracts are enabled
            // for it (default true), the player has a progress key, and that key is not yet
            // accepted; a null key falls through to the material entries.
            boolean needsContract = townOnly && plugin.getConfig().getBoolean("deliveries." + delivery.id + ".contracts-enabled", true)
                    && townKey != null && !delivery.acceptedGroups.contains(townKey);
            if (needsContract) entries.add(new ViewEntry(delivery, null, true));
            else delivery.requirements.forEach((material, required) -> entries.add(new ViewEntry(delivery, material, false)));
        }
        // Slots 0 to 44 hold entries and the bottom row holds controls, so 46 entries give
        // (46-1)/45 = 1, i.e. two pages; the max keeps an empty list at page 0.
        int maxPage = Math.max(0, (entries.size() - 1) / 45);
        // The clamped page is written back, which keeps the stored value valid after repeated
        // next-page clicks or after entries vanish.
        int page = Math.min(pages.getOrDefault(player.getUniqueId(), 0), maxPage);
        pages.put(player.getUniqueId(), page);
        if (entries.isEmpty()) {
            // Slot 22 is the centre of the five entry rows.
            inventory.setItem(22, item(Material.BARRIER, plugin.languages().text(player, "no-active"), List.of()));
        } else {
            int slot = 0;
            // The slot counter starts at 0 on every page, so a page fills slots 0 to 44 in order.
            for (ViewEntry view : entries.stream().skip(page * 45).limit(45).toList()) {
                Delivery delivery = view.delivery();
                if (view.contract()) {
                    List<String> contractLore = new ArrayList<>();
                    // The contract lore lists each required amount, and its click hint differs for
                    // mayors and other players.
                    delivery.requirements.forEach((material, required) -> contractLore.add("§7• §f" + required + "x §e" + GuiStyle.pretty(material)));
                    contractLore.add("");
                    contractLore.add(plugin.languages().text(player, plugin.towny().isMayor(player) ? "town-contract-click" : "town-contract-mayor-only"));
                    ItemStack contract = item(Material.WRITABLE_BOOK, plugin.languages().text(player, "town-contract-item",
                            "%name%", plugin.deliveries().displayName(delivery, player)), contractLore);
                    ItemMeta contractMeta = contract.getItemMeta();
                    contractMeta.getPersistentDataContainer().set(deliveryKey, PersistentDataType.STRING, delivery.id);
                    // onClick only tests that this marker is present, not its value, to send the
                    // click to contract acceptance instead of delivery.
                    contractMeta.getPersistentDataContainer().set(contractKey, PersistentDataType.BYTE, (byte) 1);
                    contract.setItemMeta(contractMeta);
                    inventory.setItem(slot++, contract);
                    continue;
                }
                Material material = view.material();
                int current = plugin.deliveries().progress(delivery, player).getOrDefault(material, 0);
                // Minutes left are floored at 0, so an ended delivery shows 0 instead of a
                // negative time.
                long minutes = Math.max(0, Duration.between(Instant.now(), delivery.endsAt).toMinutes());
                List<String> lore = new ArrayList<>();
                int target = plugin.deliveries().target(delivery, player, material);
                // Remaining is floored at 0, so with target 64 and current 70 the line shows 0 of
                // 64.
                lore.add(plugin.languages().text(player, "remaining", "%remaining%", Integer.toString(Math.max(0, target - current)), "%total%", Integer.toString(target)));
                String typeKey = delivery.type == Delivery.Type.SHARED ? "type-shared"
                        : delivery.type == Delivery.Type.PERSONAL ? "type-personal" : "type-town";
                lore.add(plugin.languages().text(player, "delivery-type", "%type%", plugin.languages().text(player, typeKey)));
                lore.add(plugin.languages().text(player, "your-contribution", "%amount%",
                        Integer.toString(delivery.contributions.getOrDefault(player.getUniqueId(), 0))));
                if (delivery.type == Delivery.Type.TOWN) {
                    UUID townKey = plugin.deliveries().progressKey(player, delivery);
                    boolean accepted = townKey != null && delivery.acceptedGroups.contains(townKey);
                    lore.add(plugin.languages().text(player, "contract-status", "%status%",
                            plugin.languages().text(player, accepted ? "accepted" : "not-accepted")));
                }
                lore.add(plugin.languages().text(player, "ends-in", "%minutes%",
                        DurationText.format(minutes, plugin.languages().language(player))));
                String description = plugin.deliveries().description(delivery, player);
                if (!description.isBlank()) lore.add("§7" + description);
                lore.add(ChatColor.GRAY + "ID: " + delivery.id);
                appendRewards(player, delivery, lore);
                lore.add("");
                lore.add(plugin.languages().text(player, "click-deliver"));
                // A configured template is cloned, so the stored template is not changed. The
                // clone's amount is set to 1 and its lore is replaced with the computed lore. A
                // material without a template gets a fresh item.
                ItemStack template = delivery.requirementItems.get(material);
                ItemStack icon = template == null ? item(material, ChatColor.GOLD + GuiStyle.pretty(material), lore) : template.clone();
                if (template != null) {
                    icon.setAmount(1);
                    ItemMeta customMeta = icon.getItemMeta();
                    customMeta.setLore(lore);
                    icon.setItemMeta(customMeta);
                }
                ItemMeta iconMeta = icon.getItemMeta();
                // The name is set for both icon kinds; the stored id and material name let onClick
                // find the entry without relying on its slot.
                iconMeta.setDisplayName("§6" + plugin.deliveries().displayName(delivery, player) + " §8• §f" + GuiStyle.pretty(material));
                iconMeta.getPersistentDataContainer().set(deliveryKey, PersistentDataType.STRING, delivery.id);
                iconMeta.getPersistentDataContainer().set(materialKey, PersistentDataType.STRING, material.name());
                icon.setItemMeta(iconMeta);
                inventory.setItem(slot++, icon);
            }
        }
        // Slots 45 and 53 are always paging controls; 48 and 50 appear only with their features,
        // and 49 and 51 only when Towny is available, matching the checks in onClick.
        inventory.setItem(45, item(Material.ARROW, plugin.languages().text(player, "previous-page"), List.of()));
        inventory.setItem(53, item(Material.SPECTRAL_ARROW, plugin.languages().text(player, "next-page"), List.of()));
        if (plugin.feature("leaderboards")) inventory.setItem(48, item(Material.GOLDEN_HELMET, plugin.languages().text(player, "leaderboard-open"), List.of()));
        if (plugin.feature("history")) inventory.setItem(50, item(Material.BOOK, plugin.languages().text(player, "history-open"), List.of()));
        if (plugin.towny().available()) inventory.setItem(49, item(Material.BELL, plugin.languages().text(player, "town-leaderboard-open"), List.of()));
        if (plugin.towny().available()) inventory.setItem(51, item(Material.OAK_DOOR,
                plugin.languages().text(player, townOnly ? "delivery-menu-back" : "town-menu-open"), List.of()));
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    /**
     * Reads the delivery's reward config and counts item entries and commands without describing
     * them. Nothing is added when no reward is positive. Money appears only with the vault-economy
     * feature, formatted in US locale with two decimals, so 12.5 shows as 12.50.
     */
    private void appendRewards(Player player, Delivery delivery, List<String> lore) {
        String base = "deliveries." + delivery.id + ".rewards.";
        int xp = plugin.getConfig().getInt(base + "experience", 0);
        int items = plugin.getConfig().getList(base + "items", List.of()).size();
        int commands = plugin.getConfig().getStringList(base + "commands").size();
        double money = plugin.getConfig().getDouble(base + "money", 0);
        if (xp <= 0 && items == 0 && commands == 0 && money <= 0) return;
        lore.add("");
        lore.add(plugin.languages().text(player, "reward-preview"));
        if (xp > 0) lore.add(plugin.languages().text(player, "reward-xp-preview", "%amount%", Integer.toString(xp)));
        if (items > 0) lore.add(plugin.languages().text(player, "reward-items-preview", "%amount%", Integer.toString(items)));
        if (commands > 0) lore.add(plugin.languages().text(player, "reward-commands-preview", "%amount%", Integer.toString(commands)));
        if (money > 0 && plugin.feature("vault-economy")) lore.add(plugin.languages().text(player, "reward-money-preview", "%amount%", String.format(Locale.US, "%.2f", money)));
    }

    /**
     * The lore is copied into a new ArrayList, so callers may pass immutable lists such as
     * List.of().
     */
    private ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(new ArrayList<>(lore));
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // The menu is recognised only by comparing the view title with the clicking player's
        // localized titles; clicks in other inventories return before anything is cancelled.
        boolean isTownMenu = event.getView().getTitle().equals(plugin.languages().text(player, "town-menu-title"));
        if (!isTownMenu && !event.getView().getTitle().equals(plugin.languages().text(player, "menu-title"))) return;
        // Cancelling every click in the view stops items being taken or placed, including clicks
        // in the player's own inventory below the menu.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null) return;
        // Raw slots 0 to 53 are the menu itself. Previous page floors the index at 0, and next
        // page simply adds 1 and relies on open to clamp it.
        if (event.getRawSlot() == 45) { pages.compute(player.getUniqueId(), (id, value) -> Math.max(0, (value == null ? 0 : value) - 1)); open(player, isTownMenu); return; }
        if (event.getRawSlot() == 53) { pages.merge(player.getUniqueId(), 1, Integer::sum); open(player, isTownMenu); return; }
        // Slot, item type and feature must all match; otherwise the click falls through to the
        // persistent-data checks below.
        if (event.getRawSlot() == 48 && clicked.getType() == Material.GOLDEN_HELMET && plugin.feature("leaderboards")) { plugin.statsMenu().openLeaderboard(player); return; }
        if (event.getRawSlot() == 50 && clicked.getType() == Material.BOOK && plugin.feature("history")) { plugin.statsMenu().openHistory(player); return; }
        if (event.getRawSlot() == 49 && clicked.getType() == Material.BELL && plugin.towny().available()) { plugin.statsMenu().openTownLeaderboard(player); return; }
        if (event.getRawSlot() == 51 && clicked.getType() == Material.OAK_DOOR) {
            if (isTownMenu) open(player);
            else openTown(player);
            return;
        }
        ItemMeta meta = clicked.getItemMeta();
        // Empty (air) slots carry no meta
        if (meta == null) return;
        String deliveryId = meta.getPersistentDataContainer().get(deliveryKey, PersistentDataType.STRING);
        // Contract books are handled before the material lookup because they carry no material
        // key. The town view is reopened even when the id no longer resolves to a delivery.
        if (deliveryId != null && meta.getPersistentDataContainer().has(contractKey, PersistentDataType.BYTE)) {
            Delivery contractDelivery = plugin.deliveries().find(deliveryId);
            if (contractDelivery != null) plugin.deliveries().acceptTownContract(player, contractDelivery);
            openTown(player); return;
        }
        String materialName = meta.getPersistentDataContainer().get(materialKey, PersistentDataType.STRING);
        // Items without both keys, such as controls or filler, are ignored.
        if (deliveryId == null || materialName == null) return;
        Delivery delivery = plugin.deliveries().find(deliveryId);
        Material material = Material.matchMaterial(materialName);
        if (delivery == null || material == null) return;
        // deliver returns the amount taken. A message is sent only when that amount is positive,
        // but the menu is reopened either way to refresh progress.
        int amount = plugin.deliveries().deliver(player, delivery, material);
        if (amount > 0) plugin.languages().send(player, "delivered", "%amount%", Integer.toString(amount), "%material%", GuiStyle.pretty(material));
        open(player, isTownMenu);
    }
}
