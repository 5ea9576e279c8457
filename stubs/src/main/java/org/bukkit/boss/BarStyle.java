// Stand-in for Bukkit's BarStyle, made for this project; not the real API.
package org.bukkit.boss;

public enum BarStyle { SEGMENTED_10 }
