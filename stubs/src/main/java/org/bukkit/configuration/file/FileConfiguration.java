// Stand-in for Bukkit's FileConfiguration, made for this project; not the real API.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

/**
 * Extends ConfigurationSection as a class here; in Bukkit ConfigurationSection is an interface and
 * FileConfiguration extends MemoryConfiguration.
 */
public abstract class FileConfiguration extends ConfigurationSection {
    public abstract String saveToString();

    /** Replaces the contents with those read from the text. */
    public abstract void loadFromString(String text) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException { loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8)); }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        loadFromString(text.toString());
    }
}
