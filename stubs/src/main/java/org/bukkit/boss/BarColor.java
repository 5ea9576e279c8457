// Stand-in for Bukkit's BarColor, made for this project; not the real API.
package org.bukkit.boss;

public enum BarColor { YELLOW }
