// Stand-in for Bukkit's Server, made for this project; not the real API.
package org.bukkit;

import java.io.PrintStream;
import java.util.*;

import org.bukkit.boss.*;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The running server: worlds, players (all ever seen, and who is online), plug-ins, services,
 * scheduler and commands. What players and the console are shown is printed, colour codes removed.
 */
public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> known = new LinkedHashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final List<PluginCommand> commands = new ArrayList<>();
    private int lastEntityId;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String text) { print("[console] " + text); }
    };

    public Server(PrintStream out) { this.out = out; }

    public void print(String text) { out.println(ChatColor.stripColor(text)); out.flush(); }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online); }

    public Player getPlayer(UUID id) { return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }

    /**
     * Only a full name, in any case, matches here; Bukkit's getPlayer(String) also takes the
     * online player whose name best starts with the given text.
     */
    public Player getPlayer(String name) { return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }

    public OfflinePlayer getOfflinePlayer(String name) { return knownPlayer(name); }

    /** The player with this name (any case), made at the spawn of the first world on first use. */
    public Player knownPlayer(String name) {
        return known.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Player(this, name, new Location(worlds.get(0), 0.5, 64, 0.5)));
    }

    public Player findKnownPlayer(String name) { return known.get(name.toLowerCase(Locale.ROOT)); }
    public boolean isOnline(Player player) { return online.contains(player); }
    public void setOnline(Player player, boolean on) { online.remove(player); if (on) online.add(player); }

    public List<World> getWorlds() { return new ArrayList<>(worlds); }
    public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }
    public void createWorld(String name) { if (getWorld(name) == null) worlds.add(new World(this, name)); }
    public int nextEntityId() { return ++lastEntityId; }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Bad inventory size " + size);
        return new Inventory(size, title);
    }

    /**
     * Colour and style are ignored in this stub, while a Bukkit boss bar keeps both.
     */
    public BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(this, title); }

    /**
     * This stub runs nothing: it prints the line and answers true for any input, whereas Bukkit
     * runs the command and answers false when no such command exists.
     */
    public boolean dispatchCommand(CommandSender sender, String line) { print("[console] command: " + line); return true; }

    public void registerCommand(PluginCommand command) { commands.add(command); }
    public void unregisterCommands(Plugin plugin) { commands.removeIf(c -> c.getPlugin() == plugin); }
    public List<PluginCommand> getCommands() { return new ArrayList<>(commands); }

    /** The command with this name, else alias (any case, also as "plugin:label"), or null. */
    public PluginCommand getCommand(String label) {
        String typed = label.toLowerCase(Locale.ROOT);
        for (boolean byAlias : new boolean[] {false, true})
            for (PluginCommand c : commands) {
                String prefix = c.getPlugin().getName().toLowerCase(Locale.ROOT) + ":";
                String l = typed.startsWith(prefix) ? typed.substring(prefix.length()) : typed;
                if (byAlias ? c.getAliases().stream().anyMatch(l::equalsIgnoreCase) : c.getName().equalsIgnoreCase(l)) return c;
            }
        return null;
    }

    public void showInventory(String viewer, String title, Inventory inventory) {
        print("[" + viewer + "] opens \"" + title + "\" (" + inventory.getSize() + " slots)");
        describe(inventory).forEach(this::print);
    }

    /** One line per filled slot; fillers (items with a blank display name) are only counted. */
    public List<String> describe(Inventory inventory) {
        List<String> lines = new ArrayList<>();
        int fillers = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null) continue;
            String name = ChatColor.stripColor(meta.getDisplayName());
            if (meta.hasDisplayName() && name.isBlank()) { fillers++; continue; }
            lines.add("  " + slot + ": " + item.getType() + " x" + item.getAmount() + " \"" + name + "\""
                + (meta.hasLore() ? " lore: " + String.join(" | ", meta.getLore()) : "")
                + (Boolean.TRUE.equals(meta.getEnchantmentGlintOverride()) ? " (glint)" : ""));
        }
        if (fillers > 0) lines.add("  (" + fillers + " filler slots)");
        return lines;
    }
}
