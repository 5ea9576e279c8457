/*
 * Drives the plug-in end to end through the host's typed lines (join, cmd, click, chat, tick,
 * restart), checks the printed output and the live Delivery objects, and also calls DurationText
 * directly. Each test builds its state with create and menu clicks. Some tests then stop the host
 * to edit or move files on disk, start it again, and assert what was loaded, migrated or
 * announced.
 */
package com.alvevia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Leans on HostFixture for host, run, create, freshMinute, plugin() and folder(). Each run call
 * returns the text printed for its lines, and the assertions search that text.
 */
class ServerJobsTest extends HostFixture {
    /**
     * Used by hhmm and by the first test's day lookup, so it has to match the plug-in's configured
     * timezone; the first test changes both together.
     */
    ZoneId zone = ZoneId.of("Europe/Istanbul");

    File file(String path) { return new File(folder(), path); }

    /**
     * Gives the current wall time in zone, shifted by the given minutes, as zero-padded HH:mm (for
     * example 09:05 at five past nine), the form the time entries are typed in.
     */
    String hhmm(int plusMinutes) { return LocalTime.now(zone).plusMinutes(plusMinutes).format(DateTimeFormatter.ofPattern("HH:mm")); }

    /** Scheduled start on set times and days, announcement before, expiry. */
    @Test void scheduledStartAnnouncementAndExpiry() throws Exception {
        // Picks a fixed offset that puts local time at hour 12: for a UTC hour h the offset is
        // floorMod(23 - h, 24) - 11, so h = 5 gives +7 and a local hour of 12, and every h in
        // 0..23 lands on 12. The ten-minute lead added later therefore stays on the same local day
        // as the day slot chosen below.
        zone = ZoneOffset.ofHours(Math.floorMod(23 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24) - 11);
        // Saved and followed by a restart so the new timezone is in force before any time is
        // entered.
        plugin().getConfig().set("timezone", zone.getId()); plugin().saveConfig(); run("restart");
        Delivery d = create("DIAMOND", 10);
        // getDayOfWeek numbers Monday to Sunday as 1 to 7, so today's slot is 10 to 16; a
        // Wednesday gives "click Admin 12".
        String today = "click Admin " + (9 + ZonedDateTime.now(zone).getDayOfWeek().getValue());
        freshMinute();
        String out = run("click Admin 1", "click Admin 24", "click Admin 20", today, "click Admin 26", "tick 20");
        assertFalse(out.contains("has started"), out);
        // Clicks every day slot from 10 to 16 except today's, and the start is still expected not
        // to happen afterwards.
        run("click Admin 20"); for (int slot = 10; slot <= 16; slot++) if (!today.endsWith(" " + slot)) run("click Admin " + slot);
        out = run("click Admin 26", "tick 20");
        assertFalse(out.contains("has started"), out);
        out = run("click Admin 20", today, "click Admin 26", "click Admin 22", "chat Admin " + hhmm(10), "tick 20", "tick 20");
        assertTrue(out.contains("[Admin] chat: [Delivery] Delivery " + d.id + " has started and ends in 1 day."), out);
        // Counts the announcement across both ticks. Split with limit -1 keeps a trailing empty
        // piece, so n occurrences always give n + 1 pieces, and exactly one occurrence is required
        // even though two ticks ran.
        assertEquals(1, out.split("Delivery " + d.id + " starts in 10 minutes\\.", -1).length - 1, out);
        // Moving the end one second into the past makes the next tick see the running delivery as
        // over.
        d.endsAt = Instant.now().minusSeconds(1);
        out = run("tick 20");
        assertTrue(out.contains("[Admin] chat: [Delivery] Delivery " + d.id + " ended without being completed."), out);
        assertFalse(d.active);
        // The newest history entry, at index 0, must end with a pipe, the id, a pipe and false,
        // matching the uncompleted end announced above.
        assertTrue(plugin().dataStore().history().get(0).endsWith("|" + d.id + "|false"));
    }

    /** Emergency deliveries turned on in the feature menu start with their own duration. */
    @Test void emergencyDelivery() {
        Delivery d = create("DIAMOND", 10);
        String out = run("cmd Admin delivery admin", "click Admin 14", "click Admin 11", "click Admin 16", "click Admin 16 right", "chat Admin 100", "tick 20");
        assertTrue(out.contains("[Admin] chat: [Delivery] EMERGENCY! Delivery " + d.id + " has started and ends in 15 minutes!"), out);
        assertTrue(d.active && d.emergency);
        // toMinutes truncates, so a 15-minute window read a moment after it began measures 14
        // whole minutes.
        assertEquals(14, Duration.between(Instant.now(), d.endsAt).toMinutes());
    }

    /** Progress survives restart in SQLite, and in data.yml when SQLite cannot open. */
    @Test void progressSurvivesRestartInSqliteAndYamlFallback() throws Exception {
        Delivery d = create("DIAMOND", 10);
        run("click Admin 24", "hand Admin STONE 1", "give Admin DIAMOND 4", "cmd Admin delivery", "click Admin 0", "restart");
        String out = run("cmd Admin delivery");
        // Four of the ten diamonds were handed in before the restart, so 10 - 4 = 6 remain after
        // reloading from SQLite.
        assertTrue(out.contains("Remaining: 6 of 10"), out);
        assertTrue(file("database/delivery.db").isFile());
        host.stop();
        Files.delete(file("database/delivery.db").toPath());
        // A directory with the database's name stops SQLite from opening it at the next start,
        // which forces the data.yml fallback.
        assertTrue(file("database/delivery.db").mkdir());
        host.start();
        run("cmd Admin delivery admin", "click Admin 12", "click Admin 0", "give Admin DIAMOND 3", "cmd Admin delivery", "click Admin 0", "restart");
        assertTrue(file("data.yml").isFile());
        out = run("cmd Admin delivery");
        // The expected 7 is 10 - 3: the four recorded in the removed database do not carry over
        // into the fallback.
        assertTrue(out.contains("Remaining: 7 of 10"), out);
    }

    /** Legacy files move into database/, lang/ and logs/; backups are kept to keep-count. */
    @Test void legacyMovesAndBackups() throws Exception {
        Delivery d = create("DIAMOND", 10);
        run("click Admin 24");
        host.stop();
        // Puts the database, the English language file and the audit log back at the top of the
        // data folder, and moves database/ aside, so the next start has to move them into their
        // folders again.
        Files.move(file("database/delivery.db").toPath(), file("delivery.db").toPath());
        assertTrue(file("database").renameTo(file("old")) && file("backups").mkdir());
        // A stale backup in the top-level backups folder, expected afterwards under
        // database/backups.
        Files.writeString(file("backups/delivery-1.db").toPath(), "x");
        Files.move(file("lang/messages_en.yml").toPath(), file("messages_en.yml").toPath());
        Files.move(file("logs/audit.yml").toPath(), file("audit.yml").toPath());
        host.start();
        assertTrue(plugin().deliveries().find(d.id).active);
        assertTrue(file("database/backups/delivery-1.db").isFile() && file("lang/messages_en.yml").isFile() && file("logs/audit.yml").isFile());
        assertFalse(file("delivery.db").exists() || file("backups").exists() || file("messages_en.yml").exists() || file("audit.yml").exists());
        plugin().getConfig().set("backup.keep-count", 2);
        // Modification times are in milliseconds since the epoch: delivery-2 at 2000, delivery-3
        // at 3000 and (below) delivery-1 at 500, all older than the backup the tick writes.
        for (int i = 2; i <= 3; i++) { File old = file("database/backups/delivery-" + i + ".db"); Files.writeString(old.toPath(), "x"); old.setLastModified(1000L * i); }
        file("database/backups/delivery-1.db").setLastModified(500L);
        run("tick 72000");
        // With keep-count 2, the two newest by modification time are expected to stay: delivery-3
        // and the new backup, whose name holds a 13-digit number. delivery-1 and delivery-2 must
        // be gone.
        String[] left = file("database/backups").list();
        assertEquals(2, left.length, String.join(",", left));
        assertTrue(List.of(left).contains("delivery-3.db") && List.of(left).stream().anyMatch(n -> n.matches("delivery-\\d{13}\\.db")), String.join(",", left));
    }

    /** Language files in lang/, edited texts used after restart, per-player and fixed language. */
    @Test void languageFilesAndPerPlayerLanguage() throws Exception {
        assertTrue(file("lang/messages_en.yml").isFile() && file("lang/messages_tr.yml").isFile());
        YamlConfiguration en = YamlConfiguration.loadConfiguration(file("lang/messages_en.yml"));
        // The edited title must still be shown after the restart, so the plug-in has to read lang/
        // files rather than replace them.
        en.set("menu-title", "Hand-ins"); en.save(file("lang/messages_en.yml"));
        run("restart");
        String out = run("join Bob en_US", "join Ali tr_TR", "cmd Bob delivery", "cmd Ali teslimat");
        assertTrue(out.contains("[Bob] opens \"Hand-ins\""), out);
        // Ali joined with tr_TR, so he gets the Turkish title and empty-list text, and teslimat
        // works as a command name.
        assertTrue(out.contains("[Ali] opens \"Teslimatlar\"") && out.contains("Şu anda aktif teslimat yok."), out);
        // Set without saving or restarting, so these two keys are expected to be read when used;
        // in server mode Bob's en_US locale no longer decides the language.
        plugin().getConfig().set("language-mode", "server"); plugin().getConfig().set("default-language", "tr");
        out = run("cmd Bob teslimat");
        assertTrue(out.contains("[Bob] opens \"Teslimatlar\""), out);
    }

    /** DurationText: format and parseMinutes in both languages. */
    @Test void durationText() {
        assertEquals("45 minutes", DurationText.format(45, "en"));
        assertEquals("1 minute", DurationText.format(1, "en"));
        assertEquals("1 hour", DurationText.format(60, "en"));
        assertEquals("1.5 hours", DurationText.format(90, "en"));
        // Worked cases: 2160 minutes is 36 hours, shown as 1.5 days; 11520 is 8 days, still shown
        // in days; 50400 is 35 days, shown as 5 weeks; 86400 is 60 days, shown as 2 months.
        assertEquals("1.5 days", DurationText.format(2160, "en"));
        assertEquals("8 days", DurationText.format(11520, "en"));
        assertEquals("5 weeks", DurationText.format(50400, "en"));
        assertEquals("2 months", DurationText.format(86400, "en"));
        assertEquals("30 dakika", DurationText.format(30, "tr"));
        assertEquals("2 gün", DurationText.format(2880, "tr"));
        // The language code is matched in any case.
        assertEquals("1 hafta", DurationText.format(10080, "TR"));
        assertEquals(90, DurationText.parseMinutes("90"));
        assertEquals(120, DurationText.parseMinutes("2h"));
        // A comma works as the decimal mark and unit words match in any case, so 1.5 hours gives
        // 90.
        assertEquals(90, DurationText.parseMinutes("1,5 Saat"));
        assertEquals(2880, DurationText.parseMinutes("2 Gün"));
        assertEquals(2880, DurationText.parseMinutes("2 days"));
        assertEquals(3, DurationText.parseMinutes("3 dk"));
        assertEquals(20160, DurationText.parseMinutes("2 hafta"));
        // 1 ay gives 43200, which is 30 days of minutes.
        assertEquals(43200, DurationText.parseMinutes("1 ay"));
        // Results under one minute come out as 1, both for 0 and for 0.001h, which is 0.06
        // minutes.
        assertEquals(1, DurationText.parseMinutes("0"));
        assertEquals(1, DurationText.parseMinutes("0.001h"));
        for (String bad : List.of("", "abc", "5 parsecs", "-5", "1.5.2h"))
            assertThrows(IllegalArgumentException.class, () -> DurationText.parseMinutes(bad), bad);
    }

    /** DataStore.load: a bad UUID key, an unknown material and a bad ends-at are skipped; the rest loads. */
    @Test void malformedStoredDataSkipped() throws Exception {
        Delivery a = create("DIAMOND", 10), b = create("STONE", 10);
        host.stop();
        // With the database file gone, the start below loads from the hand-written data.yml.
        Files.delete(file("database/delivery.db").toPath());
        UUID player = UUID.randomUUID();
        YamlConfiguration data = new YamlConfiguration();
        String pa = "deliveries." + a.id + ".", pb = "deliveries." + b.id + ".";
        data.set(pa + "active", true); data.set(pa + "ends-at", Instant.now().plusSeconds(3600).toString());
        data.set(pa + "shared-progress", Map.of("DIAMOND", 3, "NOT_A_MATERIAL", 5));
        // The bad key is put first in an insertion-ordered map, so the valid entry after it shows
        // that a skipped entry does not end the loop.
        Map<String, Integer> contributions = new LinkedHashMap<>(); contributions.put("not-a-uuid", 4); contributions.put(player.toString(), 3);
        data.set(pa + "contributions", contributions);
        data.set(pa + "completed-players", List.of("bad", player.toString()));
        // "tomorrow" is not an ISO instant, so b is expected to load inactive while its progress
        // still loads.
        data.set(pb + "active", true); data.set(pb + "ends-at", "tomorrow"); data.set(pb + "shared-progress.STONE", 2);
        data.save(file("data.yml"));
        host.start();
        Delivery la = plugin().deliveries().find(a.id), lb = plugin().deliveries().find(b.id);
        assertTrue(la.active);
        assertEquals(Map.of(Material.DIAMOND, 3), la.sharedProgress);
        assertEquals(Map.of(player, 3), la.contributions);
        assertEquals(List.of(player), List.copyOf(la.completedPlayers));
        assertFalse(lb.active);
        assertEquals(Map.of(Material.STONE, 2), lb.sharedProgress);
        // After loading, data.yml is expected to have moved to database/legacy-data.yml.
        assertTrue(file("database/legacy-data.yml").isFile() && !file("data.yml").exists());
    }

    /** DeliveryManager.load: unknown type is SHARED, bad materials and amounts dropped. */
    @Test void malformedDeliveryConfigOnLoad() {
        var c = plugin().getConfig();
        c.set("deliveries.odd.type", "WEIRD");
        // Only DIAMOND should survive: the unknown material and the amounts 0 and -1 are dropped.
        c.set("deliveries.odd.requirements", Map.of("DIAMOND", 2, "NOT_A_MATERIAL", 3, "STONE", 0, "DIRT", -1));
        // Lower-case "personal" is expected to load as PERSONAL.
        c.set("deliveries.per.type", "personal"); c.set("deliveries.per.requirements.STONE", 5);
        plugin().saveConfig();
        run("restart");
        DeliveryManager m = plugin().deliveries();
        assertEquals(Delivery.Type.SHARED, m.find("odd").type);
        assertEquals(Map.of(Material.DIAMOND, 2), m.find("odd").requirements);
        assertEquals(Delivery.Type.PERSONAL, m.find("per").type);
    }

    /** DeliveryManager.tick: a malformed time entry skips only that entry. */
    @Test void malformedTimeEntrySkipped() throws Exception {
        Delivery d = create("DIAMOND", 10);
        freshMinute();
        // "9:5" does not fit HH:mm and must be skipped without blocking the valid current-minute
        // entry after it; the list is set without saving.
        plugin().getConfig().set("deliveries." + d.id + ".times", List.of("9:5", hhmm(0)));
        String out = run("tick 20");
        assertTrue(out.contains("Delivery " + d.id + " has started"), out);
    }
}
