/*
 * Keeps a Turkish and an English message table. Each table is built from the bundled
 * messages_<code>.yml defaults merged with an editable copy under lang/ in the data folder. text
 * looks up a key in the sender's language, fills in the placeholders and converts & colour codes,
 * and send puts the prefix message in front. A key found in neither source comes back as the key
 * itself.
 */
package com.alvevia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** Loads bundled language files and resolves the client locale for players. */
public final class LanguageService {
    private final AlveViaPlugin plugin;
    private final Map<String, Map<String, String>> messages = new HashMap<>();

    /**
     * Both tables are loaded here, and language only ever returns "tr" or "en", so the lookup in
     * text always finds a table.
     */
    public LanguageService(AlveViaPlugin plugin) { this.plugin = plugin; load("tr"); load("en"); }

    private void load(String code) {
        File directory = new File(plugin.getDataFolder(), "lang");
        if (!directory.exists()) directory.mkdirs();
        File file = new File(directory, "messages_" + code + ".yml");
        File legacy = new File(plugin.getDataFolder(), "messages_" + code + ".yml");
        // An older copy in the data folder root is moved into lang/ only when lang/ has none yet.
        // If the move fails, the failure is logged and loading goes on with whatever is at the new
        // path.
        if (!file.exists() && legacy.exists()) try { Files.move(legacy.toPath(), file.toPath()); }
            catch (IOException exception) { plugin.getLogger().warning("Eski dil dosyasi tasinamadi: " + exception.getMessage()); }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        Map<String, String> values = new HashMap<>();
        try (InputStream stream = plugin.getResource("messages_" + code + ".yml")) {
            if (stream != null) {
                YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
                // Only string values are taken; sections and lists are skipped.
                for (String key : defaults.getKeys(true)) if (defaults.isString(key)) {
                    String fallback = defaults.getString(key, key);
                    values.put(key, fallback);
                    // A key is written from the bundled default when it is missing, or when its
                    // value equals its own name, as in "prefix: prefix".
                    boolean missingOrUnchanged = !config.isSet(key)
                        || key.equals(config.getString(key));
                    if (missingOrUnchanged) config.set(key, fallback);
                }
                config.save(file);
            }
        } catch (IOException exception) { plugin.getLogger().warning("Dil dosyasi guncellenemedi: " + exception.getMessage()); }
        // Values from the file on disk override the defaults, except a value equal to its own key,
        // which is ignored.
        for (String key : config.getKeys(true)) if (config.isString(key)) {
            String value = config.getString(key, key);
            if (!key.equals(value)) values.put(key, value);
        }
        messages.put(code, values);
    }

    public String language(CommandSender sender) {
        // A player's client locale decides only in "client" mode. The console, other senders and
        // any other mode use default-language, and any value other than tr becomes en.
        if (sender instanceof Player player
            && plugin.getConfig().getString("language-mode", "client").equalsIgnoreCase("client")) {
            return player.locale().getLanguage().equalsIgnoreCase("tr") ? "tr" : "en";
        }
        String configured = plugin.getConfig().getString("default-language", "en");
        return configured.equalsIgnoreCase("tr") ? "tr" : "en";
    }

    public String text(CommandSender sender, String key, String... replacements) {
        String value = messages.get(language(sender)).getOrDefault(key, key);
        // Replacements are read as pairs, such as "%amount%" then "5", and applied in order before
        // the colour codes are converted. A trailing unpaired element is ignored.
        for (int index = 0; index + 1 < replacements.length; index += 2) {
            value = value.replace(replacements[index], replacements[index + 1]);
        }
        return ChatColor.translateAlternateColorCodes('&', value);
    }

    public void send(CommandSender sender, String key, String... replacements) {
        sender.sendMessage(text(sender, "prefix") + text(sender, key, replacements));
    }
}
