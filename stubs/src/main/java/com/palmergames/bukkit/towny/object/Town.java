// Stand-in for Towny's Town, made for this project; not the real API.
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Town {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final List<Resident> residents = new ArrayList<>();
    private final BankAccount account;
    private Resident mayor;

    public Town(String name) { this.name = name; account = new BankAccount(name); }

    public UUID getUUID() { return uuid; }
    public String getName() { return name; }
    public Resident getMayor() { return mayor; }
    public boolean isMayor(Resident resident) { return resident != null && resident == mayor; }
    public List<Resident> getResidents() { return new ArrayList<>(residents); }
    public int getNumResidents() { return residents.size(); }
    public BankAccount getAccount() { return account; }

    /** Makes the resident (added if needed) the mayor. */
    public void setMayor(Resident resident) { addResident(resident); mayor = resident; }

    /** Adds the resident, taking them out of their other town. */
    public void addResident(Resident resident) {
        if (resident.town == this) return;
        if (resident.town != null) resident.town.residents.remove(resident);
        resident.town = this;
        residents.add(resident);
    }
}
