// Stand-in for Bukkit's Entity, made for this project; not the real API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** Something in a world: a small increasing id, a UUID, a type, a place, a custom name and its own data. */
public class Entity {
    protected final Server server;
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    private final Location location;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean removed;
    private String customName;

    public Entity(Server server, EntityType type, UUID uuid, Location location) {
        this.server = server; this.id = server.nextEntityId(); this.type = type; this.uuid = uuid; this.location = location;
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    /** A copy of where the entity is. */
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void remove() { removed = true; }
    public boolean isValid() { return !removed; }
    public void setInvulnerable(boolean invulnerable) { }
    public void setCustomName(String name) { customName = name; }
    public String getCustomName() { return customName; }
    public void setCustomNameVisible(boolean visible) { }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
