/*
 * Sends players two kinds of delivery notices, each skipped when its feature flag is off. On join,
 * a player with active deliveries gets a chat list giving each one's type and time left, an
 * action-bar count and a bell sound. For a town contract, every online player whose town id
 * matches gets a chat message naming the mayor and town, plus a bell.
 */
package com.alvevia;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class NotificationService {
    private final AlveViaPlugin plugin;

    public NotificationService(AlveViaPlugin plugin) {
        this.plugin = plugin;
    }

    public void notifyActiveOnJoin(Player player) {
        if (!plugin.feature("join-notifications")) return;
        List<Delivery> active = plugin.deliveries().active(player);
        if (active.isEmpty()) return;
        plugin.languages().send(player, "notification-active-header");
        for (Delivery delivery : active) {
            String typeKey = delivery.type == Delivery.Type.SHARED ? "type-shared"
                    : delivery.type == Delivery.Type.PERSONAL ? "type-personal" : "type-town";
            // Floored at 0 so an ended delivery shows 0 minutes.
            long minutes = Math.max(0, Duration.between(Instant.now(), delivery.endsAt).toMinutes());
            player.sendMessage(plugin.languages().text(player, "notification-active-line",
                    "%name%", plugin.deliveries().displayName(delivery, player),
                    "%type%", plugin.languages().text(player, typeKey),
                    "%minutes%", DurationText.format(minutes, plugin.languages().language(player))));
        }
        String actionbar = plugin.languages().text(player, "notification-active-actionbar",
                "%amount%", Integer.toString(active.size()));
        // Legacy colour codes are stripped before the text is wrapped in a plain Adventure
        // component, which does not parse them.
        player.sendActionBar(Component.text(ChatColor.stripColor(actionbar)));
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.8f, 1.2f);
    }

    public void notifyTownContract(Player mayor, Delivery delivery, TownyIntegration.TownRef town) {
        // A null town returns silently, so nobody is notified.
        if (!plugin.feature("town-contract-notifications") || town == null) return;
        for (Player online : Bukkit.getOnlinePlayers()) {
            TownyIntegration.TownRef memberTown = plugin.towny().town(online);
            // Members are matched by town id, not name; offline members receive nothing.
            if (memberTown == null || !memberTown.id().equals(town.id())) continue;
            plugin.languages().send(online, "notification-town-contract",
                    "%mayor%", mayor.getName(),
                    "%town%", town.name(),
                    "%name%", plugin.deliveries().displayName(delivery, online));
            online.playSound(online.getLocation(), Sound.BLOCK_BELL_USE, 1.0f, 1.1f);
        }
    }
}
