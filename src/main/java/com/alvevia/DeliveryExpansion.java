/*
 * Answers placeholder requests from stored statistics and active deliveries. Everything returns ""
 * while the placeholderapi feature is off. contribution and weekly_streak come from DataStore, and
 * active_count from the active deliveries. The remaining parameters describe the first active
 * delivery, chosen per online player where possible.
 */
package com.alvevia;

import java.time.Duration;
import java.time.Instant;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Placeholders use the alvevia prefix, e.g. %alvevia_contribution%. persist keeps the
 * expansion registered across PlaceholderAPI reloads.
 */
public final class DeliveryExpansion extends PlaceholderExpansion {
    private final AlveViaPlugin plugin;
    public DeliveryExpansion(AlveViaPlugin plugin) { this.plugin = plugin; }
    @Override public @NotNull String getIdentifier() { return "alvevia"; }
    @Override public @NotNull String getAuthor() { return "SampleAuthor"; }
    @Override public @NotNull String getVersion() { return plugin.getPluginMeta().getVersion(); }
    @Override public boolean persist() { return true; }
    @Override public @Nullable String onRequest(OfflinePlayer offline, @NotNull String params) {
        if (!plugin.feature("placeholderapi")) return "";
        // A request without a player gets "0" here, as does weekly_streak below.
        if (params.equalsIgnoreCase("contribution")) return offline == null ? "0" : Long.toString(plugin.dataStore().contribution(offline.getUniqueId()));
        if (params.equalsIgnoreCase("weekly_streak")) return offline == null ? "0" : Integer.toString(plugin.dataStore().weeklyStreak(offline.getUniqueId()));
        if (params.equalsIgnoreCase("active_count")) return Integer.toString(plugin.deliveries().active().size());
        Player player = offline == null ? null : offline.getPlayer();
        // Offline players and requests without a player get the first globally active delivery;
        // online players get the first one active for them. With none, every remaining parameter,
        // unknown ones included, yields "0".
        Delivery delivery = player == null ? plugin.deliveries().active().stream().findFirst().orElse(null) : plugin.deliveries().active(player).stream().findFirst().orElse(null);
        if (delivery == null) return "0";
        // Whole minutes until the end, floored at 0. Example: 90.5 minutes left gives 90, and an
        // end already passed gives 0.
        if (params.equalsIgnoreCase("remaining_minutes")) return Long.toString(Math.max(0, Duration.between(Instant.now(), delivery.endsAt).toMinutes()));
        if (params.equalsIgnoreCase("active_id")) return delivery.id;
        // Needs an online player because each target is resolved per player. Percent is summed
        // progress times 100 divided by summed targets, capped at 100; for example 30 of 64 gives
        // 46.
        if (params.equalsIgnoreCase("progress_percent") && player != null) {
            int required = delivery.requirements.keySet().stream().mapToInt(material -> plugin.deliveries().target(delivery, player, material)).sum(),
                    current = plugin.deliveries().progress(delivery, player).values().stream().mapToInt(Integer::intValue).sum();
            return Integer.toString(required == 0 ? 0 : Math.min(100, current * 100 / required));
        }
        // null tells PlaceholderAPI the parameter is unknown. progress_percent asked without an
        // online player also ends here.
        return null;
    }
}
