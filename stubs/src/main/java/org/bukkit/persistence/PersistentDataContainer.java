// Stand-in for Bukkit's PersistentDataContainer, made for this project; not the real API.
package org.bukkit.persistence;

import java.util.*;

import org.bukkit.NamespacedKey;

/** Values by key. In YAML each is written as "TYPE:value" under its "namespace:key". */
public final class PersistentDataContainer {
    /**
     * A final class here, whereas Bukkit's PersistentDataContainer is an interface.
     */
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, type.getComplexType().cast(Objects.requireNonNull(value))); }

    /** The value, or null if absent or of another type. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // Bukkit's get throws IllegalArgumentException when the stored value has another type, but
        // here that case returns null.
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return get(key, type) != null; }
    public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> PersistentDataType.ALL.stream().filter(t -> t.getComplexType().isInstance(value))
            .forEach(t -> map.put(key.toString(), t.name + ":" + value)));
        return map;
    }

    public static void deserializeInto(Map<?, ?> map, PersistentDataContainer into) {
        map.forEach((key, text) -> {
            String[] typeAndValue = String.valueOf(text).split(":", 2);
            for (PersistentDataType<?, ?> type : PersistentDataType.ALL)
                if (typeAndValue.length == 2 && type.name.equals(typeAndValue[0])) into.values.put(NamespacedKey.fromString(key.toString()), type.parser.apply(typeAndValue[1]));
        });
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
