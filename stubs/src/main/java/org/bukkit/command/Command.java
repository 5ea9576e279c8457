// Stand-in for Bukkit's Command, made for this project; not the real API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete here and without execute, unlike Bukkit's abstract Command.
 */
public class Command {
    private final String name;
    private String usage;
    private List<String> aliases = new ArrayList<>();

    public Command(String name) { this.name = name; usage = "/" + name; }

    public String getName() { return name; }
    public List<String> getAliases() { return new ArrayList<>(aliases); }
    public String getUsage() { return usage; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public Command setUsage(String usage) { this.usage = usage; return this; }
}
