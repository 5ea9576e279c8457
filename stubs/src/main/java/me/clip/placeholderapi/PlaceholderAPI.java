// Stand-in for PlaceholderAPI's PlaceholderAPI, made for this project; not the real API.
package me.clip.placeholderapi;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");

    private PlaceholderAPI() { }

    /** Replaces each %identifier_params% by the expansion's answer; unknown ones and null answers stay as typed. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) return null;
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            m.appendReplacement(result, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(result).toString();
    }

    public static boolean registerExpansion(PlaceholderExpansion e) { return EXPANSIONS.putIfAbsent(e.getIdentifier().toLowerCase(Locale.ROOT), e) == null; }
    public static void unregisterExpansion(PlaceholderExpansion e) { EXPANSIONS.remove(e.getIdentifier().toLowerCase(Locale.ROOT), e); }

    /** For the host: forgets every expansion. */
    public static void reset() { EXPANSIONS.clear(); }
}
