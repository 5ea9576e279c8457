// Stand-in for Bukkit's Listener, made for this project; not the real API.
package org.bukkit.event;

public interface Listener { }
