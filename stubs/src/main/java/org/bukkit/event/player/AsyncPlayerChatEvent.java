// Stand-in for Bukkit's AsyncPlayerChatEvent, made for this project; not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A chat line a player typed; the console host fires it synchronously. */
public class AsyncPlayerChatEvent extends PlayerEvent {
    private String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message) { super(player); this.message = message; }

    public String getMessage() { return message; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
