// Stand-in for Bukkit's HumanEntity, made for this project; not the real API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.inventory.*;

public abstract class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView view;

    protected HumanEntity(Server server, EntityType type, UUID uuid, Location location) { super(server, type, uuid, location); }

    public abstract String getName();
    public PlayerInventory getInventory() { return inventory; }

    public InventoryView openInventory(Inventory top) {
        view = new InventoryView(this, top, top.getTitle());
        server.showInventory(getName(), view.getTitle(), top);
        return view;
    }

    public void closeInventory() {
        if (view == null) return;
        view = null;
        server.print("[" + getName() + "] closes inventory");
    }

    /** For the host and tests: the opened view, or null. */
    public InventoryView openView() { return view; }
}
