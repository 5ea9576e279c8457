// Stand-in for Bukkit's PluginEnableEvent, made for this project; not the real API.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class PluginEnableEvent extends Event { }
