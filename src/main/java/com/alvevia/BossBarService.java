/*
 * Shows each online player a boss bar for the first of their active deliveries, with progress
 * summed across all required materials and the minutes left. Each update() call refreshes every
 * online player. A bar is created once per player and reused, and it is removed when the feature
 * is off or no delivery is active.
 */
package com.alvevia;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class BossBarService {
    private final AlveViaPlugin plugin;
    private final Map<UUID, BossBar> bars = new HashMap<>();
    public BossBarService(AlveViaPlugin plugin) {this.plugin = plugin;}
    /**
     * After refreshing, map entries for players no longer online are dropped.
     */
    public void update(){for(Player player:Bukkit.getOnlinePlayers())update(player);bars.keySet().removeIf(uuid->Bukkit.getPlayer(uuid)==null);}
    private void update(Player player){if(!plugin.feature("bossbar")){remove(player);return;}
        Delivery delivery=plugin.deliveries().active(player).stream().findFirst().orElse(null);if(delivery==null){remove(player);return;}
        int total=delivery.requirements.keySet().stream().mapToInt(material->plugin.deliveries().target(delivery,player,material)).sum();
        int current=plugin.deliveries().progress(delivery,player).values().stream().mapToInt(Integer::intValue).sum();
        // Zero targets give 0, and the ratio is clamped to 0..1. For example, 30 of 64 items gives
        // 0.46875, shown as 46 percent by truncation.
        double progress=total==0?0:Math.max(0,Math.min(1,(double)current/total));
        // Whole minutes, rounded down, and 0 once the end time has passed.
        long minutes=Math.max(0,Duration.between(Instant.now(),delivery.endsAt).toMinutes());
        String title=plugin.languages().text(player,"bossbar","%name%",plugin.deliveries().displayName(delivery,player),"%percent%",Integer.toString((int)(progress*100)),"%minutes%",DurationText.format(minutes,plugin.languages().language(player)));
        // The player is added only when the bar is first created; later calls just retitle it.
        BossBar bar=bars.computeIfAbsent(player.getUniqueId(),ignored->{BossBar created=Bukkit.createBossBar("",BarColor.YELLOW,BarStyle.SEGMENTED_10);created.addPlayer(player);return created;});
        bar.setTitle(ChatColor.translateAlternateColorCodes('&',title));bar.setProgress(progress);bar.setVisible(true);}
    private void remove(Player player){BossBar bar=bars.remove(player.getUniqueId());if(bar!=null)bar.removeAll();}
    public void close(){bars.values().forEach(BossBar::removeAll);bars.clear();}
}
