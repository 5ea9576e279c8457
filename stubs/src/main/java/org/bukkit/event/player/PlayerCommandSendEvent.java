// Stand-in for Bukkit's PlayerCommandSendEvent, made for this project; not the real API.
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

public class PlayerCommandSendEvent extends PlayerEvent {
    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) { super(player); this.commands = commands; }

    public Collection<String> getCommands() { return commands; }
}
