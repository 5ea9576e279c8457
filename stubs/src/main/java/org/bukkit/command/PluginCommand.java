// Stand-in for Bukkit's PluginCommand, made for this project; not the real API.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A plug-in's command; without an executor set, the plug-in itself (when it is one) handles it. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin plugin) { super(name); this.plugin = plugin; }

    public Plugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() {
        if (executor == null && plugin instanceof CommandExecutor own) return own;
        return executor;
    }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public TabCompleter getTabCompleter() { return completer; }
}
