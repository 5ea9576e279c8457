// Stand-in for Bukkit's Event, made for this project; not the real API.
package org.bukkit.event;

public abstract class Event { }
