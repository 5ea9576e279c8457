package com.alvevia;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Shared look of the chest menus. */
public final class GuiStyle {
    private GuiStyle() {}
    /**
     * Fills every empty slot with a nameless grey pane, so the menu's buttons stand out.
     */
    public static void decorate(Inventory inventory) { ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE); ItemMeta meta = filler.getItemMeta(); meta.setDisplayName(" "); filler.setItemMeta(meta); for (int slot = 0; slot < inventory.getSize(); slot++) if (inventory.getItem(slot) == null) inventory.setItem(slot, filler.clone()); }
    /** OAK_LOG becomes "Oak Log". */
    public static String pretty(Material material) { return Arrays.stream(material.name().toLowerCase(Locale.ROOT).split("_")).map(word -> word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" ")); }
    public static void glow(ItemStack item) { ItemMeta meta = item.getItemMeta(); meta.setEnchantmentGlintOverride(true); item.setItemMeta(meta); }
}
