// Stand-in for Bukkit's Location, made for this project; not the real API.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** A world and a position with a facing; add() changes this location. */
public class Location {
    private final World world;
    private double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) { this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch; }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
    @Override public boolean equals(Object o) { return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch; }
    @Override public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }
    @Override public String toString() { return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",yaw=" + yaw + ",pitch=" + pitch + "}"; }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>(Map.of("==", "Location"));
        map.put("world", world == null ? null : world.getName());
        map.put("x", x); map.put("y", y); map.put("z", z); map.put("yaw", (double) yaw); map.put("pitch", (double) pitch);
        return map;
    }

    public static Location deserialize(Map<String, ?> map) {
        Object world = map.get("world");
        // A world name that no world has gives a location with a null world here, whereas Bukkit's
        // deserialize throws IllegalArgumentException for an unknown world.
        return new Location(world == null ? null : Bukkit.getWorld(world.toString()), num(map, "x"), num(map, "y"), num(map, "z"), (float) num(map, "yaw"), (float) num(map, "pitch"));
    }

    private static double num(Map<String, ?> map, String key) { return map.get(key) instanceof Number n ? n.doubleValue() : 0; }
}
