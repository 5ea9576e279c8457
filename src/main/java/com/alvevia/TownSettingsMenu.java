/*
 * Shows a 27-slot chest menu of town reward settings taken from the plugin config, and lets a
 * player change them. Clicking a numeric setting stores a pending input under the player's UUID
 * and closes the menu. The player's next chat message is caught, passed to the main thread, parsed
 * and saved, and then the menu reopens. Clicks are matched to the menu by its localized title, so
 * open and click must use the same language key.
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

public final class TownSettingsMenu implements Listener {
    private enum Input { BANK, LEVEL_XP, XP_LEVEL, COMPETITION }
    private final AlveViaPlugin plugin;
    /**
     * Written from click handling and read from chat events, which can arrive off the main thread.
     * An entry is removed by the player's first chat message, so one message answers one prompt.
     */
    private final Map<UUID, Input> inputs = new ConcurrentHashMap<>();
    public TownSettingsMenu(AlveViaPlugin plugin){ this.plugin=plugin; }
    public void open(Player player){
        Inventory inv=Bukkit.createInventory(null,27,plugin.languages().text(player,"town-settings-title"));
        inv.setItem(10, item(Material.GOLD_INGOT,plugin.languages().text(player,"town-bank-reward"),plugin.getConfig().getDouble("towny.bank-reward")));
        inv.setItem(11, item(Material.EXPERIENCE_BOTTLE,plugin.languages().text(player,"town-level-xp"),plugin.getConfig().getInt("towny.level-xp-per-completion")));
        inv.setItem(12, item(Material.ENCHANTING_TABLE,plugin.languages().text(player,"town-xp-per-level"),plugin.getConfig().getInt("towny.xp-per-level")));
        inv.setItem(13, item(Material.DIAMOND,plugin.languages().text(player,"town-competition-bonus"),plugin.getConfig().getDouble("towny.competition-bonus")));
        // When the key is missing it defaults to true, the same default the toggle in click uses.
        boolean mayor=plugin.getConfig().getBoolean("towny.mayor-only-contracts",true);
        inv.setItem(15, item(mayor?Material.LIME_DYE:Material.GRAY_DYE,plugin.languages().text(player,"town-mayor-only"),mayor?plugin.languages().text(player,"yes"):plugin.languages().text(player,"no")));
        inv.setItem(22, item(Material.ARROW,plugin.languages().text(player,"editor-back"),""));
        GuiStyle.decorate(inv); player.openInventory(inv);
    }
    private ItemStack item(Material m,String n,Object v){ ItemStack i=new ItemStack(m); ItemMeta meta=i.getItemMeta(); meta.setDisplayName(n); meta.setLore(List.of("§f"+v)); i.setItemMeta(meta); return i; }
    @EventHandler public void click(InventoryClickEvent e){
        // Once the title matches, every click is cancelled, including clicks in the player's own
        // inventory slots.
        if(!(e.getWhoClicked() instanceof Player player)||!e.getView().getTitle().equals(plugin.languages().text(player,"town-settings-title"))) return; e.setCancelled(true);
        Input input=switch(e.getRawSlot()){ case 10->Input.BANK; case 11->Input.LEVEL_XP; case 12->Input.XP_LEVEL; case 13->Input.COMPETITION; default->null; };
        if(e.getRawSlot()==15){ plugin.getConfig().set("towny.mayor-only-contracts",!plugin.getConfig().getBoolean("towny.mayor-only-contracts",true)); plugin.saveConfig(); open(player); return; }
        if(e.getRawSlot()==22){ plugin.featureMenu().open(player); return; }
        if(input!=null){ inputs.put(player.getUniqueId(),input); player.closeInventory(); plugin.languages().send(player,"input-number"); }
    }
    /**
     * runTask moves the config write and the menu reopen onto the main server thread.
     */
    @EventHandler public void chat(AsyncPlayerChatEvent e){ Input input=inputs.remove(e.getPlayer().getUniqueId()); if(input==null) return; e.setCancelled(true); Bukkit.getScheduler().runTask(plugin,()->apply(e.getPlayer(),input,e.getMessage())); }
    private void apply(Player p,Input i,String raw){
        try{ if(raw.equalsIgnoreCase("iptal")||raw.equalsIgnoreCase("cancel")){ open(p); return; }
        // A comma is read as a decimal point, so "2,5" saves 2.5. Negative values are clamped to
        // 0, so "-3" saves 0.
        double value=Math.max(0,Double.parseDouble(raw.replace(',','.'))); String path=switch(i){ case BANK->"towny.bank-reward"; case LEVEL_XP->"towny.level-xp-per-completion"; case XP_LEVEL->"towny.xp-per-level"; case COMPETITION->"towny.competition-bonus"; };
        // If parsing fails, the player gets the invalid-input message. A cancel reply skips this
        // reopen because it has already returned.
        plugin.getConfig().set(path,value); plugin.saveConfig(); plugin.languages().send(p,"input-saved"); }catch(Exception ignored){ plugin.languages().send(p,"input-invalid"); } open(p);
    }
}
