/*
 * Lists every delivery as a paged, filterable, searchable 54-slot chest and turns clicks into
 * delivery actions or jumps to other admin menus. Each player's page, filter and search text live
 * in maps keyed by UUID. onClick and search change them and then call open again, which reapplies
 * them and clamps the page. A right click on the hopper arms a chat search: the async chat handler
 * consumes the next message and hands it to the main thread. A clicked delivery is found by
 * reading the ID line back from its icon's lore.
 */
package com.alvevia;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class AdminMenu implements Listener {
    /**
     * Cycled by a left click on slot 46 in the order ALL, ACTIVE, TOWN, then back to ALL.
     */
    private enum Filter {ALL, ACTIVE, TOWN}

    private final AlveViaPlugin plugin;
    private final Map<UUID, Integer> pages = new HashMap<>();
    private final Map<UUID, Filter> filters = new HashMap<>();
    private final Map<UUID, String> searches = new HashMap<>();
    /**
     * Concurrent because the chat handler adds to and removes from it off the main thread, unlike
     * the other maps.
     */
    private final Set<UUID> awaitingSearch = ConcurrentHashMap.newKeySet();

    public AdminMenu(AlveViaPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 54, plugin.languages().text(player, "admin-title"));
        int page = pages.getOrDefault(player.getUniqueId(), 0);
        Filter filter = filters.getOrDefault(player.getUniqueId(), Filter.ALL);
        // Lowercased with the root locale so matching against lowercased ids and names ignores
        // case; a blank search lets every delivery through.
        String search = searches.getOrDefault(player.getUniqueId(), "").toLowerCase(Locale.ROOT);
        List<Delivery> deliveries = plugin.deliveries().all().stream()
                .filter(delivery -> filter == Filter.ALL || (filter == Filter.ACTIVE && delivery.active) || (filter == Filter.TOWN && delivery.type == Delivery.Type.TOWN))
                .filter(delivery -> search.isBlank() || delivery.id.toLowerCase(Locale.ROOT).contains(search) || plugin.deliveries().displayName(delivery, player).toLowerCase(Locale.ROOT).contains(search))
                .toList();
        // Integer division gives the last page index: 1 to 45 deliveries give 0, 46 give 1, 91
        // give 2. An empty list gives -1/45 = 0. A page pushed past the end by the next arrow is
        // pulled back here and stored.
        int maxPage = Math.max(0, (deliveries.size() - 1) / 45);
        page = Math.min(page, maxPage);
        pages.put(player.getUniqueId(), page);
        int slot = 0;
        for (Delivery delivery : deliveries.stream().skip(page * 45L).limit(45).toList()) {
            // A configured icon is cloned so the name and lore set below do not change the stack
            // held by the config.
            ItemStack configuredIcon = plugin.getConfig().getItemStack("deliveries." + delivery.id + ".icon");
            ItemStack icon = configuredIcon == null ? new ItemStack(delivery.active ? Material.LIME_DYE : Material.GRAY_DYE)
                    : configuredIcon.clone();
            ItemMeta meta = icon.getItemMeta();
            meta.setDisplayName(ChatColor.GOLD + plugin.deliveries().displayName(delivery, player));
            String type = plugin.languages().text(player,delivery.type == Delivery.Type.SHARED ? "type-shared" : delivery.type == Delivery.Type.PERSONAL ? "type-personal" : "type-town");
            // The first lore line must read "ID: " plus the id once colours are stripped; onClick
            // parses the delivery id back from it.
            meta.setLore(List.of(ChatColor.DARK_GRAY + "ID: " + delivery.id, delivery.active ? plugin.languages().text(player, "status-active") : plugin.languages().text(player, "status-inactive"), plugin.languages().text(player, "admin-type", "%type%", type),plugin.languages().text(player,"admin-left-start"),plugin.languages().text(player,"admin-right-type"),plugin.languages().text(player,"admin-shift-edit")));
            icon.setItemMeta(meta);
            inventory.setItem(slot++, icon);
        }
        inventory.setItem(49, nav(Material.OAK_DOOR, plugin.languages().text(player, "dashboard-back")));
        inventory.setItem(45, nav(Material.ARROW, plugin.languages().text(player, "previous-page")));
        String filterName = plugin.languages().text(player,filter == Filter.ALL ? "filter-all" : filter == Filter.ACTIVE ? "filter-active" : "filter-town");
        ItemStack filterItem = nav(Material.HOPPER, plugin.languages().text(player,"filter-label","%filter%",filterName)); ItemMeta fm=filterItem.getItemMeta(); fm.setLore(List.of(plugin.languages().text(player,"search-lore"))); filterItem.setItemMeta(fm); inventory.setItem(46, filterItem);
        inventory.setItem(53, nav(Material.SPECTRAL_ARROW, plugin.languages().text(player, "next-page")));
        // The shortcuts that onClick reads at 47, 48, 50 and 52.
        inventory.setItem(47, nav(Material.KNOWLEDGE_BOOK, plugin.languages().text(player, "dashboard-templates"))); inventory.setItem(48, nav(Material.WRITABLE_BOOK, plugin.languages().text(player, "dashboard-create")));
        inventory.setItem(50, nav(Material.COMPARATOR, plugin.languages().text(player, "dashboard-settings"))); inventory.setItem(52, nav(Material.LECTERN, plugin.languages().text(player, "dashboard-audit")));
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    private ItemStack nav(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTitle().equals(plugin.languages().text(player, "admin-title"))) return;
        event.setCancelled(true);
        // The click is already cancelled, so players without the permission can look but nothing
        // happens; empty slots give no current item and stop here.
        if (!player.hasPermission("alvevia.admin") || event.getCurrentItem() == null) return;
        if (event.getRawSlot() == 49 && event.getCurrentItem().getType() == Material.OAK_DOOR) { plugin.dashboard().open(player); return; }
        if (event.getRawSlot() == 45) {
            pages.compute(player.getUniqueId(), (id, page) -> Math.max(0, (page == null ? 0 : page) - 1));
            open(player);
            return;
        }
        if (event.getRawSlot() == 53) {
            // Only increments; open clamps the result to the last page.
            pages.merge(player.getUniqueId(), 1, Integer::sum);
            open(player);
            return;
        }
        // A right click arms the chat search and closes the menu so the player can type the next
        // chat line.
        if (event.getRawSlot()==46&&event.isRightClick()){awaitingSearch.add(player.getUniqueId());player.closeInventory();plugin.languages().send(player,"input-search");return;}
        // A left click advances the filter and returns to page 0, since the old page may not exist
        // under the new filter.
        if (event.getRawSlot()==46){Filter current=filters.getOrDefault(player.getUniqueId(),Filter.ALL);filters.put(player.getUniqueId(),current==Filter.ALL?Filter.ACTIVE:current==Filter.ACTIVE?Filter.TOWN:Filter.ALL);pages.put(player.getUniqueId(),0);open(player);return;}
        if (event.getRawSlot() == 52 && event.getCurrentItem().getType() == Material.LECTERN) { plugin.audit().open(player); return; }
        if (event.getRawSlot()==47&&event.getCurrentItem().getType()==Material.KNOWLEDGE_BOOK){plugin.templateMenu().open(player);return;}
        if (event.getRawSlot()==50&&event.getCurrentItem().getType()==Material.COMPARATOR){plugin.settingsMenu().open(player);return;}
        // Creating needs an item in the main hand: its material and stack size seed the new
        // delivery, the creation is logged, and the editor opens on it.
        if (event.getRawSlot()==48&&event.getCurrentItem().getType()==Material.WRITABLE_BOOK){var held=player.getInventory().getItemInMainHand();if(held.getType().isAir()){plugin.languages().send(player,"editor-held-needed");return;}Delivery created=plugin.deliveries().create(held.getType(),held.getAmount());plugin.audit().log(player,"create "+created.id);plugin.languages().send(player,"admin-created","%id%",created.id);plugin.editorMenu().open(player,created);return;}
        if (event.getRawSlot()==49&&event.getCurrentItem().getType()==Material.VILLAGER_SPAWN_EGG){plugin.confirmations().npc(player);return;}
        // Items without lore, or without an ID line, give an empty id; otherwise the id is
        // whatever follows the 4-character prefix.
        String id = event.getCurrentItem().getItemMeta().getLore() == null ? "" : event.getCurrentItem().getItemMeta().getLore().stream()
                .filter(line -> ChatColor.stripColor(line).startsWith("ID: "))
                .map(line -> ChatColor.stripColor(line).substring(4)).findFirst().orElse("");
        plugin.deliveries().all().stream().filter(d -> d.id.equals(id)).findFirst().ifPresent(delivery -> {
            if (event.getClick() == ClickType.SHIFT_LEFT) {
                plugin.editorMenu().open(player, delivery);
                return;
            }
            // Right and shift-right toggle the delivery type; every other click type except
            // shift-left starts it. Both actions are logged with the click type.
            if (event.getClick() == ClickType.RIGHT || event.getClick() == ClickType.SHIFT_RIGHT) plugin.deliveries().toggleType(delivery);
            else plugin.deliveries().start(delivery);
            plugin.audit().log(player, "delivery-action " + delivery.id + " " + event.getClick());
        });
        // Refreshes the list after any click that did not open the editor, including clicks that
        // matched no delivery.
        if (event.getClick()!=ClickType.SHIFT_LEFT)open(player);
    }
    /**
     * Runs on the chat thread: awaitingSearch.remove both tests and clears the flag, so exactly
     * one message is captured and hidden from chat. The result is applied on the main thread,
     * where the maps and inventory are used. Either of the two reserved words clears the search,
     * any other text replaces it, and the page resets to 0.
     */
    @EventHandler
    public void search(AsyncPlayerChatEvent event){if(!awaitingSearch.remove(event.getPlayer().getUniqueId()))return;event.setCancelled(true);String value=event.getMessage().trim();Bukkit.getScheduler().runTask(plugin,()->{if(value.equalsIgnoreCase("temizle")||value.equalsIgnoreCase("clear"))searches.remove(event.getPlayer().getUniqueId());else searches.put(event.getPlayer().getUniqueId(),value);pages.put(event.getPlayer().getUniqueId(),0);open(event.getPlayer());});}
}
