// Stand-in for Towny's Resident, made for this project; not the real API.
package com.palmergames.bukkit.towny.object;

public class Resident {
    private final String name;
    Town town;

    public Resident(String name) { this.name = name; }

    public String getName() { return name; }
    public Town getTownOrNull() { return town; }
}
