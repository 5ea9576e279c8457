// Stand-in for Bukkit's Plugin, made for this project; not the real API.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
    boolean isEnabled();
}
