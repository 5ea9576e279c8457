// Stand-in for Bukkit's LivingEntity, made for this project; not the real API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;

public class LivingEntity extends Entity {
    public LivingEntity(Server server, EntityType type, UUID uuid, Location location) { super(server, type, uuid, location); }

    public void setAI(boolean ai) { }
}
