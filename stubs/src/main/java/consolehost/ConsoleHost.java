// Stand-in for a Paper server: the console host that runs this project's plug-in; not a real server.
package consolehost;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import io.papermc.paper.plugin.configuration.PluginMeta;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays the server for the plug-in named in plugin.yml: runs typed lines and prints what players
 * and the console are shown. Tests use {@link #start()}, {@link #execute(String)}, {@link #stop()}.
 */
public class ConsoleHost {
    /** Lines whose second word must name an online player. */
    private static final Set<String> PLAYER_LINES = Set.of("quit", "give", "hand", "inv", "cmd", "tab", "commands", "click", "chat", "look", "interact");
    private final File dataFolder;
    private final Server server;
    private final Set<String> standIns = new HashSet<>();
    private Map<?, ?> pluginYml;
    private PluginMeta meta;
    private JavaPlugin plugin;
    private HostEconomy economy;

    public ConsoleHost(File dataFolder, PrintStream out) {
        this.dataFolder = dataFolder;
        server = new Server(out);
        Bukkit.setServer(server);
        TownyAPI.reset();
        PlaceholderAPI.reset();
        server.createWorld("world");
    }

    public static void main(String[] args) throws IOException {
        ConsoleHost host = new ConsoleHost(new File(args.length > 0 ? args[0] : "run/plugins/AlveVia"), System.out);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            if (!host.execute(line)) break;
        }
        host.stop();
    }

    public JavaPlugin plugin() { return plugin; }
    /** The player with this name (online or not), or null if never seen. */
    public Player player(String name) { return server.findKnownPlayer(name); }

    public void start() {
        try (InputStream in = loader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the class path");
            pluginYml = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        meta = new PluginMeta(text(pluginYml.get("name")), text(pluginYml.get("version")), text(pluginYml.get("main")));
        enable();
    }

    /** Disables the plug-in; its tasks, listeners, commands and services go. */
    public void stop() {
        if (plugin == null || !plugin.isEnabled()) return;
        try { plugin.setEnabled(false); }
        finally {
            server.getScheduler().cancelTasks(plugin);
            server.getPluginManager().unregisterAll(plugin);
            server.unregisterCommands(plugin);
            server.getServicesManager().unregisterAll(plugin);
            server.print("[server] disabled " + plugin.getName());
        }
    }

    /** Runs one typed line, then the one-off tasks due; false after "stop". */
    public boolean execute(String line) {
        boolean goOn = true;
        try { goOn = run(line.replaceAll("[\r\n]", "").stripLeading()); }
        catch (HostError e) { server.print("[server] " + e.getMessage()); }
        catch (Exception | LinkageError e) {
            server.print("[server] error: " + e);
            e.printStackTrace();
        }
        server.getScheduler().runDue();
        return goOn;
    }

    private boolean run(String line) {
        if (line.isBlank()) return true;
        String[] w = line.trim().split("\\s+");
        String word = w[0].toLowerCase(Locale.ROOT);
        Player p = PLAYER_LINES.contains(word) ? online(arg(w, 1)) : null;
        switch (word) {
            case "join" -> {
                p = server.knownPlayer(arg(w, 1));
                if (p.isOnline()) throw new HostError(p.getName() + " is already online");
                String locale = w.length > 2 ? w[2] : "en_US";
                p.setLocale(Locale.forLanguageTag(locale.replace('_', '-')));
                server.setOnline(p, true);
                server.print("[server] " + p.getName() + " joined (" + locale + ")");
                call(new PlayerJoinEvent(p));
            }
            case "quit" -> {
                p.closeInventory();
                call(new PlayerQuitEvent(p));
                server.setOnline(p, false);
                server.print("[server] " + p.getName() + " left");
            }
            case "op" -> {
                p = server.knownPlayer(arg(w, 1));
                p.setOp(true);
                server.print("[server] " + p.getName() + " is op");
            }
            case "give" -> {
                Location at = p.getLocation();
                p.getInventory().addItem(stack(w)).values().forEach(left -> at.getWorld().dropItemNaturally(at, left));
            }
            case "hand" -> p.getInventory().setItemInMainHand(stack(w));
            case "inv" -> {
                server.print("[" + p.getName() + "] inventory:");
                server.describe(p.getInventory()).forEach(server::print);
            }
            case "cmd" -> command(p, rest(line, 2));
            case "tab" -> tab(p, rest(line, 2));
            case "commands" -> commands(p);
            case "click" -> {
                if (p.openView() == null) throw new HostError(p.getName() + " has no open inventory");
                ClickType click = w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                call(new InventoryClickEvent(p.openView(), click, Integer.parseInt(arg(w, 2))));
            }
            case "chat" -> {
                // The event fires on the calling thread here, whereas Paper fires
                // AsyncPlayerChatEvent off the main thread for player chat. The message then goes
                // to every online player as "<name> message", ignoring the event's recipients and
                // format, which a server uses when it sends the line.
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, rest(line, 2));
                call(event);
                if (!event.isCancelled()) for (Player each : server.getOnlinePlayers()) each.sendMessage("<" + p.getName() + "> " + event.getMessage());
            }
            case "look" -> {
                InventoryView view = p.openView();
                if (view == null) server.print("[" + p.getName() + "] no open inventory");
                else server.showInventory(p.getName(), view.getTitle(), view.getTopInventory());
            }
            // Ticks run at once, one after another, whereas a server spaces them about 50 ms
            // apart, so code that reads the wall clock sees little time pass.
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.getScheduler().tick(); }
            case "town" -> {
                if (standIns.add("Towny")) { standIn("Towny"); call(new PluginEnableEvent()); }
                Town town = TownyAPI.getInstance().createTown(arg(w, 1), arg(w, 2), Arrays.asList(w).subList(3, w.length));
                server.print("[towny] town " + town.getName() + " mayor " + town.getMayor().getName() + " residents "
                    + town.getResidents().stream().map(Resident::getName).toList());
            }
            case "vault" -> {
                if (economy != null) throw new HostError("Vault economy already installed");
                JavaPlugin vault = standIn("Vault");
                server.getServicesManager().register(Economy.class, economy = new HostEconomy(), vault, ServicePriority.Normal);
                call(new PluginEnableEvent());
                server.print("[vault] economy installed");
            }
            case "papi" -> {
                if (standIns.add("PlaceholderAPI")) { standIn("PlaceholderAPI"); call(new PluginEnableEvent()); }
                server.print("[papi] " + PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(arg(w, 1)), rest(line, 2)));
            }
            case "entities" -> {
                for (World world : server.getWorlds())
                    for (Entity e : world.getEntities()) {
                        Location at = e.getLocation();
                        server.print("[world] entity " + e.getEntityId() + " " + e.getType() + " \"" + text(e.getCustomName()) + "\" at "
                            + at.getX() + "," + at.getY() + "," + at.getZ());
                    }
            }
            case "interact" -> {
                int id = Integer.parseInt(arg(w, 2));
                Entity entity = server.getWorlds().stream().flatMap(world -> world.getEntities().stream())
                    .filter(e -> e.getEntityId() == id).findFirst().orElseThrow(() -> new HostError("no entity " + id));
                call(new PlayerInteractEntityEvent(p, entity));
            }
            case "restart" -> { stop(); enable(); }
            case "stop" -> { stop(); return false; }
            default -> server.print("[server] unknown: " + line);
        }
        return true;
    }

    /** Makes a new instance of the main class, registers its commands from plugin.yml and enables it. */
    private void enable() {
        try { plugin = Class.forName(meta.getMainClass(), true, loader()).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance(); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot make " + meta.getMainClass(), e); }
        plugin.init(server, meta, dataFolder);
        server.getPluginManager().addPlugin(plugin);
        if (pluginYml.get("commands") instanceof Map<?, ?> commands) commands.forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(String.valueOf(name), plugin);
            if (spec instanceof Map<?, ?> s) {
                if (s.get("usage") != null) command.setUsage(text(s.get("usage")));
                if (s.get("aliases") instanceof List<?> l) command.setAliases(l.stream().map(String::valueOf).toList());
                else if (s.get("aliases") != null) command.setAliases(List.of(text(s.get("aliases"))));
            }
            server.registerCommand(command);
        });
        plugin.onLoad();
        plugin.setEnabled(true);
        call(new PluginEnableEvent());
        server.print("[server] enabled " + meta.getName() + " " + meta.getVersion());
    }

    private void command(Player p, String text) {
        String[] parts = text.replaceFirst("^/", "").split(" ");
        PluginCommand command = server.getCommand(parts[0]);
        if (command == null) { p.sendMessage("Unknown command"); return; }
        if (!command.getExecutor().onCommand(p, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length)))
            p.sendMessage(command.getUsage().replace("<command>", parts[0]));
    }

    /** Tab completion; a trailing space gives an empty last argument. */
    private void tab(Player p, String text) {
        String[] parts = text.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = server.getCommand(parts[0]);
        List<String> result = null;
        if (command != null) {
            TabCompleter completer = command.getTabCompleter() != null ? command.getTabCompleter()
                : command.getExecutor() instanceof TabCompleter t ? t : null;
            if (completer != null) result = completer.onTabComplete(p, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
        server.print("[" + p.getName() + "] tab: " + (result == null ? List.of() : result));
    }

    /** The command list sent to the player: every name and alias, also with "plugin:", plus help and msg. */
    private void commands(Player p) {
        // The list starts from a fixed help and msg, then adds every registered name and alias,
        // plain and with the plug-in prefix, with no permission check. A real server sends the
        // player only the commands they may use, vanilla ones included.
        List<String> names = new ArrayList<>(List.of("help", "msg"));
        for (PluginCommand c : server.getCommands()) {
            List<String> all = new ArrayList<>(c.getAliases());
            all.add(c.getName());
            for (String n : all) names.addAll(List.of(n, c.getPlugin().getName().toLowerCase(Locale.ROOT) + ":" + n));
        }
        PlayerCommandSendEvent event = new PlayerCommandSendEvent(p, names);
        call(event);
        server.print("[" + p.getName() + "] commands: " + event.getCommands().stream().sorted().toList());
    }

    /** An enabled stand-in plug-in (Towny, Vault, PlaceholderAPI) in the plugin manager. */
    private JavaPlugin standIn(String name) {
        JavaPlugin standIn = new JavaPlugin() { };
        standIn.init(server, new PluginMeta(name, "1.0", ""), new File(dataFolder.getAbsoluteFile().getParentFile(), name));
        server.getPluginManager().addPlugin(standIn);
        standIn.setEnabled(true);
        return standIn;
    }

    private void call(Event event) { server.getPluginManager().callEvent(event); }

    private Player online(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new HostError(name + " is not online");
        return p;
    }

    /** The stack named by words 2 (material) and 3 (amount, default 1). */
    private static ItemStack stack(String[] w) {
        Material material = Material.matchMaterial(arg(w, 2));
        if (material == null) throw new HostError("unknown material " + w[2]);
        return new ItemStack(material, w.length > 3 ? Integer.parseInt(w[3]) : 1);
    }

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new HostError("missing argument in: " + String.join(" ", w));
        return w[i];
    }

    /** The line after its first n words, as typed. */
    private static String rest(String line, int n) {
        String[] parts = line.split(" ", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static String text(Object value) { return value == null ? "" : String.valueOf(value); }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ClassLoader.getSystemClassLoader();
    }

    private static final class HostError extends RuntimeException {
        HostError(String message) { super(message); }
    }

    private final class HostEconomy implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();

        @Override public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) return new EconomyResponse();
            double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
            server.print(String.format(Locale.ROOT, "[vault] deposit %s %.2f (balance %.2f)", player.getName(), amount, balance));
            return new EconomyResponse();
        }
    }
}
