// Stand-in for Bukkit's BossBar, made for this project; not the real API.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/** A boss bar; a change of its title or progress is printed to its online players when it is (again) set visible. */
public class BossBar {
    private final Server server;
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1;
    private boolean changed;

    public BossBar(Server server, String title) { this.server = server; this.title = title; }

    public void setTitle(String title) { if (!Objects.equals(this.title, title)) { this.title = title; changed = true; } }
    public double getProgress() { return progress; }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be from 0 to 1: " + progress);
        if (progress != this.progress) { this.progress = progress; changed = true; }
    }

    /**
     * Here setVisible(false) does nothing and true only prints a pending change; in Bukkit the
     * flag hides or shows the bar for its players.
     */
    public void setVisible(boolean visible) { if (visible && changed) { changed = false; print(); } }
    public List<Player> getPlayers() { return new ArrayList<>(players); }

    public void addPlayer(Player player) { if (!players.contains(player)) players.add(player); player.setBossBar(this); }

    public void removePlayer(Player player) {
        if (!players.remove(player)) return;
        if (player.bossBar() == this) player.setBossBar(null);
        if (player.isOnline()) server.print("[" + player.getName() + "] bossbar removed");
    }

    public void removeAll() { getPlayers().forEach(this::removePlayer); }

    private void print() {
        for (Player p : players) if (p.isOnline()) server.print("[" + p.getName() + "] bossbar: " + title + " " + Math.round(progress * 100) + "%");
    }
}
