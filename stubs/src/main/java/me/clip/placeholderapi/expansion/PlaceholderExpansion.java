// Stand-in for PlaceholderAPI's PlaceholderExpansion, made for this project; not the real API.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** Registers this expansion unless one with its identifier is registered. */
    public boolean register() { return PlaceholderAPI.registerExpansion(this); }
    public void unregister() { PlaceholderAPI.unregisterExpansion(this); }
}
