// Stand-in for Bukkit's ItemStack, made for this project; not the real API.
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** A type, an amount and optional meta; the meta is copied on the way in and out. */
public class ItemStack {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = Objects.requireNonNull(type); this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta, to change and set back; null for AIR. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta == null ? new ItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }
    public boolean hasItemMeta() { return meta() != null; }

    public boolean isSimilar(ItemStack other) { return other != null && other.type == type && Objects.equals(meta(), other.meta()); }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta()); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? " \"" + meta.getDisplayName() + "\"" : "") + "}"; }

    private ItemMeta meta() { return meta == null || meta.isEmpty() ? null : meta; }

    /**
     * Adds the "==" tag itself, always writes the amount, and keeps name, lore, glint and data at
     * the top level; Bukkit's serialize adds no tag, leaves out an amount of 1 and nests the meta
     * under "meta".
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>(Map.of("==", "ItemStack"));
        map.put("type", type.name());
        map.put("amount", amount);
        ItemMeta m = meta();
        if (m == null) return map;
        if (m.hasDisplayName()) map.put("name", m.getDisplayName());
        if (m.hasLore()) map.put("lore", m.getLore());
        if (m.hasEnchantmentGlintOverride()) map.put("glint", m.getEnchantmentGlintOverride());
        if (!m.getPersistentDataContainer().isEmpty()) map.put("data", m.getPersistentDataContainer().serialize());
        return map;
    }

    public static ItemStack deserialize(Map<String, ?> map) {
        Material type = Material.matchMaterial(String.valueOf(map.get("type")));
        if (type == null) throw new IllegalArgumentException("Unknown material " + map.get("type"));
        ItemStack item = new ItemStack(type, map.get("amount") instanceof Number n ? n.intValue() : 1);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        if (map.get("name") != null) meta.setDisplayName(map.get("name").toString());
        if (map.get("lore") instanceof List<?> lore) meta.setLore(lore.stream().map(String::valueOf).toList());
        if (map.get("glint") instanceof Boolean glint) meta.setEnchantmentGlintOverride(glint);
        if (map.get("data") instanceof Map<?, ?> data) PersistentDataContainer.deserializeInto(data, meta.getPersistentDataContainer());
        item.setItemMeta(meta);
        return item;
    }
}
