/*
 * Converts between minute counts and short readable durations in English or Turkish. format picks
 * the largest unit that fits the count, and parseMinutes reads a number with an optional unit word
 * back into whole minutes. Both use the same unit sizes of 60, 1440, 10080 and 43200 minutes, so
 * "2 weeks" parses to 20160 and formats back as "2 weeks".
 */
package com.alvevia;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DurationText {
    /**
     * Group 1 is the number, with a dot or comma as the decimal separator, and group 2 is an
     * optional run of letters. So "90", "1,5h" and "2 saat" match, while "-5" and "1h30" do not.
     */
    private static final Pattern INPUT = Pattern.compile("^([0-9]+(?:[.,][0-9]+)?)\\s*([\\p{L}]+)?$");

    private DurationText() {}

    public static String format(long rawMinutes, String language) {
        boolean turkish = "tr".equalsIgnoreCase(language);
        double value;
        String one;
        String many;
        // Months and weeks are chosen only on exact multiples, but days and hours take any value
        // at or above their size. So 2880 gives "2 days", 2160 gives "1.5 days" and 90 gives "1.5
        // hours".
        if (rawMinutes >= 43200L && rawMinutes % 43200L == 0) {
            value = rawMinutes / 43200.0; one = turkish ? "ay" : "month"; many = turkish ? "ay" : "months";
        } else if (rawMinutes >= 10080L && rawMinutes % 10080L == 0) {
            value = rawMinutes / 10080.0; one = turkish ? "hafta" : "week"; many = turkish ? "hafta" : "weeks";
        } else if (rawMinutes >= 1440L) {
            value = rawMinutes / 1440.0; one = turkish ? "gün" : "day"; many = turkish ? "gün" : "days";
        } else if (rawMinutes >= 60L) {
            value = rawMinutes / 60.0; one = turkish ? "saat" : "hour"; many = turkish ? "saat" : "hours";
        } else {
            value = rawMinutes; one = turkish ? "dakika" : "minute"; many = turkish ? "dakika" : "minutes";
        }
        // A value within 0.0001 of a whole number prints with no decimals. Any other value is
        // rounded to one decimal with a dot, whatever the default locale, so 100 minutes, which is
        // 1.666 hours, prints "1.7 hours".
        String number = Math.abs(value - Math.rint(value)) < 0.0001 ? Long.toString(Math.round(value))
            : String.format(Locale.US, "%.1f", value);
        // The singular is used only for a value of about exactly 1, so "1 day" but "1.5 days".
        // Turkish uses the same form in both cases.
        return number + " " + (Math.abs(value - 1.0) < 0.0001 ? one : many);
    }

    public static long parseMinutes(String input) {
        // Lower-casing, decomposing and then stripping combining marks turns "gün" and "GÜN" into
        // "gun", which is the form the unit table lists.
        String normalized = Normalizer.normalize(input.trim().toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
            .replaceAll("\\p{M}+", "");
        Matcher matcher = INPUT.matcher(normalized);
        if (!matcher.matches()) throw new IllegalArgumentException();
        double amount = Double.parseDouble(matcher.group(1).replace(',', '.'));
        // A bare number with no unit is read as minutes.
        String unit = matcher.group(2) == null ? "m" : matcher.group(2);
        double multiplier = switch (unit) {
            case "m", "min", "mins", "minute", "minutes", "dk", "dakika" -> 1.0;
            case "h", "hr", "hrs", "hour", "hours", "saat" -> 60.0;
            case "d", "day", "days", "gun" -> 1440.0;
            case "w", "week", "weeks", "hafta" -> 10080.0;
            case "mo", "month", "months", "ay" -> 43200.0;
            default -> throw new IllegalArgumentException();
        };
        // The result is rounded to the nearest minute and is at least 1, so "1.5h" gives 90 and
        // "0" gives 1.
        return Math.max(1L, Math.round(amount * multiplier));
    }
}
