/*
 * Trims the command list sent to a player's client so that it offers only the command name for
 * their language. Turkish players lose "delivery" and all others lose "teslimat", each with or
 * without the "alvevia:" namespace. Only the list the client receives is changed.
 */
package com.alvevia;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

public final class LocalizedCommandListener implements Listener {
    private final AlveViaPlugin plugin;
    public LocalizedCommandListener(AlveViaPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onCommandsSent(PlayerCommandSendEvent event) {
        boolean turkish = plugin.languages().language(event.getPlayer()).equals("tr");
        if (turkish) event.getCommands().removeIf(command ->
            command.equalsIgnoreCase("delivery") || command.equalsIgnoreCase("alvevia:delivery"));
        else event.getCommands().removeIf(command ->
            command.equalsIgnoreCase("teslimat") || command.equalsIgnoreCase("alvevia:teslimat"));
    }
}
