package com.alvevia;

import java.util.UUID;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.object.Town;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The only class that touches Towny. Every call checks available() first, so without Towny its
 * classes are never loaded.
 */
public final class TownyIntegration {
    public record TownRef(UUID id, String name) {}
    private final AlveViaPlugin plugin;
    public TownyIntegration(AlveViaPlugin plugin) { this.plugin = plugin; }
    public boolean available() { return Bukkit.getPluginManager().isPluginEnabled("Towny") && plugin.feature("towny-deliveries"); }
    private Town townOf(Player player) { return available() ? TownyAPI.getInstance().getTown(player) : null; }
    public TownRef town(Player player) { Town town = townOf(player); return town == null ? null : new TownRef(town.getUUID(), town.getName()); }
    /**
     * With towny.mayor-only-contracts off, every resident of the town counts as its mayor for contracts.
     */
    public boolean isMayor(Player player) { Town town = townOf(player); return town != null && (!plugin.getConfig().getBoolean("towny.mayor-only-contracts", true) || town.isMayor(TownyAPI.getInstance().getResident(player))); }
    public int residentCount(Player player) { Town town = townOf(player); return town == null ? 0 : town.getNumResidents(); }
    public void deposit(Player player, double amount) { Town town = townOf(player); if (town != null) town.getAccount().deposit(amount, "AlveVia"); }
}
