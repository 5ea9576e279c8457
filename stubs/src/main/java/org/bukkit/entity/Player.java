// Stand-in for Bukkit's Player, made for this project; not the real API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.*;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;

/**
 * A player, online or not. What it is sent while online is printed as "[NAME] kind: text" and
 * chat lines are kept, colour codes removed, in {@link #messages()}.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private Locale locale = Locale.US;
    private int experience;
    private BossBar bossBar;

    public Player(Server server, String name, Location location) {
        super(server, EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
    }

    @Override public String getName() { return name; }
    public boolean isOnline() { return server.isOnline(this); }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean isValid() { return isOnline(); }
    public void setOp(boolean op) { this.op = op; }
    /** Operators have every permission, others none. */
    public boolean hasPermission(String permission) { return op; }
    public Locale locale() { return locale; }
    public void setLocale(Locale locale) { this.locale = locale; }

    @Override public void sendMessage(String text) { if (isOnline()) messages.add(ChatColor.stripColor(text)); show("chat", text); }
    public void sendActionBar(Component component) { show("actionbar", plain(component)); }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        if (isOnline()) server.print("[" + name + "] sound: " + sound);
    }

    public void giveExp(int amount) {
        experience += amount;
        if (isOnline()) server.print("[" + name + "] xp +" + amount + " (total " + experience + ")");
    }

    public int getTotalExperience() { return experience; }

    /** For tests: chat lines received while online. */
    public List<String> messages() { return messages; }
    /** For tests: the boss bar the player was last added to, until removed from it. */
    public BossBar bossBar() { return bossBar; }
    public void setBossBar(BossBar bar) { bossBar = bar; }

    private void show(String kind, String text) {
        if (isOnline()) server.print("[" + name + "] " + kind + ": " + ChatColor.stripColor(text));
    }

    private static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.content() : "");
        component.children().forEach(child -> text.append(plain(child)));
        return text.toString();
    }

    @Override public String toString() { return "Player{" + name + "}"; }
}
