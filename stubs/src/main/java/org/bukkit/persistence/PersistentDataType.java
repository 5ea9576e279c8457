// Stand-in for Bukkit's PersistentDataType, made for this project; not the real API.
package org.bukkit.persistence;

import java.util.List;
import java.util.function.Function;

/** A kind of value a persistent data container stores; a value reads back only as its own kind. */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>("STRING", String.class, s -> s);
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>("BYTE", Byte.class, Byte::valueOf);
    static final List<PersistentDataType<?, ?>> ALL = List.of(STRING, BYTE);

    final String name;
    final Function<String, C> parser;
    private final Class<C> type;

    private PersistentDataType(String name, Class<C> type, Function<String, C> parser) { this.name = name; this.type = type; this.parser = parser; }

    public Class<C> getComplexType() { return type; }
}
