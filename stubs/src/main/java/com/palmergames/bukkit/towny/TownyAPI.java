// Stand-in for Towny's TownyAPI, made for this project; not the real API.
package com.palmergames.bukkit.towny;

import java.util.*;

import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Towns and residents; residents match players by name, in any case. */
public class TownyAPI {
    private static TownyAPI instance = new TownyAPI();
    private final List<Town> towns = new ArrayList<>();
    private final Map<String, Resident> residents = new HashMap<>();

    public static TownyAPI getInstance() { return instance; }

    /** For the host: starts again with no towns. */
    public static void reset() { instance = new TownyAPI(); }

    public Resident getResident(Player player) { return residents.get(player.getName().toLowerCase(Locale.ROOT)); }

    public Town getTown(Player player) { return getResident(player) == null ? null : getResident(player).getTownOrNull(); }

    /** For the host: makes (or adds to) a town with its mayor and residents, who leave any other town. */
    public Town createTown(String name, String mayor, List<String> members) {
        Town town = towns.stream().filter(t -> t.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (town == null) towns.add(town = new Town(name));
        town.setMayor(resident(mayor));
        for (String member : members) town.addResident(resident(member));
        return town;
    }

    private Resident resident(String name) {
        return residents.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Resident(Bukkit.getOfflinePlayer(name).getName()));
    }
}
