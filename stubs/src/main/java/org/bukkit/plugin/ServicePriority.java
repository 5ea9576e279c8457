// Stand-in for Bukkit's ServicePriority, made for this project; not the real API.
package org.bukkit.plugin;

public enum ServicePriority { Normal }
