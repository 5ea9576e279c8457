// Stand-in for Bukkit's ConfigurationSection/MemorySection, made for this project; not the real API.
package org.bukkit.configuration;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** Values by dotted path, in insertion order. Maps and sections set are copied deeply into new sections, lists shallowly. */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }

    /** Keys to values; with deep, the full relative paths of sections and leaves. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            values.put(key, value);
            if (deep && value instanceof ConfigurationSection s) s.getValues(true).forEach((k, v) -> values.put(key + "." + k, v));
        });
        return values;
    }

    public boolean isSet(String path) { return get(path) != null; }
    public boolean isString(String path) { return get(path) instanceof String; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    public Object get(String path) { return get(path, null); }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        ConfigurationSection holder = holder(path, false);
        Object value = holder == null ? null : holder.map.get(leaf(path));
        return value == null ? def : value;
    }

    /**
     * Unlike Bukkit's MemorySection, which stores the object as given, this stub stores a copy, so
     * a map set here is read back as a section and a later change to the map is not seen.
     */
    public void set(String path, Object value) {
        ConfigurationSection holder = holder(path, value != null);
        if (value == null) { if (holder != null) holder.map.remove(leaf(path)); }
        else holder.map.put(leaf(path), copy(value));
    }

    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { Object v = get(path); return v == null ? def : v.toString(); }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> l ? l : def; }
    public ItemStack getItemStack(String path) { return getItemStack(path, null); }
    public ItemStack getItemStack(String path, ItemStack def) { return get(path) instanceof ItemStack i ? i : def; }
    public Location getLocation(String path) { return get(path) instanceof Location l ? l : null; }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object o : getList(path, List.of()))
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        return result;
    }

    /**
     * Unlike Bukkit, characters are dropped, strings are trimmed first, and at most nine digits
     * are read, so "2000000000" is skipped although Integer.valueOf accepts it.
     */
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        for (Object o : getList(path, List.of())) {
            if (o instanceof Number n) result.add(n.intValue());
            else if (o instanceof String s && s.trim().matches("[-+]?\\d{1,9}")) result.add(Integer.valueOf(s.trim()));
        }
        return result;
    }

    /**
     * Sections are taken too, and each map comes back as a new plain map with text keys; Bukkit
     * returns only the list's Map elements, as they are.
     */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        for (Object o : getList(path, List.of()))
            if (o instanceof Map<?, ?> || o instanceof ConfigurationSection) result.add((Map<?, ?>) plain(o, false));
        return result;
    }

    /** The section holding the last part of the path; null if missing and not to be made. */
    private ConfigurationSection holder(String path, boolean make) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof ConfigurationSection)) {
                if (!make) return null;
                section.map.put(parts[i], next = new ConfigurationSection());
            }
            section = (ConfigurationSection) next;
        }
        return section;
    }

    private static String leaf(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    /** A value as stored: maps and sections become new sections (deeply), lists new lists. */
    protected static Object copy(Object value) {
        if (value instanceof ConfigurationSection s) value = s.map;
        if (value instanceof Map<?, ?> m) {
            ConfigurationSection section = new ConfigurationSection();
            m.forEach((k, v) -> { if (v != null) section.map.put(String.valueOf(k), copy(v)); });
            return section;
        }
        return value instanceof List<?> l ? new ArrayList<>(l) : value;
    }

    /**
     * Sections as plain maps, deeply. With yaml, also item stacks and locations as tagged maps and
     * other non-YAML values as text, inside lists too.
     */
    protected static Object plain(Object value, boolean yaml) {
        if (value instanceof ConfigurationSection s) value = s.map;
        else if (!yaml && !(value instanceof Map)) return value;
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> result = new LinkedHashMap<>();
            m.forEach((k, v) -> result.put(String.valueOf(k), plain(v, yaml)));
            return result;
        }
        if (value instanceof List<?> l) return l.stream().map(v -> plain(v, true)).toList();
        if (value instanceof ItemStack i) return plain(i.serialize(), true);
        if (value instanceof Location l) return plain(l.serialize(), true);
        return value == null || value instanceof String || value instanceof Number || value instanceof Boolean ? value : String.valueOf(value);
    }
}
