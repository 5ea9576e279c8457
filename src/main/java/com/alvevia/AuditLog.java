/*
 * Keeps a newest-first log of admin actions in logs/audit.yml and shows the latest entries in a
 * 54-slot chest. Entries are stored as a YAML string list of "instant|player|action". log rewrites
 * the whole file on every call, while open only reads the in-memory copy.
 */
package com.alvevia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class AuditLog implements Listener {
    private final AlveViaPlugin plugin;
    private final File file;
    private final YamlConfiguration data;

    public AuditLog(AlveViaPlugin plugin) {
        this.plugin = plugin;
        File folder = new File(plugin.getDataFolder(), "logs");
        if (!folder.exists()) folder.mkdirs();
        file = new File(folder, "audit.yml");
        // A log left at the plugin folder root is moved into logs/ only when the new file does not
        // yet exist. If the move fails, a warning is logged and loading still proceeds from the
        // new path.
        File legacy = new File(plugin.getDataFolder(), "audit.yml");
        if (!file.exists() && legacy.exists()) try { Files.move(legacy.toPath(), file.toPath()); } catch (IOException exception) { plugin.getLogger().warning("Eski audit dosyasi tasinamadi: " + exception.getMessage()); }
        data = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Synchronized so concurrent calls cannot interleave the read-modify-save of the shared YAML
     * data.
     */
    public synchronized void log(Player player, String action) {
        List<String> entries = new ArrayList<>(data.getStringList("entries"));
        entries.add(0, Instant.now() + "|" + player.getName() + "|" + action);
        // Keeps the 500 newest entries; because the newest sits at index 0, the oldest are the
        // ones cut.
        if (entries.size() > 500) entries = new ArrayList<>(entries.subList(0, 500));
        data.set("entries", entries);
        try {data.save(file);} catch (IOException exception) {plugin.getLogger().warning(exception.getMessage());}
    }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 54, plugin.languages().text(player, "audit-title"));
        int slot = 0;
        for (String raw : data.getStringList("entries")) {
            // Only the 45 newest entries fit above the navigation row.
            if (slot >= 45) break;
            // A limit of 3 keeps any '|' inside the action text in the third part; entries with
            // fewer parts are skipped.
            String[] parts = raw.split("\\|", 3);
            // The ISO instant is shown in the configured timezone; an invalid zone or an
            // unparsable timestamp falls back to the raw text.
            if (parts.length != 3) continue; String date; try{date=DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.of(plugin.getConfig().getString("timezone","Europe/Istanbul"))).format(Instant.parse(parts[0]));}catch(Exception ignored){date=parts[0];}
            ItemStack item = new ItemStack(Material.WRITABLE_BOOK);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("§6" + parts[1]); meta.setLore(List.of("§f"+parts[2],"§7"+date));
            item.setItemMeta(meta); inventory.setItem(slot++, item);
        }
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(plugin.languages().text(player, "dashboard-back"));
        back.setItemMeta(backMeta);
        inventory.setItem(49, back); GuiStyle.decorate(inventory);
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !event.getView().getTitle().equals(plugin.languages().text(player, "audit-title"))) return;
        event.setCancelled(true);
        if (event.getRawSlot() == 49) plugin.dashboard().open(player);
    }
}
