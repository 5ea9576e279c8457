// Stand-in for Bukkit's EntityType, made for this project; not the real API.
package org.bukkit.entity;

public enum EntityType { PLAYER, VILLAGER }
