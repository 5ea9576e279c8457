/*
 * Gives players action-bar text, a sound and particles when they hand in delivery items, and a
 * sound and particles when a delivery is completed. Each part runs only while its feature flag is
 * on. Sound and particle names come from the config and fall back to built-in defaults when the
 * path is missing or the name is not a valid constant.
 */
package com.alvevia;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class FeedbackService {
    private final AlveViaPlugin plugin;

    public FeedbackService(AlveViaPlugin plugin) { this.plugin = plugin; }

    public void delivered(Player player, Delivery delivery, Material material, int amount) {
        int required = plugin.deliveries().target(delivery, player, material);
        int current = plugin.deliveries().progress(delivery, player).getOrDefault(material, 0);
        if (plugin.feature("actionbar")) {
            String message = plugin.languages().text(player, "actionbar-delivered",
                "%amount%", Integer.toString(amount), "%material%", GuiStyle.pretty(material),
                "%remaining%", Integer.toString(Math.max(0, required - current)));
            // Colour codes are stripped because the message is sent as a plain text component.
            player.sendActionBar(Component.text(ChatColor.stripColor(message)));
        }
        if (plugin.feature("sounds-particles")) {
            play(player, "feedback.delivery-sound", Sound.ENTITY_ITEM_PICKUP);
            particle(player, "feedback.delivery-particle", Particle.HAPPY_VILLAGER, 8);
        }
    }

    public void completed(Player player) {
        if (!plugin.feature("sounds-particles")) return;
        play(player, "feedback.completion-sound", Sound.UI_TOAST_CHALLENGE_COMPLETE);
        particle(player, "feedback.completion-particle", Particle.FIREWORK, 30);
    }

    private void play(Player player, String path, Sound fallback) {
        try {
            // valueOf throws for a name that is not a Sound constant, and the catch then plays the
            // fallback.
            Sound sound = Sound.valueOf(plugin.getConfig().getString(path, fallback.name()));
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (Exception ignored) { player.playSound(player.getLocation(), fallback, 1.0f, 1.0f); }
    }

    private void particle(Player player, String path, Particle fallback, int count) {
        try {
            Particle effect = Particle.valueOf(plugin.getConfig().getString(path, fallback.name()));
            // Particles appear one block above the player's feet, spread 0.4, 0.5 and 0.4 on the
            // three axes, at speed 0.05.
            player.getWorld().spawnParticle(effect, player.getLocation().add(0, 1, 0), count, .4, .5, .4, .05);
        } catch (Exception ignored) {
            player.getWorld().spawnParticle(fallback, player.getLocation().add(0, 1, 0), count, .4, .5, .4, .05);
        }
    }
}
