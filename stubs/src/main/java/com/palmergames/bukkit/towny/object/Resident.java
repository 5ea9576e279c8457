// Stand-in for Towny's Resident, made for this project; not the real API.
package com.palmergames.bukkit.towny.object;

import java.util.UUID;

public class Resident {
    private final String name;
    private final UUID uuid;
    Town town;

    public Resident(String name, UUID uuid) { this.name = name; this.uuid = uuid; }

    public String getName() { return name; }
    public UUID getUUID() { return uuid; }
    public Town getTownOrNull() { return town; }
    public boolean hasTown() { return town != null; }
    public boolean isMayor() { return town != null && town.isMayor(this); }
}
