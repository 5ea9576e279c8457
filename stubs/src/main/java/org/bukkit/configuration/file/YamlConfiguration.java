// Stand-in for Bukkit's YamlConfiguration, made for this project; not the real API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.*;

import org.bukkit.Location;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** YAML through SnakeYAML: nested maps become sections, maps tagged "==: ItemStack" or "==: Location" those objects. */
public class YamlConfiguration extends FileConfiguration {

    /** Reads the file; a missing or unreadable one gives an empty configuration (the error goes to stderr). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // Checks that the file exists first and reports failures on stderr; Bukkit ignores
        // FileNotFoundException and sends other load errors to the server logger at SEVERE.
        if (file.exists()) try { config.load(file); } catch (IOException | InvalidConfigurationException e) { System.err.println("Cannot load " + file + ": " + e); }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try { config.load(reader); } catch (IOException | InvalidConfigurationException e) { System.err.println("Cannot load configuration: " + e); }
        return config;
    }

    @Override public String saveToString() { return map.isEmpty() ? "" : yaml().dump(plain(this, true)); }

    @Override public void loadFromString(String text) throws InvalidConfigurationException {
        Object root;
        try { root = yaml().load(text); } catch (YAMLException e) { throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e); }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("Top level is not a map", null);
        map.clear();
        if (root != null) ((Map<?, ?>) revive(root)).forEach((k, v) -> { if (v != null) map.put((String) k, copy(v)); });
    }

    private static Object revive(Object value) {
        if (value instanceof List<?> l) return new ArrayList<>(l.stream().map(YamlConfiguration::revive).toList());
        if (!(value instanceof Map<?, ?> m)) return value;
        Map<String, Object> result = new LinkedHashMap<>();
        m.forEach((k, v) -> result.put(String.valueOf(k), revive(v)));
        Object tag = result.get("==");
        // Only these two tags become objects here; Bukkit turns any class registered with
        // ConfigurationSerialization back into an object.
        return "ItemStack".equals(tag) ? ItemStack.deserialize(result) : "Location".equals(tag) ? Location.deserialize(result) : result;
    }

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        options.setWidth(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }
}
