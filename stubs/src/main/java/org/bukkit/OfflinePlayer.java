// Stand-in for Bukkit's OfflinePlayer, made for this project; not the real API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    Player getPlayer();
}
