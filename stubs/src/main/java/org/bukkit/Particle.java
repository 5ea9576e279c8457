// Stand-in for Bukkit's Particle, made for this project; not the real API.
package org.bukkit;

public enum Particle { FIREWORK, FLAME, HAPPY_VILLAGER, HEART }
