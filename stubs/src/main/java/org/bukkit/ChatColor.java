// Stand-in for Bukkit's ChatColor, made for this project; not the real API.
package org.bukkit;

public enum ChatColor {
    /**
     * Only three colours exist in this stub; Bukkit's ChatColor has every colour and format code.
     */
    GOLD('6'), GRAY('7'), DARK_GRAY('8');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnorABCDEFKLMNOR";
    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return "" + COLOR_CHAR + code; }

    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++)
            if (c[i] == altChar && CODES.indexOf(c[i + 1]) >= 0) { c[i] = COLOR_CHAR; c[i + 1] = Character.toLowerCase(c[i + 1]); }
        return new String(c);
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00A7[0-9a-fk-orx]", "");
    }
}
