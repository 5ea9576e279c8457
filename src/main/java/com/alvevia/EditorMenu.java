/*
 * Runs a per-player chest editor for one delivery and writes each change straight into the plugin
 * config. open() places every button at a fixed "action slot", then filterCategory() moves only
 * the active tab's buttons into a compact layout and records which action each shown slot stands
 * for; onClick() maps the clicked slot back to that action and dispatches it. Settings that need
 * typed values go through requestInput(), which stores a pending InputMode and closes the menu;
 * onChat() takes the next chat line and hands it to applyInput() on the main thread, which
 * validates, saves and reopens the editor. Every session map is keyed by player UUID, and open()
 * must have set the player's entry in editing before clicks or chat answers can resolve a
 * delivery.
 */
package com.alvevia;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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

public final class EditorMenu implements Listener {
    private final AlveViaPlugin plugin;
    /**
     * Id of the delivery each player is editing, set by open() and removed by the back button;
     * onClick and applyInput find the delivery by this id, so a player without an entry is
     * ignored.
     */
    private final Map<UUID, String> editing = new HashMap<>();
    /**
     * Active tab per player; a missing entry means GENERAL, and the entry outlives each reopen so
     * the same tab stays shown after every action.
     */
    private final Map<UUID, Category> categories = new HashMap<>();
    /**
     * For each player, shown slot to original action slot, replaced by filterCategory on every
     * open so clicks resolve against the current layout.
     */
    private final Map<UUID, Map<Integer,Integer>> visibleActions = new HashMap<>();
    /**
     * Pending chat prompt per player; a concurrent map because onChat removes entries from the
     * chat event thread while clicks add them on the main thread.
     */
    private final Map<UUID, InputMode> inputs = new ConcurrentHashMap<>();
    /**
     * Material chosen for a requirement; it waits here for the amount answer and is put back for
     * the contribution-points answer that follows.
     */
    private final Map<UUID, Material> requirementMaterials = new HashMap<>();
    /**
     * One-item copy of the held stack, stored as the requirement item once the amount is accepted.
     */
    private final Map<UUID, ItemStack> requirementItemTemplates = new HashMap<>();
    /**
     * Held item waiting for its drop chance to be typed.
     */
    private final Map<UUID, ItemStack> randomRewardItems = new HashMap<>();

    private enum InputMode { TIME, XP, COMMAND, DURATION, REQUIREMENT_AMOUNT, REQUIREMENT_POINTS, RANDOM_CHANCE, MONEY, DYNAMIC_FACTOR, NAME_TR, NAME_EN, DESC_TR, DESC_EN }
    /**
     * Declaration order matters: onClick turns tab slots 0 to 5 into Category.values()[slot],
     * which matches the order addCategoryButtons lays the tabs out.
     */
    private enum Category { GENERAL, SCHEDULE, REQUIREMENTS, REWARDS, TOWN, PRESENTATION }

    public EditorMenu(AlveViaPlugin plugin) { this.plugin = plugin; }

    /**
     * Builds every button at its action slot first, so each slot number doubles as the action id
     * that onClick's switch handles; filterCategory then keeps only the active tab's buttons.
     */
    public void open(Player player, Delivery delivery) {
        editing.put(player.getUniqueId(), delivery.id);
        // onClick recognises this menu by comparing the view title with this same text, so both
        // must be built from the same key and id.
        String title = plugin.languages().text(player, "editor-title", "%id%", delivery.id);
        // 54 slots form six rows of nine; slot 49 (back) and slots 0 to 5 (tabs) are the only
        // places filterCategory leaves untouched.
        Inventory inventory = Bukkit.createInventory(null, 54, title);
        addCategoryButtons(player, inventory);

        inventory.setItem(11, button(Material.CHEST, plugin.languages().text(player, "editor-requirement"), requirementLore(player, delivery)));
        inventory.setItem(15, button(Material.DIAMOND, plugin.languages().text(player, "editor-reward"), List.of()));
        inventory.setItem(14, button(Material.CHEST_MINECART, plugin.languages().text(player, "reward-manager"), List.of()));
        inventory.setItem(10, button(Material.BARRIER, plugin.languages().text(player, "editor-clear-requirements"), List.of()));
        inventory.setItem(16, button(Material.LAVA_BUCKET, plugin.languages().text(player, "editor-clear-items"), List.of()));
        inventory.setItem(17, button(Material.ENDER_CHEST, plugin.languages().text(player, "editor-random-reward"), List.of()));
        inventory.setItem(26, button(Material.CAULDRON, plugin.languages().text(player, "editor-clear-random"), List.of()));

        // Defaults to 60 minutes, the same fallback changeDuration uses, so the shown value and
        // the adjusted value agree.
        long duration = plugin.getConfig().getLong("deliveries." + delivery.id + ".duration-minutes", 60L);
        // One lore list with the formatted duration is shared by the down, up and exact-duration
        // buttons.
        List<String> durationLore = List.of(plugin.languages().text(player, "editor-duration", "%minutes%", DurationText.format(duration, plugin.languages().language(player))));
        inventory.setItem(20, button(Material.RED_DYE, plugin.languages().text(player, "editor-duration-down"), durationLore));
        inventory.setItem(24, button(Material.LIME_DYE, plugin.languages().text(player, "editor-duration-up"), durationLore));
        inventory.setItem(18, button(Material.PAPER, plugin.languages().text(player, "editor-duration-exact"), durationLore));

        // The configured "HH:mm" times are shown as the lore of the add-time button.
        inventory.setItem(31, button(Material.CLOCK, plugin.languages().text(player, "editor-add-time"), plugin.getConfig().getStringList("deliveries." + delivery.id + ".times")));
        inventory.setItem(29, button(Material.REPEATER, plugin.languages().text(player, "editor-exact-time"), List.of()));
        inventory.setItem(33, button(Material.EXPERIENCE_BOTTLE, plugin.languages().text(player, "editor-xp"), List.of()));
        inventory.setItem(38, button(Material.COMMAND_BLOCK, plugin.languages().text(player, "editor-command"), List.of()));
        inventory.setItem(37, button(Material.GOLD_INGOT, plugin.languages().text(player, "editor-money"), List.of()));
        inventory.setItem(27, button(Material.MILK_BUCKET, plugin.languages().text(player, "editor-clear-times"), List.of()));
        inventory.setItem(34, button(Material.STRUCTURE_VOID, plugin.languages().text(player, "editor-clear-commands"), List.of()));
        // Defaults to true, matching toggleEnabled, so an unset delivery shows as enabled and the
        // first click disables it.
        boolean enabled = plugin.getConfig().getBoolean("deliveries." + delivery.id + ".enabled", true);
        inventory.setItem(36, button(enabled ? Material.LIME_CONCRETE : Material.RED_CONCRETE, plugin.languages().text(player, "editor-enabled"), List.of(plugin.languages().text(player, "editor-enabled-state", "%state%", plugin.languages().text(player, enabled ? "yes" : "no")))));
        // Any type other than SHARED or PERSONAL falls through to the town key and icon.
        String typeKey = delivery.type == Delivery.Type.SHARED
                ? "type-shared"
                : delivery.type == Delivery.Type.PERSONAL ? "type-personal" : "type-town";
        Material typeIcon = delivery.type == Delivery.Type.SHARED
                ? Material.ENDER_CHEST
                : delivery.type == Delivery.Type.PERSONAL ? Material.PLAYER_HEAD : Material.BELL;
        inventory.setItem(35, button(typeIcon,
                plugin.languages().text(player, "editor-task-type"),
                List.of(plugin.languages().text(player, "editor-task-type-lore", "%type%", plugin.languages().text(player, typeKey)),
                        plugin.languages().text(player, "editor-task-type-click"))));
        inventory.setItem(40, button(Material.EMERALD_BLOCK, plugin.languages().text(player, "editor-start"), List.of()));
        inventory.setItem(30, button(Material.CLOCK, plugin.languages().text(player, "calendar-open"), List.of()));
        // The stored period is lower-cased into a language key, so WEEKLY looks up
        // "period-weekly".
        String period = plugin.getConfig().getString("deliveries." + delivery.id + ".period", "DAILY");
        inventory.setItem(32, button(Material.SUNFLOWER, plugin.languages().text(player, "editor-period"),
                List.of(plugin.languages().text(player, "editor-period-value", "%period%", plugin.languages().text(player, "period-" + period.toLowerCase(Locale.ROOT))))));
        inventory.setItem(41, button(Material.YELLOW_CONCRETE, plugin.languages().text(player, "test-start"), List.of()));
        inventory.setItem(42, button(Material.MAP, plugin.languages().text(player, "clone-delivery"), List.of()));
        inventory.setItem(43, button(Material.KNOWLEDGE_BOOK, plugin.languages().text(player, "save-template"), List.of()));
        // Defaults to true, the same default onClick passes to toggle for slot 9.
        boolean contracts = plugin.getConfig().getBoolean("deliveries." + delivery.id + ".contracts-enabled", true);
        inventory.setItem(9, button(
                contracts ? Material.LIME_DYE : Material.GRAY_DYE,
                plugin.languages().text(player, "editor-contracts"),
                List.of()));
        // Defaults to false, the same default onClick passes to toggle for slot 12.
        boolean dynamic = plugin.getConfig().getBoolean("deliveries." + delivery.id + ".dynamic.enabled", false);
        inventory.setItem(12, button(
                dynamic ? Material.LIME_DYE : Material.GRAY_DYE,
                plugin.languages().text(player, "editor-dynamic"),
                List.of()));
        inventory.setItem(13, button(Material.SLIME_BALL, plugin.languages().text(player, "editor-dynamic-factor"), List.of()));
        inventory.setItem(19, button(Material.OAK_SIGN, plugin.languages().text(player, "editor-name-tr"), List.of()));
        inventory.setItem(21, button(Material.BIRCH_SIGN, plugin.languages().text(player, "editor-name-en"), List.of()));
        inventory.setItem(22, button(Material.WRITABLE_BOOK, plugin.languages().text(player, "editor-description-tr"), List.of()));
        inventory.setItem(23, button(Material.BOOK, plugin.languages().text(player, "editor-description-en"), List.of()));
        inventory.setItem(25, button(Material.ITEM_FRAME, plugin.languages().text(player, "editor-icon"), List.of()));
        inventory.setItem(49, button(Material.ARROW, plugin.languages().text(player, "editor-back"), List.of()));
        inventory.setItem(44, button(Material.TNT, plugin.languages().text(player, "editor-delete"), List.of(plugin.languages().text(player, "editor-delete-lore"))));
        // Must run after every button is placed, since it reads the buttons by action slot and
        // then wipes slots 6 to 48.
        filterCategory(player, inventory);
        GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    private void addCategoryButtons(Player player, Inventory inventory) {
        // Players who never picked a tab see GENERAL.
        Category active = categories.getOrDefault(player.getUniqueId(), Category.GENERAL);
        inventory.setItem(0, categoryButton(Material.COMPASS, plugin.languages().text(player, "category-general"), active == Category.GENERAL));
        inventory.setItem(1, categoryButton(Material.CLOCK, plugin.languages().text(player, "category-schedule"), active == Category.SCHEDULE));
        inventory.setItem(2, categoryButton(Material.CHEST, plugin.languages().text(player, "category-requirements"), active == Category.REQUIREMENTS));
        inventory.setItem(3, categoryButton(Material.EMERALD, plugin.languages().text(player, "category-rewards"), active == Category.REWARDS));
        inventory.setItem(4, categoryButton(Material.BELL, plugin.languages().text(player, "category-town"), active == Category.TOWN));
        inventory.setItem(5, categoryButton(Material.NAME_TAG, plugin.languages().text(player, "category-presentation"), active == Category.PRESENTATION));
    }

    private ItemStack categoryButton(Material material, String name, boolean active) {
        // The active tab is prefixed "» " in green (§a); the others are gray (§7).
        ItemStack item = button(material, (active ? "§a» " : "§7") + name, List.of());
        if (active) GuiStyle.glow(item);
        return item;
    }

    // Moves the active category's buttons into a compact layout and remembers which action each shown slot stands for.
    private void filterCategory(Player player, Inventory inventory) {
        Category category = categories.getOrDefault(player.getUniqueId(), Category.GENERAL);
        // Order within each array is display order; slots 12 and 13 belong to both REQUIREMENTS
        // and TOWN, so the dynamic toggle and factor appear on both tabs.
        int[] actions = switch (category) {
            case GENERAL -> new int[]{35, 36, 18, 20, 24, 40, 41, 42, 43, 44};
            case SCHEDULE -> new int[]{32, 30, 29, 31, 27};
            case REQUIREMENTS -> new int[]{11, 10, 12, 13};
            case REWARDS -> new int[]{15, 14, 17, 33, 37, 38, 16, 26, 34};
            case TOWN -> new int[]{9, 12, 13};
            case PRESENTATION -> new int[]{19, 21, 22, 23, 25};
        };
        // Picked by button count; the tabs hold 10, 5, 4, 9, 3 and 5 actions, so GENERAL uses the
        // ten-slot default, and adding an action to a tab needs a positions array at least that
        // long.
        int[] positions = switch (actions.length) {
            case 3 -> new int[]{20, 22, 24};
            case 4 -> new int[]{19, 21, 23, 25};
            case 5 -> new int[]{19, 20, 22, 24, 25};
            case 9 -> new int[]{19, 20, 21, 22, 23, 24, 29, 31, 33};
            default -> new int[]{19, 20, 21, 22, 23, 24, 25, 29, 31, 33};
        };
        Map<Integer, ItemStack> items = new LinkedHashMap<>();
        // Buttons are cloned before the wipe below removes the originals; the LinkedHashMap keeps
        // action order, and empty action slots are skipped so the rest still pack together.
        for (int action : actions) if (inventory.getItem(action) != null) items.put(action, inventory.getItem(action).clone());
        // Clears slots 6 to 48, keeping the tabs at 0 to 5, the back button at 49 and the
        // bottom-right slots 50 to 53.
        for (int slot = 6; slot < 49; slot++) inventory.setItem(slot, null);
        Map<Integer,Integer> mapping = new HashMap<>();
        int index = 0;
        for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
            // Example: REQUIREMENTS lists 11, 10, 12, 13 and gets positions 19, 21, 23, 25, so a
            // click on slot 19 maps back to action 11 and opens the requirement menu.
            int position = positions[index++];
            inventory.setItem(position, entry.getValue());
            mapping.put(position, entry.getKey());
        }
        // Replaces the previous layout's mapping so stale positions cannot fire old actions.
        visibleActions.put(player.getUniqueId(), mapping);
    }

    private ItemStack button(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        // The lore is copied into a new list before it is set on the item meta.
        ItemMeta meta = item.getItemMeta(); meta.setDisplayName(name); meta.setLore(new ArrayList<>(lore)); item.setItemMeta(meta);
        return item;
    }

    private List<String> requirementLore(Player player, Delivery delivery) {
        List<String> lore = new ArrayList<>();
        // One lore line per required material: its name, the amount, and its contribution points
        // from config, 1 when unset.
        delivery.requirements.forEach((material, amount) ->
                lore.add("§f" + GuiStyle.pretty(material)
                        + " §7x" + amount
                        + " §6(" + plugin.getConfig().getInt("deliveries." + delivery.id + ".contribution-points."
                        + material.name(), 1) + " " + plugin.languages().text(
                                player, "contribution-points-short") + ")"));
        // The hint line always comes last, after the material lines.
        lore.add(plugin.languages().text(player, "editor-requirement-add-more"));
        return lore;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Clicks from players without an open edit session are left alone.
        String id = editing.get(player.getUniqueId()); if (id == null) return;
        // Only the editor view is handled; other inventories the same player opens keep working
        // normally.
        if (!event.getView().getTitle().equals(plugin.languages().text(player, "editor-title", "%id%", id))) return;
        // Cancelled before anything else, so buttons cannot be taken out even when the click does
        // nothing.
        event.setCancelled(true);
        // The delivery is looked up fresh by id; if it has been deleted since the menu opened, the
        // click is swallowed and nothing runs.
        Delivery delivery = plugin.deliveries().all().stream().filter(value -> value.id.equals(id)).findFirst().orElse(null);
        if (delivery == null) return;
        // Tab clicks store the new category by index and rebuild the whole menu with the new
        // layout.
        if (event.getRawSlot() >= 0 && event.getRawSlot() <= 5) {
            categories.put(player.getUniqueId(), Category.values()[event.getRawSlot()]);
            open(player, delivery);
            return;
        }
        // Unmapped slots do nothing, except the back button at 49, which filterCategory never moves:
        // it falls back to its raw number to reach its case.
        int actionSlot = visibleActions.getOrDefault(player.getUniqueId(), Map.of())
                .getOrDefault(event.getRawSlot(), event.getRawSlot() == 49 ? 49 : -1);
        // Logs the resolved action slot, not the raw slot, so the audit entry names the action
        // whatever the layout.
        plugin.audit().log(player, "editor " + id + " slot=" + actionSlot);

        // Cases that return have opened another screen or closed the inventory for a chat prompt;
        // the rest fall through to the reopen at the end so the updated state shows.
        switch (actionSlot) {
            case 11 -> { plugin.requirementMenu().open(player, delivery); return; }
            case 10 -> { plugin.confirmations().open(player, ConfirmationMenu.Action.CLEAR_REQUIREMENTS, delivery); return; }
            // Appends the held item as a reward, then the menu reopens.
            case 15 -> saveReward(player, delivery);
            case 14 -> { plugin.rewardMenu().open(player, delivery); return; }
            case 16 -> { plugin.confirmations().open(player, ConfirmationMenu.Action.CLEAR_ITEMS, delivery); return; }
            case 17 -> { saveRandomReward(player); return; }
            case 26 -> { plugin.confirmations().open(player, ConfirmationMenu.Action.CLEAR_RANDOM, delivery); return; }
            case 9 -> { toggle(delivery, "contracts-enabled", true); }
            // Flips the dynamic flag (default off) and empties the delivery's scaledRequirements
            // so none built under the old setting remain.
            case 12 -> { toggle(delivery, "dynamic.enabled", false); delivery.scaledRequirements.clear(); }
            case 13 -> { requestInput(player, InputMode.DYNAMIC_FACTOR, "input-dynamic-factor"); return; }
            // Steps by five minutes; changeDuration keeps the result at five or more.
            case 20 -> changeDuration(delivery, -5);
            case 24 -> changeDuration(delivery, 5);
            case 18 -> { requestInput(player, InputMode.DURATION, "input-duration"); return; }
            case 29 -> { requestInput(player, InputMode.TIME, "input-time"); return; }
            case 31 -> addCurrentTime(player, delivery);
            case 30 -> { plugin.calendarMenu().open(player, delivery); return; }
            case 33 -> { requestInput(player, InputMode.XP, "input-xp"); return; }
            case 38 -> { requestInput(player, InputMode.COMMAND, "input-command"); return; }
            case 37 -> { requestInput(player, InputMode.MONEY, "input-money"); return; }
            case 27 -> { plugin.confirmations().open(player, ConfirmationMenu.Action.CLEAR_TIMES, delivery); return; }
            case 34 -> { plugin.confirmations().open(player, ConfirmationMenu.Action.CLEAR_COMMANDS, delivery); return; }
            case 36 -> toggleEnabled(delivery);
            case 35 -> plugin.deliveries().toggleType(delivery);
            case 32 -> { plugin.periodPresetMenu().open(player, delivery); return; }
            case 40 -> plugin.deliveries().start(delivery);
            case 41 -> { plugin.deliveries().startTest(delivery); plugin.languages().send(player, "test-started"); }
            case 42 -> {
                // The copy becomes the edited delivery: open() stores its id in editing, so later
                // clicks apply to the clone.
                Delivery clone = plugin.deliveries().cloneDelivery(delivery);
                plugin.languages().send(player, "delivery-cloned", "%id%", clone.id);
                open(player, clone); return;
            }
            case 43 -> { plugin.templateMenu().save(delivery); plugin.languages().send(player, "template-saved"); }
            case 19 -> { requestInput(player, InputMode.NAME_TR, "input-text"); return; }
            case 21 -> { requestInput(player, InputMode.NAME_EN, "input-text"); return; }
            case 22 -> { requestInput(player, InputMode.DESC_TR, "input-text"); return; }
            case 23 -> { requestInput(player, InputMode.DESC_EN, "input-text"); return; }
            case 25 -> saveIcon(player, delivery);
            case 44 -> { plugin.confirmations().open(player, ConfirmationMenu.Action.DELETE, delivery); return; }
            // Ends the edit session before switching to the admin menu, so later clicks and chat
            // answers find no delivery id.
            case 49 -> { editing.remove(player.getUniqueId()); plugin.adminMenu().open(player); return; }
            default -> { return; }
        }
        // Rebuilds the menu so toggles, durations and types just changed are shown.
        open(player, delivery);
    }

    /**
     * Stores DAILY, WEEKLY, MONTHLY or CUSTOM, as picked in the period menu.
     */
    public void setPeriod(Delivery delivery, String next) {
        // Each preset fixes the duration: DAILY 1440 minutes (24 × 60), WEEKLY 10_080 (7 × 1440),
        // and any other non-CUSTOM value 43_200 (30 × 1440); CUSTOM keeps the current duration.
        String path = "deliveries." + delivery.id + ".";
        plugin.getConfig().set(path + "period", next);
        if (!next.equals("CUSTOM")) {
            plugin.getConfig().set(path + "duration-minutes", next.equals("DAILY")
                    ? 1440 : next.equals("WEEKLY") ? 10_080 : 43_200);
        }
        plugin.saveConfig();
    }

    public void saveRequirement(Player player, Delivery delivery) {
        ItemStack held = player.getInventory().getItemInMainHand();
        // An empty hand ends the flow with a message and stores nothing.
        if (held.getType().isAir()) { plugin.languages().send(player, "editor-held-needed"); return; }
        requirementMaterials.put(player.getUniqueId(), held.getType());
        // The template is cut to one item so it stands for a single unit whatever stack size was
        // held.
        ItemStack requirementTemplate = held.clone(); requirementTemplate.setAmount(1);
        requirementItemTemplates.put(player.getUniqueId(), requirementTemplate);
        // Starts the chain: the amount answer is handled in applyInput, which then asks for
        // contribution points.
        requestInput(player, InputMode.REQUIREMENT_AMOUNT, "input-requirement-amount", "%material%", held.getType().name());
    }

    private void saveReward(Player player, Delivery delivery) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) { plugin.languages().send(player, "editor-held-needed"); return; }
        String path = "deliveries." + delivery.id + ".rewards.items";
        // The config list is copied, the held stack cloned and appended, and the whole list
        // written back; existing rewards are kept.
        List<Object> rewards = new ArrayList<>(plugin.getConfig().getList(path, new ArrayList<>())); rewards.add(held.clone());
        plugin.getConfig().set(path, rewards); plugin.saveConfig();
        plugin.languages().send(player, "editor-reward-saved");
    }

    private void changeDuration(Delivery delivery, int difference) {
        String path = "deliveries." + delivery.id + ".duration-minutes";
        long current = plugin.getConfig().getLong(path, 60L);
        // Clamped at five minutes: 8 minus 5 gives 3, which is stored as 5.
        plugin.getConfig().set(path, Math.max(5L, current + difference));
        plugin.saveConfig();
    }

    private void addCurrentTime(Player player, Delivery delivery) {
        String path = "deliveries." + delivery.id + ".times";
        List<String> times = new ArrayList<>(plugin.getConfig().getStringList(path));
        ZoneId zone;
        // Reads the configured zone; ZoneId.of throws on a malformed or unknown id, and the catch
        // falls back to Europe/Istanbul.
        try {
            zone = ZoneId.of(plugin.getConfig().getString("timezone", "Europe/Istanbul"));
        } catch (Exception ignored) {
            zone = ZoneId.of("Europe/Istanbul");
        }
        String time = LocalTime.now(zone)
                .format(DateTimeFormatter.ofPattern("HH:mm"));
        // The current minute is added only once, so clicking twice in the same minute stores one
        // entry.
        if (!times.contains(time)) times.add(time);
        plugin.getConfig().set(path, times);
        plugin.saveConfig();
        plugin.languages().send(player, "editor-time-saved", "%time%", time);
    }

    private void requestInput(Player player, InputMode mode, String message, String... replacements) {
        // Replaces any prompt already pending and closes the inventory so the player can type the
        // answer in chat.
        inputs.put(player.getUniqueId(), mode); player.closeInventory();
        plugin.languages().send(player, message, replacements);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Removing the mode means only the next message is consumed; players with nothing pending
        // chat normally.
        InputMode mode = inputs.remove(event.getPlayer().getUniqueId()); if (mode == null) return;
        event.setCancelled(true); String value = event.getMessage().trim();
        // The event may fire off the main thread, so the config and menu work is scheduled onto
        // the server's main thread.
        Bukkit.getScheduler().runTask(plugin, () -> applyInput(event.getPlayer(), mode, value));
    }

    private void applyInput(Player player, InputMode mode, String value) {
        // A missing edit session gives a null id, which matches no delivery, so the answer is
        // dropped without a message.
        String id = editing.get(player.getUniqueId());
        Delivery delivery = plugin.deliveries().all().stream().filter(candidate -> candidate.id.equals(id)).findFirst().orElse(null);
        if (delivery == null) return;
        // Either cancel word, in any case, drops the pending requirement material and reopens the
        // editor without saving.
        if (value.equalsIgnoreCase("iptal") || value.equalsIgnoreCase("cancel")) {
            requirementMaterials.remove(player.getUniqueId());
            plugin.languages().send(player, "input-cancelled");
            open(player, delivery); return;
        }
        // Every case parses and checks before it writes, so an unparsable number or a thrown
        // IllegalArgumentException reaches the catch with nothing changed and the player is told
        // the input was invalid.
        try {
            switch (mode) {
                case TIME -> {
                    // Parsing only validates strict two-digit HH:mm; "09:30" is stored as typed,
                    // while "9:30" fails and reaches the catch.
                    LocalTime.parse(value, DateTimeFormatter.ofPattern("HH:mm"));
                    String path = "deliveries." + id + ".times";
                    List<String> times = new ArrayList<>(plugin.getConfig().getStringList(path));
                    if (!times.contains(value)) times.add(value);
                    plugin.getConfig().set(path, times);
                }
                // Negative amounts are stored as 0.
                case XP -> plugin.getConfig().set("deliveries." + id + ".rewards.experience", Math.max(0, Integer.parseInt(value)));
                case COMMAND -> {
                    String path = "deliveries." + id + ".rewards.commands";
                    List<String> commands = new ArrayList<>(plugin.getConfig().getStringList(path));
                    // A leading slash is stripped, so "/say hi" is stored as "say hi".
                    commands.add(value.startsWith("/") ? value.substring(1) : value);
                    plugin.getConfig().set(path, commands);
                }
                // The parsed minutes are clamped to at least five, like the plus and minus
                // buttons.
                case DURATION -> plugin.getConfig().set("deliveries." + id + ".duration-minutes", Math.max(5L, DurationText.parseMinutes(value)));
                case REQUIREMENT_AMOUNT -> {
                    // The material is taken out here and put back below once the amount is
                    // accepted, because the points step needs it next.
                    Material material = requirementMaterials.remove(player.getUniqueId());
                    int amount = Integer.parseInt(value);
                    // A missing material or an amount of zero or less aborts the chain through the
                    // catch.
                    if (material == null || amount <= 0) throw new IllegalArgumentException();
                    delivery.requirements.put(material, amount);
                    // Progress entries are seeded with 0 only when absent, so changing an amount
                    // keeps progress already made.
                    delivery.sharedProgress.putIfAbsent(material, 0);
                    delivery.personalProgress.values().forEach(progress -> progress.putIfAbsent(material, 0));
                    plugin.getConfig().set("deliveries." + id + ".requirements." + material.name(), amount);
                    ItemStack template = requirementItemTemplates.remove(player.getUniqueId());
                    if (template == null) template = new ItemStack(material);
                    delivery.requirementItems.put(material, template);
                    plugin.getConfig().set("deliveries." + id + ".requirement-items." + material.name(), template);
                    // Writes back the existing point value, or 1 when unset, so the material has
                    // points in config even if the next prompt is cancelled.
                    plugin.getConfig().set("deliveries." + id + ".contribution-points." + material.name(),
                            plugin.getConfig().getInt("deliveries." + id + ".contribution-points."
                                    + material.name(), 1));
                    requirementMaterials.put(player.getUniqueId(), material);
                    plugin.languages().send(player, "editor-requirement-saved",
                            "%amount%", Integer.toString(amount),
                            "%material%", material.name());
                }
                case REQUIREMENT_POINTS -> {
                    Material material = requirementMaterials.remove(player.getUniqueId());
                    int points = Integer.parseInt(value);
                    if (material == null || points < 0) throw new IllegalArgumentException();
                    plugin.getConfig().set("deliveries." + id + ".contribution-points." + material.name(), points);
                }
                case RANDOM_CHANCE -> {
                    // A decimal comma is accepted, so "12,5" becomes 12.5; values outside 0 to 100
                    // inclusive, or no pending item, are rejected.
                    double chance = Double.parseDouble(value.replace(',', '.'));
                    ItemStack item = randomRewardItems.remove(player.getUniqueId());
                    if (item == null || chance < 0D || chance > 100D) throw new IllegalArgumentException();
                    String path = "deliveries." + id + ".rewards.random-items";
                    List<Map<?, ?>> current = new ArrayList<>(plugin.getConfig().getMapList(path));
                    Map<String,Object> entry = new LinkedHashMap<>();
                    // Each random reward is appended as a map holding its chance and the item.
                    entry.put("chance", chance); entry.put("item", item); current.add(entry);
                    plugin.getConfig().set(path, current);
                }
                // Comma decimals are accepted and negative amounts stored as 0.
                case MONEY -> plugin.getConfig().set("deliveries." + id + ".rewards.money", Math.max(0D, Double.parseDouble(value.replace(',', '.'))));
                case DYNAMIC_FACTOR -> {
                    plugin.getConfig().set("deliveries." + id + ".dynamic.per-member-factor",
                            Math.max(0D, Double.parseDouble(value.replace(',', '.'))));
                    // The per-member factor is clamped at zero, and scaledRequirements is emptied
                    // just as when the dynamic flag is toggled.
                    delivery.scaledRequirements.clear();
                }
                case NAME_TR -> plugin.getConfig().set("deliveries." + id + ".name.tr", value);
                case NAME_EN -> plugin.getConfig().set("deliveries." + id + ".name.en", value);
                case DESC_TR -> plugin.getConfig().set("deliveries." + id + ".description.tr", value);
                case DESC_EN -> plugin.getConfig().set("deliveries." + id + ".description.en", value);
            }
            // One save covers whichever case ran; it only happens when no exception was thrown.
            plugin.saveConfig(); plugin.languages().send(player, "input-saved");
            // A saved amount chains straight into the points prompt instead of reopening, and
            // requestInput closes the inventory for that prompt.
            if (mode == InputMode.REQUIREMENT_AMOUNT) {
                requestInput(player, InputMode.REQUIREMENT_POINTS, "input-requirement-points");
                return;
            }
        } catch (Exception ignored) { plugin.languages().send(player, "input-invalid"); }
        // Reached after every case except the amount step, including after an invalid answer, so
        // the player lands back in the editor.
        open(player, delivery);
    }

    public void clear(Player player, Delivery delivery, String child) {
        // "requirements" is reset to an empty map; any other child path is reset to an empty list.
        plugin.getConfig().set("deliveries." + delivery.id + "." + child, child.equals("requirements") ? new LinkedHashMap<>() : new ArrayList<>());
        if (child.equals("requirements")) {
            // Clearing requirements also drops the custom requirement items, the contribution points
            // and all in-memory progress.
            plugin.getConfig().set("deliveries." + delivery.id + ".requirement-items", new LinkedHashMap<>());
            // Setting null removes the contribution-points section from the config entirely.
            plugin.getConfig().set("deliveries." + delivery.id + ".contribution-points", null);
            delivery.requirements.clear(); delivery.requirementItems.clear();
            delivery.sharedProgress.clear();
            // Personal progress is cleared for every player at once, not just the requirement
            // entries.
            delivery.personalProgress.clear();
        }
        // Saved and confirmed for every child, not only for requirements.
        plugin.saveConfig(); plugin.languages().send(player, "editor-cleared");
    }

    private void toggleEnabled(Delivery delivery) {
        String path = "deliveries." + delivery.id + ".enabled";
        // Flips the stored flag, reading unset as true, so the first toggle of a new delivery
        // disables it.
        boolean enabled = !plugin.getConfig().getBoolean(path, true);
        plugin.getConfig().set(path, enabled);
        // Disabling also stops an active run; re-enabling does not start one.
        if (!enabled) delivery.active = false;
        plugin.saveConfig();
        // The delivery data is saved as well as the config, since the active flag on the delivery
        // may have changed.
        plugin.dataStore().save(plugin.deliveries().all());
    }

    private void toggle(Delivery delivery, String child, boolean defaultValue) {
        String path = "deliveries." + delivery.id + "." + child;
        // Flips any boolean under the delivery, reading an unset value as the given default.
        plugin.getConfig().set(path, !plugin.getConfig().getBoolean(path, defaultValue));
        plugin.saveConfig();
    }

    private void saveRandomReward(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) { plugin.languages().send(player, "editor-held-needed"); return; }
        // The clone waits in randomRewardItems until the chance answer arrives in applyInput.
        randomRewardItems.put(player.getUniqueId(), held.clone());
        requestInput(player, InputMode.RANDOM_CHANCE, "input-random-chance");
    }

    private void saveIcon(Player player, Delivery delivery) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) { plugin.languages().send(player, "editor-held-needed"); return; }
        // The icon is stored as a single item whatever stack size was held.
        ItemStack icon = held.clone(); icon.setAmount(1);
        plugin.getConfig().set("deliveries." + delivery.id + ".icon", icon);
        plugin.saveConfig();
        plugin.languages().send(player, "input-saved");
    }
}
