// Stand-in for Bukkit's Material, made for this project; not the real API.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, APPLE, ARROW, BARRIER, BELL, BIRCH_SIGN, BOOK, BREAD, CAULDRON, CHEST, CHEST_MINECART, CLOCK, COAL, COBBLESTONE,
    COMMAND_BLOCK, COMPARATOR, COMPASS, DIAMOND, DIRT, EMERALD, EMERALD_BLOCK, EMERALD_ORE, ENCHANTING_TABLE, ENDER_CHEST,
    EXPERIENCE_BOTTLE, FEATHER, GOLDEN_HELMET, GOLD_INGOT, GRAY_DYE, GRAY_STAINED_GLASS_PANE, HOPPER, IRON_INGOT, ITEM_FRAME,
    KNOWLEDGE_BOOK, LAVA_BUCKET, LECTERN, LIME_CONCRETE, LIME_DYE, MAP, MILK_BUCKET, NAME_TAG, OAK_DOOR, OAK_LOG, OAK_SIGN,
    PAPER, PLAYER_HEAD, RED_CONCRETE, RED_DYE, REPEATER, SLIME_BALL, SPECTRAL_ARROW, STICK, STONE, STRUCTURE_VOID, SUNFLOWER,
    TNT, VILLAGER_SPAWN_EGG, WHEAT, WRITABLE_BOOK, YELLOW_CONCRETE;

    public boolean isAir() { return this == AIR; }

    public int getMaxStackSize() {
        return switch (this) {
            case GOLDEN_HELMET, LAVA_BUCKET, MILK_BUCKET, WRITABLE_BOOK, KNOWLEDGE_BOOK -> 1;
            case OAK_SIGN, BIRCH_SIGN -> 16;
            // Every constant not named above gives 64, CHEST_MINECART too, which stacks to 1 in
            // Minecraft.
            default -> 64;
        };
    }

    /** Finds a material by name: any case, an optional "minecraft:" prefix, spaces for underscores; null if unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        n = n.replaceAll("\\s+", "_").replaceAll("\\W", "");
        try { return valueOf(n); } catch (IllegalArgumentException e) { return null; }
    }
}
