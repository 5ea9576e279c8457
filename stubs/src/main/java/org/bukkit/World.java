// Stand-in for Bukkit's World, made for this project; not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

/** A named world and the entities spawned in it (players are kept by the server). */
public class World {
    private final Server server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name) { this.server = server; this.name = name; }

    public String getName() { return name; }

    public void spawnParticle(Particle particle, Location at, int count, double offX, double offY, double offZ, double extra) {
        server.print("[world] particle " + particle + " x" + count);
    }

    public ItemStack dropItemNaturally(Location at, ItemStack item) {
        server.print("[world] dropped " + item.getType() + " x" + item.getAmount());
        return item.clone();
    }

    public Entity spawnEntity(Location at, EntityType type) {
        if (type != EntityType.VILLAGER) throw new IllegalArgumentException("Cannot spawn " + type);
        Entity entity = new Villager(server, at.clone());
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        return new ArrayList<>(entities);
    }
}
