/*
 * Keeps all plugin state in one in-memory YAML tree, and every change writes the whole tree back
 * through flush(). The tree is stored as the single 'main' row of an SQLite table, or in data.yml
 * if SQLite could not be opened. The constructor first moves older file layouts into the database
 * folder, then opens the database, and archives data.yml once SQLite is in use. load copies stored
 * fields into Delivery objects and save rebuilds that subtree from them. The public methods that
 * touch the tree are synchronized on this instance, because they share data and connection.
 */
package com.alvevia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class DataStore {
    private final AlveViaPlugin plugin;
    /**
     * data is the only copy of the state that callers read. A null connection means the store is
     * running in YAML fallback mode.
     */
    private final File file, databaseFile; private final YamlConfiguration data; private Connection connection;
    public DataStore(AlveViaPlugin plugin) {
        // data is filled from data.yml before the database opens. If the database has no 'main'
        // row yet, the flush in openDatabase copies these legacy contents into SQLite.
        this.plugin = plugin; file = new File(plugin.getDataFolder(), "data.yml"); data = YamlConfiguration.loadConfiguration(file);
        File database = new File(plugin.getDataFolder(), "database");
        if (!database.exists()) database.mkdirs();
        File oldBackups = new File(plugin.getDataFolder(), "backups"), newBackups = new File(database, "backups");
        // The folder is moved only when the new location does not exist yet, so backups already
        // there are never replaced. A failed move is only logged.
        if (oldBackups.exists() && !newBackups.exists()) try { Files.move(oldBackups.toPath(), newBackups.toPath()); } catch (IOException exception) { plugin.getLogger().warning("Eski yedek klasoru tasinamadi: " + exception.getMessage()); }
        databaseFile = new File(database, "delivery.db");
        File legacyDb = new File(plugin.getDataFolder(), "delivery.db");
        // The database is moved only when no database exists at the new path. A failed move leaves
        // the old file where it was and a new empty database is created.
        if (!databaseFile.exists() && legacyDb.exists()) try { Files.move(legacyDb.toPath(), databaseFile.toPath()); } catch (IOException exception) { plugin.getLogger().warning("Eski veritabani tasinamadi: " + exception.getMessage()); }
        openDatabase();
        // data.yml is archived only after SQLite opened, because with a null connection data.yml
        // stays the live store. REPLACE_EXISTING overwrites any earlier archive.
        if (connection != null && file.exists()) { File legacy = new File(database, "legacy-data.yml"); try { Files.move(file.toPath(), legacy.toPath(), StandardCopyOption.REPLACE_EXISTING); } catch (IOException exception) { plugin.getLogger().warning("Eski data.yml arsivlenemedi: " + exception.getMessage()); } }
    }
    private void openDatabase() {
        // Creates the table if needed, then loads the stored text into data, or seeds the row from
        // the current tree when the row is missing. Any failure here sets connection to null, so
        // every later flush writes data.yml instead.
        try { Class.forName("org.sqlite.JDBC"); connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath()); try (Statement statement = connection.createStatement()) { statement.executeUpdate("CREATE TABLE IF NOT EXISTS storage (id TEXT PRIMARY KEY, yaml TEXT NOT NULL)"); try (ResultSet result = statement.executeQuery("SELECT yaml FROM storage WHERE id='main'")) { if (result.next()) data.loadFromString(result.getString(1)); else flush(); } } }
        catch (Exception exception) { plugin.getLogger().severe("SQLite acilamadi, YAML yedegi kullaniliyor: " + exception.getMessage()); connection = null; }
    }
    /**
     * Reads each delivery from deliveries.<id>. and writes the values straight into its fields. A
     * malformed entry is skipped on its own and does not abort the rest.
     */
    public void load(Collection<Delivery> deliveries) {
        for (Delivery delivery : deliveries) {
            String base = "deliveries." + delivery.id + ".";
            delivery.active = data.getBoolean(base + "active", false); delivery.testMode = data.getBoolean(base + "test-mode", false);
            // A blank value gives a null end time. A value that does not parse leaves endsAt as it
            // was and marks the delivery inactive.
            String end = data.getString(base + "ends-at", ""); try { delivery.endsAt = end.isBlank() ? null : Instant.parse(end); } catch (Exception ignored) { delivery.active = false; }
            // A delivery with no end time, or an end already in the past, never loads as active,
            // whatever the stored flag says.
            if (delivery.endsAt == null || delivery.endsAt.isBefore(Instant.now())) delivery.active = false;
            loadMaterials(data.getConfigurationSection(base + "shared-progress"), delivery.sharedProgress);
            ConfigurationSection personal = data.getConfigurationSection(base + "personal-progress");
            // Each player's map starts with every currently required material at 0 before stored
            // values are applied. Materials that are no longer required are dropped, and keys that
            // are not UUIDs are skipped.
            if (personal != null) for (String key : personal.getKeys(false)) try { Map<Material,Integer> map = new LinkedHashMap<>(); delivery.requirements.keySet().forEach(m -> map.put(m,0)); loadMaterials(personal.getConfigurationSection(key), map); delivery.personalProgress.put(UUID.fromString(key), map); } catch (IllegalArgumentException ignored) {}
            ConfigurationSection contributions = data.getConfigurationSection(base + "contributions");
            // Keys that do not parse as UUIDs are silently skipped here and in the two lists
            // below.
            if (contributions != null) for (String key : contributions.getKeys(false)) try { delivery.contributions.put(UUID.fromString(key), contributions.getInt(key)); } catch (IllegalArgumentException ignored) {}
            for (String id : data.getStringList(base + "completed-players")) try { delivery.completedPlayers.add(UUID.fromString(id)); } catch (IllegalArgumentException ignored) {}
            for (String id : data.getStringList(base + "accepted-groups")) try { delivery.acceptedGroups.add(UUID.fromString(id)); } catch (IllegalArgumentException ignored) {}
            // An unparsable town id leaves winningTown unchanged.
            String town = data.getString(base + "winning-town", ""); try { delivery.winningTown = town.isBlank() ? null : UUID.fromString(town); } catch (IllegalArgumentException ignored) {}
            ConfigurationSection groups = data.getConfigurationSection(base + "group-contributions");
            // The nesting is group, then player, then amount. A bad group key drops the whole
            // group, while a bad player key drops only that player's entry.
            if (groups != null) for (String group : groups.getKeys(false)) try { UUID groupId = UUID.fromString(group); Map<UUID,Integer> amounts = new LinkedHashMap<>(); ConfigurationSection section = groups.getConfigurationSection(group); if (section != null) for (String key : section.getKeys(false)) try { amounts.put(UUID.fromString(key), section.getInt(key)); } catch (IllegalArgumentException ignored) {} delivery.groupContributions.put(groupId, amounts); } catch (IllegalArgumentException ignored) {}
        }
    }
    /**
     * Only names that resolve to a material already present in target are applied, and negative
     * amounts are clamped to 0. A null section leaves target untouched.
     */
    private void loadMaterials(ConfigurationSection section, Map<Material,Integer> target) { if (section != null) for (String key : section.getKeys(false)) { Material material = Material.matchMaterial(key); if (material != null && target.containsKey(material)) target.put(material, Math.max(0, section.getInt(key))); } }
    public synchronized void save(Collection<Delivery> deliveries) {
        // The subtree is cleared first so that deliveries, or map entries, removed since the last
        // save do not linger in storage.
        data.set("deliveries", null);
        for (Delivery delivery : deliveries) {
            String base = "deliveries." + delivery.id + ".";
            // A null end time is written as an empty string, which load reads back as null.
            data.set(base + "active", delivery.active); data.set(base + "test-mode", delivery.testMode); data.set(base + "ends-at", delivery.endsAt == null ? "" : delivery.endsAt.toString());
            delivery.sharedProgress.forEach((m,a) -> data.set(base + "shared-progress." + m.name(), a));
            delivery.personalProgress.forEach((p,map) -> map.forEach((m,a) -> data.set(base + "personal-progress." + p + "." + m.name(), a)));
            delivery.contributions.forEach((p,a) -> data.set(base + "contributions." + p, a));
            data.set(base + "completed-players", delivery.completedPlayers.stream().map(UUID::toString).toList());
            data.set(base + "accepted-groups", delivery.acceptedGroups.stream().map(UUID::toString).toList());
            data.set(base + "winning-town", delivery.winningTown == null ? "" : delivery.winningTown.toString());
            delivery.groupContributions.forEach((group, amounts) -> amounts.forEach((player, amount) -> data.set(base + "group-contributions." + group + "." + player, amount)));
        }
        flush();
    }
    /**
     * An entry is stored at most once per player.
     */
    public synchronized void addPending(UUID player, String deliveryId) { List<String> list = new ArrayList<>(data.getStringList("pending-rewards." + player)); if (!list.contains(deliveryId)) list.add(deliveryId); data.set("pending-rewards." + player, list); flush(); }
    /**
     * Removes the player's pending list and returns a copy of it, which is empty if there was
     * none. The removal is flushed before returning, so a second call returns an empty list.
     */
    public synchronized List<String> takePending(UUID player) { List<String> list = new ArrayList<>(data.getStringList("pending-rewards." + player)); data.set("pending-rewards." + player, null); flush(); return list; }
    /**
     * Adds the amount to the lifetime total and to the daily, weekly and monthly counters. The
     * stored name is refreshed on every call, because the leaderboard shows it.
     */
    public synchronized void addContribution(UUID player, String name, int amount) {
        String base = "statistics." + player + ".";
        data.set(base + "name", name); data.set(base + "contribution", data.getLong(base + "contribution", 0) + amount);
        for (String period : List.of("daily", "weekly", "monthly")) addPeriodPoints(player, period, periodKey(period), amount);
        flush();
    }
    /**
     * The current key of a period. The ISO week-based year is paired with the ISO week number, so
     * a week that spans New Year keeps one key.
     */
    private static String periodKey(String period) { LocalDate now = LocalDate.now(); return period.equals("daily") ? now.toString() : period.equals("weekly") ? weekKey(now) : YearMonth.now().toString(); }
    /**
     * The week number is not zero-padded, so week 5 gives "<year>-5".
     */
    private static String weekKey(LocalDate date) { return date.get(WeekFields.ISO.weekBasedYear()) + "-" + date.get(WeekFields.ISO.weekOfWeekBasedYear()); }
    /**
     * A key that differs from the stored one marks the start of a new period, so points restart at
     * 0 and the claimed flag is cleared. This method does not flush; its caller does.
     */
    private void addPeriodPoints(UUID player, String period, String key, int amount) {
        String base = "period-points." + player + "." + period + ".";
        if (!key.equals(data.getString(base + "key"))) { data.set(base + "key", key); data.set(base + "points", 0); data.set(base + "claimed", false); }
        data.set(base + "points", data.getLong(base + "points", 0) + amount);
    }
    /**
     * For each enabled period, a reward fires once the points reach a positive threshold while
     * claimed is still false. A threshold of 0 or less disables it. Example: with threshold 500
     * and 520 points, the commands run with %points% set to 520, and later calls skip it until a
     * new period key resets claimed.
     */
    public synchronized void checkPeriodRewards(Player player) {
        for (String period : List.of("daily", "weekly", "monthly")) {
            String listPath = "contribution-period-rewards." + period + ".";
            if (!plugin.getConfig().getBoolean(listPath + "enabled", true)) continue;
            String base = "period-points." + player.getUniqueId() + "." + period + ".";
            long points = data.getLong(base + "points", 0);
            int threshold = plugin.getConfig().getInt(listPath + "threshold", 0);
            if (threshold > 0 && points >= threshold && !data.getBoolean(base + "claimed", false)) {
                // claimed is set and flushed before the commands are dispatched, so the reward is
                // not repeated within the same period.
                data.set(base + "claimed", true); flush();
                for (String command : plugin.getConfig().getStringList(listPath + "commands")) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()).replace("%points%", Long.toString(points)));
                plugin.languages().send(player, "period-reward-earned", "%period%", plugin.languages().text(player, "period-" + period), "%points%", Long.toString(points));
            }
        }
    }
    /**
     * Points counted under another period's key belong to a past period and count as 0.
     */
    public synchronized long periodPoints(UUID player, String period) { String base = "period-points." + player + "." + period + "."; return periodKey(period).equals(data.getString(base + "key")) ? data.getLong(base + "points", 0) : 0; }
    /**
     * Sorts player statistics by contribution in descending order and keeps the top 45, keyed by
     * the stored name. A missing name shows as "Unknown".
     */
    public synchronized Map<String,Long> leaderboard() { Map<String,Long> result = new LinkedHashMap<>(); ConfigurationSection section = data.getConfigurationSection("statistics"); if (section == null) return result; section.getKeys(false).stream().map(section::getConfigurationSection).filter(Objects::nonNull).sorted(Comparator.comparingLong(value -> -value.getLong("contribution", 0))).limit(45).forEach(value -> result.put(value.getString("name", "Unknown"), value.getLong("contribution", 0))); return result; }
    public synchronized long contribution(UUID player) { return data.getLong("statistics." + player + ".contribution", 0); }
    public synchronized void recordHistory(String deliveryId, boolean success) {
        // Entries have the form instant|deliveryId|success, with the newest inserted at the front.
        List<String> history = new ArrayList<>(data.getStringList("history")); history.add(0, Instant.now() + "|" + deliveryId + "|" + success);
        // Only the newest 100 entries are kept.
        if (history.size() > 100) history = new ArrayList<>(history.subList(0, 100)); data.set("history", history); flush();
    }
    public synchronized List<String> history() { return new ArrayList<>(data.getStringList("history")); }
    public synchronized int advanceWeeklyStreak(UUID player) {
        // Last week's key comes from today minus seven days, so a week that crosses New Year gets
        // the same year handling as weekKey. Example: a stored last-week key with streak 3 gives
        // 4.
        String week = periodKey("weekly"), lastWeek = weekKey(LocalDate.now().minusWeeks(1));
        // The same week key keeps the stored streak, the week before adds 1 to it, and any other key
        // restarts it at 1.
        String base = "statistics." + player + ".weekly-"; String stored = data.getString(base + "week"); int streak = week.equals(stored) ? data.getInt(base + "streak", 1) : lastWeek.equals(stored) ? data.getInt(base + "streak", 0) + 1 : 1;
        // Both the week and the streak are stored so that the next call can compare against this
        // week.
        data.set(base + "week", week); data.set(base + "streak", streak); flush(); return streak;
    }
    /**
     * Returns the stored streak without checking its week, or 0 if none is stored.
     */
    public synchronized int weeklyStreak(UUID player) { return data.getInt("statistics." + player + ".weekly-streak", 0); }
    /**
     * The level is 1 + xp / xp-per-level, with the divisor clamped to at least 1. Example: 1200 xp
     * at 500 per level gives level 3.
     */
    public synchronized int addTownCompletion(UUID town, String name) { String base = "towns." + town + "."; data.set(base + "name", name); data.set(base + "completions", data.getInt(base + "completions", 0) + 1); int xp = data.getInt(base + "xp", 0) + plugin.getConfig().getInt("towny.level-xp-per-completion", 100); data.set(base + "xp", xp); flush(); return 1 + xp / Math.max(1, plugin.getConfig().getInt("towny.xp-per-level", 500)); }
    public synchronized void addTownContribution(UUID town, String name, int amount) { String base = "towns." + town + "."; data.set(base + "name", name); data.set(base + "contribution", data.getLong(base + "contribution", 0) + amount); flush(); }
    /**
     * Same ranking as the player leaderboard, but over town contributions.
     */
    public synchronized Map<String,Long> townLeaderboard() { Map<String,Long> result = new LinkedHashMap<>(); ConfigurationSection section = data.getConfigurationSection("towns"); if (section == null) return result; section.getKeys(false).stream().map(section::getConfigurationSection).filter(Objects::nonNull).sorted(Comparator.comparingLong(value -> -value.getLong("contribution", 0))).limit(45).forEach(value -> result.put(value.getString("name", "Unknown"), value.getLong("contribution", 0))); return result; }
    /**
     * Returns true only on the first claim of a key. The flag is flushed before returning.
     */
    public synchronized boolean claimRewardOnce(String key) { if (data.getBoolean("claimed-rewards." + key, false)) return false; data.set("claimed-rewards." + key, true); flush(); return true; }
    public synchronized void backup() {
        // Runs only with SQLite and with backups enabled. The flush makes the copy include the
        // latest state.
        if (connection != null && plugin.getConfig().getBoolean("backup.enabled", true)) try {
            flush(); File folder = new File(databaseFile.getParentFile(), "backups"); Files.createDirectories(folder.toPath());
            File target = new File(folder, "delivery-" + System.currentTimeMillis() + ".db");
            // VACUUM INTO writes a copy of the database to the target file. Single quotes in the
            // path are doubled to fit the SQL string literal.
            try (Statement statement = connection.createStatement()) { statement.execute("VACUUM INTO '" + target.getAbsolutePath().replace("'", "''") + "'"); }
            // Keeps the newest keep-count .db files by modification time, with a minimum of 1.
            // Example: keep 10 with 12 files deletes the two oldest.
            File[] backups = folder.listFiles((dir, name) -> name.endsWith(".db")); if (backups != null) { Arrays.sort(backups, Comparator.comparingLong(File::lastModified).reversed()); int keep = Math.max(1, plugin.getConfig().getInt("backup.keep-count", 10)); for (int i = keep; i < backups.length; i++) Files.deleteIfExists(backups[i].toPath()); }
        } catch (Exception exception) { plugin.getLogger().warning("Yedek olusturulamadi: " + exception.getMessage()); }
    }
    /**
     * Flushes before closing so the last state reaches storage.
     */
    public synchronized void close() { flush(); try { if (connection != null) connection.close(); } catch (Exception ignored) {} }
    /**
     * Serializes the whole tree and upserts it as row 'main'. Failures are logged, not thrown, so
     * memory can get ahead of storage.
     */
    private void flush() {
        if (connection == null) { try { data.save(file); } catch (IOException exception) { plugin.getLogger().severe("data.yml kaydedilemedi: " + exception.getMessage()); } return; }
        try (PreparedStatement s = connection.prepareStatement("INSERT INTO storage(id,yaml) VALUES('main',?) ON CONFLICT(id) DO UPDATE SET yaml=excluded.yaml")) { s.setString(1, data.saveToString()); s.executeUpdate(); }
        catch (Exception exception) { plugin.getLogger().severe("SQLite kaydi basarisiz: " + exception.getMessage()); }
    }
}
