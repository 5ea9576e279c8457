// Stand-in for Bukkit's Villager, made for this project; not the real API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;

public class Villager extends LivingEntity {
    public Villager(Server server, Location location) { super(server, EntityType.VILLAGER, UUID.randomUUID(), location); }
}
