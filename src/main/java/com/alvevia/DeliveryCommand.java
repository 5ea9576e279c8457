/*
 * Routes the player command to menus according to the player's language. Players whose language is
 * "tr" must use the Turkish label and subcommand words, and all others the English ones. The admin
 * subcommand needs permission and opens the dashboard, the town subcommand opens the town menu,
 * and anything else opens the main menu. Tab completion offers the same language-specific words.
 */
package com.alvevia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class DeliveryCommand implements CommandExecutor, TabCompleter {
    private final AlveViaPlugin plugin;
    public DeliveryCommand(AlveViaPlugin plugin) { this.plugin = plugin; }
    @Override public boolean onCommand(@NotNull CommandSender sender,@NotNull Command command,@NotNull String label,@NotNull String[] args) {
        // Non-players are ignored, but true is still returned so no usage message is shown.
        if (!(sender instanceof Player player)) return true;
        boolean tr = plugin.languages().language(player).equals("tr");
        // Only the other language's label is rejected. Any other alias passes through.
        if ((tr && label.equalsIgnoreCase("delivery")) || (!tr && label.equalsIgnoreCase("teslimat"))) { plugin.languages().send(player, "wrong-language-command"); return true; }
        // && binds tighter than ||, so each language is tested only with its own word.
        if (args.length > 0 && (tr && args[0].equalsIgnoreCase("yonetim") || !tr && args[0].equalsIgnoreCase("admin"))) {
            if (!player.hasPermission("alvevia.admin")) plugin.languages().send(player, "no-permission"); else plugin.dashboard().open(player);
            return true;
        }
        if (args.length > 0 && (tr && args[0].equalsIgnoreCase("kasaba") || !tr && args[0].equalsIgnoreCase("town"))) { plugin.menu().openTown(player); return true; }
        plugin.menu().open(player); return true;
    }
    @Override public List<String> onTabComplete(@NotNull CommandSender sender,@NotNull Command command,@NotNull String alias,@NotNull String[] args) {
        // Suggestions are offered only for the first argument.
        if (!(sender instanceof Player player) || args.length != 1) return List.of();
        boolean tr = plugin.languages().language(player).equals("tr");
        List<String> values = new ArrayList<>(); values.add(tr ? "kasaba" : "town"); if (player.hasPermission("alvevia.admin")) values.add(tr ? "yonetim" : "admin");
        // The input is lowercased with the root locale, so "Ka" still matches "kasaba".
        String input = args[0].toLowerCase(Locale.ROOT); return values.stream().filter(value -> value.startsWith(input)).toList();
    }
}
