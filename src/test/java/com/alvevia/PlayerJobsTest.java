/*
 * Drives the player side of the delivery plug-in end to end through the console host: commands,
 * tab completion, menus, delivering items, rewards, towns, statistics, streaks, placeholders and
 * boss bars. Deliveries are made through the admin editor by start, which wraps create, cycles the
 * type with editor slot 19 and starts the delivery with slot 24. Other players then act, and the
 * tests check printed output, inventories, experience and the data store. Some tests stop the
 * host, delete its database, write a data.yml by hand and start again, so the plug-in loads that
 * prepared state.
 */
package com.alvevia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class PlayerJobsTest extends HostFixture {
    /**
     * typeClicks cycles editor slot 19 from the default Shared: 0 keeps Shared, 1 gives Personal
     * and 2 gives Town.
     */
    private Delivery start(String material, int amount, int typeClicks) { Delivery d = create(material, amount); run("click Admin 0"); for (int i = 0; i < typeClicks; i++) run("click Admin 19"); run("click Admin 24"); return d; }
    /**
     * Creates town Oakvale with Mayor as mayor and Res as resident, joins both, and starts a Town
     * delivery of 4 diamonds.
     */
    private Delivery town() { run("town Oakvale Mayor Res", "join Mayor en_US", "join Res en_US"); return start("DIAMOND", 4, 2); }
    /**
     * Saving at once puts the value on disk, so a later restart reloads it.
     */
    private void set(String path, Object value) { plugin().getConfig().set(path, value); plugin().saveConfig(); }
    /**
     * Adds up the storage slots whose stacks are similar to the sample, so a renamed diamond and a
     * plain one are counted apart; armour slots are not part of storage contents.
     */
    private int amount(String player, ItemStack like) { return Arrays.stream(host.player(player).getInventory().getStorageContents()).filter(i -> i != null && i.isSimilar(like)).mapToInt(ItemStack::getAmount).sum(); }
    private static void has(String out, String... parts) { for (String p : parts) assertTrue(out.contains(p), p + " missing in:\n" + out); }
    private static void not(String out, String... parts) { for (String p : parts) assertFalse(out.contains(p), p + " found in:\n" + out); }

    /** The player's language word opens the menu, the other word only answers, the console is ignored. */
    @Test void commandOpensMenuInOwnLanguage() {
        // Each player's own-language command opens their menu; the other language's command only
        // gets a chat answer in the player's language.
        String out = run("join Bob en_US", "join Ali tr_TR", "cmd Bob delivery", "cmd Ali teslimat");
        has(out, "[Bob] opens \"Deliveries\"", "[Ali] opens \"Teslimatlar\"");
        out = run("cmd Bob teslimat", "cmd Ali delivery");
        has(out, "[Bob] chat: [Delivery] This command is not available in your language. Please use /delivery.", "[Ali] chat: [Teslimat] Bu komut senin dilinde kullanılamaz. Lütfen /teslimat komutunu kullan.");
        not(out, "opens");
        // The executor is called directly with the console as sender, and run() with no lines
        // returns empty, so the console got nothing printed.
        PluginCommand c = plugin().getCommand("delivery");
        c.getExecutor().onCommand(Bukkit.getConsoleSender(), c, "delivery", new String[0]);
        assertEquals("", run());
    }

    /** Tab completion of the first argument. */
    @Test void tabCompletesFirstArgument() {
        // A trailing space asks for the first argument. Non-op Bob is offered only town, while op
        // Ali gets kasaba and yonetim. A prefix filters without regard to case, so Y gives
        // yonetim, and a second argument gets nothing.
        String out = run("join Bob en_US", "join Ali tr_TR", "op Ali", "tab Bob delivery ", "tab Bob delivery a", "tab Ali teslimat ", "tab Ali teslimat Y", "tab Ali teslimat kasaba x");
        has(out, "[Bob] tab: [town]", "[Bob] tab: []", "[Ali] tab: [kasaba, yonetim]", "[Ali] tab: [yonetim]", "[Ali] tab: []");
    }

    /** The command list holds only the player's language's command. */
    @Test void commandListHoldsOwnLanguageOnly() {
        String out = run("join Bob en_US", "join Ali tr_TR", "commands Bob", "commands Ali");
        // Each list holds the plain and the alvevia: name of the player's own command next to help
        // and msg, and not the other language's.
        has(out, "[Bob] commands: [alvevia:delivery, delivery, help, msg]", "[Ali] commands: [alvevia:teslimat, help, msg, teslimat]");
    }

    /** Delivering from the menu, with action bar, sound, particles, lore and paging. */
    @Test void deliversFromMenu() {
        // Shared delivery of 5; Bob holds only 3, so one click hands in all 3 and leaves 2 still
        // needed.
        start("DIAMOND", 5, 0);
        String out = run("join Bob en_US", "give Bob DIAMOND 3", "cmd Bob delivery");
        has(out, "Remaining: 5 of 5");
        out = run("click Bob 0");
        has(out, "[Bob] actionbar: +3 Diamond delivered - 2 still needed", "[Bob] sound: ENTITY_ITEM_PICKUP", "[world] particle HAPPY_VILLAGER x8", "[Bob] chat: [Delivery] You delivered 3x Diamond.", "Remaining: 2 of 5 | Type: Shared | Your contribution: 3 points");
        assertEquals(0, amount("Bob", new ItemStack(Material.DIAMOND)));
        List<String> ids = new ArrayList<>();
        // With 46 active deliveries the first page shows 45, so the 45th stone delivery is on page
        // two at slot 0. Slot 45 goes back to page one, with the diamond delivery and the 44th
        // stone. The space after each id stops one id from matching as the start of a longer one.
        for (int i = 0; i < 45; i++) ids.add(start("STONE", 1, 0).id);
        out = run("cmd Bob delivery");
        not(out, "ID: " + ids.get(44) + " ");
        has(run("click Bob 53"), "0: STONE x1 \"" + ids.get(44) + " • Stone\"");
        has(run("click Bob 45"), "Remaining: 2 of 5", "ID: " + ids.get(43) + " ");
    }

    /** Completing a shared delivery pays every reward, queues offline contributors, records history and broadcasts. */
    @Test void sharedCompletionPaysRewards() {
        // vault starts the economy host so money can be paid. Carl delivers 1 diamond and quits,
        // so nothing is printed for him while Bob completes the delivery.
        run("vault", "join Bob en_US", "join Carl en_US");
        Delivery d = create("DIAMOND", 4);
        // Rewards tab: the held emeralds become an item reward and the held gold a random item at
        // chance 100, followed by 100 XP, 50 money and a command using %player%. The general tab
        // then starts the delivery.
        run("click Admin 3", "hand Admin EMERALD 2", "click Admin 19", "hand Admin GOLD_INGOT 1", "click Admin 21", "chat Admin 100", "click Admin 22", "chat Admin 100",
            "click Admin 23", "chat Admin 50", "click Admin 24", "chat Admin /say %player% done", "click Admin 0", "click Admin 24");
        run("give Carl DIAMOND 1", "cmd Carl delivery", "click Carl 0", "quit Carl");
        // Bob holds 5 but only 3 are still missing, so 2 diamonds stay in his inventory.
        String out = run("give Bob DIAMOND 5", "cmd Bob delivery", "click Bob 0");
        has(out, "[Bob] chat: [Delivery] Weekly streak 1: +25 bonus XP!", "[Bob] xp +200 (total 200)", "[vault] deposit Bob 50.00 (balance 50.00)", "[console] command: say Bob done",
            "[Bob] chat: [Delivery] Lucky! You won a random bonus item!", "[Bob] chat: [Delivery] You received your delivery rewards!",
            "[Admin] chat: [Delivery] Delivery " + d.id + " has been completed! Rewards go to everyone who helped.");
        not(out, "[Carl]");
        assertEquals(2, amount("Bob", new ItemStack(Material.EMERALD)));
        assertEquals(1, amount("Bob", new ItemStack(Material.GOLD_INGOT)));
        assertEquals(2, amount("Bob", new ItemStack(Material.DIAMOND)));
        // Index 0 is the newest history line, which ends with the delivery id and true.
        assertTrue(plugin().dataStore().history().get(0).endsWith("|" + d.id + "|true"));
    }

    /** Each player completes their own copy of a personal delivery. */
    @Test void personalDeliveryPerPlayer() {
        // Personal type: Bob finishing closes only his copy, the delivery stays active, and Carl
        // still sees the full 2 of 2.
        Delivery d = start("DIAMOND", 2, 1);
        String out = run("join Bob en_US", "join Carl en_US", "give Bob DIAMOND 2", "give Carl DIAMOND 2", "cmd Bob delivery", "click Bob 0");
        has(out, "[Bob] chat: [Delivery] You completed your personal delivery!", "There are no active deliveries right now.");
        assertTrue(d.active);
        has(run("cmd Carl delivery"), "Remaining: 2 of 2");
        has(run("click Carl 0"), "[Carl] chat: [Delivery] You completed your personal delivery!");
    }

    /** Town menu, contract by the mayor, town told, town progress, bank reward, level up, competition winner. */
    @Test void townDeliveryFlow() {
        set("towny.xp-per-level", 100);
        // With towny.xp-per-level set to 100 before the delivery starts, one completion is enough
        // for the town's level-up message.
        Delivery d = town();
        // Res is not the mayor, so under the mayor-only rule his click on the contract is refused.
        String out = run("cmd Res delivery town", "click Res 0");
        has(out, "[Res] opens \"Town Deliveries\"", "Town contract: " + d.id, "[Res] chat: [Delivery] Only the town mayor can accept this contract.");
        // The mayor's acceptance is told to the other resident with a bell sound.
        out = run("cmd Mayor delivery town", "click Mayor 0");
        has(out, "[Res] chat: [Delivery] Mayor Mayor accepted the contract " + d.id + " for Oakvale.", "[Res] sound: BLOCK_BELL_USE", "[Mayor] chat: [Delivery] The contract was accepted. Your town can now deliver.");
        // Res delivers 2 of 4; the mayor then sees the town's progress while his own contribution
        // is still 0.
        run("give Res DIAMOND 2", "cmd Res delivery town", "click Res 0");
        has(run("cmd Mayor delivery town"), "Remaining: 2 of 4 | Type: Town | Your contribution: 0 points | Town contract: Accepted");
        // The mayor's 2 diamonds complete it: the bank gets 1000, the town reaches level 2, and as
        // the first town it also gets the 500 competition bonus.
        out = run("give Mayor DIAMOND 2", "click Mayor 0");
        has(out, "[towny] bank Oakvale +1000.00 (balance 1000.00)", "[Res] chat: [Delivery] Town Oakvale is now level 2!", "[towny] bank Oakvale +500.00 (balance 1500.00)",
            "[Res] chat: [Delivery] Town Oakvale finished first and wins the competition bonus!", "[Admin] chat: [Delivery] Town Oakvale completed the delivery " + d.id + "!", "[Res] xp +25");
    }

    /** Leaderboard, history and town leaderboard screens. */
    @Test void statsScreens() throws Exception {
        // The host is stopped and its database deleted, so the next start goes without it and with
        // the data.yml written here.
        host.stop();
        Files.delete(folder().toPath().resolve("database/delivery.db"));
        YamlConfiguration data = new YamlConfiguration();
        // nameUUIDFromBytes of "OfflinePlayer:" plus the name gives Bob's offline-mode UUID, so
        // these keys are his.
        String bob = "period-points." + UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8)) + ".";
        // Bob gets 99 points in each period under year-2000 keys, which must not count as today's,
        // this week's or this month's totals.
        for (String[] old : new String[][]{{"daily", "2000-01-01"}, {"weekly", "2000-1"}, {"monthly", "2000-01"}}) { data.set(bob + old[0] + ".key", old[1]); data.set(bob + old[0] + ".points", 99); }
        data.save(new File(folder(), "data.yml"));
        host.start();
        town();
        // The mayor accepts and delivers 3 diamonds for the town, then 1 gold for a shared
        // delivery, which gives him 4 points and Oakvale 3.
        run("cmd Mayor delivery town", "click Mayor 0", "give Mayor DIAMOND 3", "cmd Mayor delivery town", "click Mayor 0");
        Delivery shared = start("GOLD_INGOT", 1, 0);
        run("join Bob en_US", "give Mayor GOLD_INGOT 1", "cmd Mayor delivery", "click Mayor 0");
        String out = run("click Mayor 48");
        has(out, "[Mayor] opens \"Top Contributors\"", "0: PLAYER_HEAD x1 \"#1 Mayor\" lore: Points: 4", "45: EXPERIENCE_BOTTLE x1 \"Your statistics\" lore: Today: 4 points | This week: 4 points | This month: 4 points");
        // Bob's stale year-2000 points show as 0 in all three periods.
        has(run("cmd Bob delivery", "click Bob 48"), "\"Your statistics\" lore: Today: 0 points | This week: 0 points | This month: 0 points");
        out = run("click Mayor 49", "click Mayor 50");
        has(out, "[Mayor] opens \"Delivery History\"", "0: LIME_DYE x1 \"" + shared.id + "\" lore: Completed | Date: ");
        // Back from history, slot 49 in the main menu opens the town leaderboard.
        out = run("click Mayor 49", "click Mayor 49");
        has(out, "[Mayor] opens \"Top Towns\"", "0: BELL x1 \"#1 Oakvale\" lore: Points: 3");
    }

    /** Joining pays pending rewards and announces active deliveries. */
    @Test void joinPaysPendingAndAnnounces() {
        Delivery d = start("DIAMOND", 2, 0);
        set("deliveries." + d.id + ".rewards.experience", 100);
        // Carl delivers 1 and quits, then Bob completes the delivery, so Carl's reward waits until
        // he joins again.
        run("join Bob en_US", "join Carl en_US", "give Carl DIAMOND 1", "cmd Carl delivery", "click Carl 0", "quit Carl", "give Bob DIAMOND 1", "cmd Bob delivery", "click Bob 0");
        Delivery next = start("EMERALD", 3, 0);
        // After the restart Carl joins: his waiting reward is paid, and only the still-active
        // delivery is announced.
        String out = run("restart", "join Carl en_US");
        has(out, "[Carl] xp +175 (total 175)", "[Carl] chat: [Delivery] You received your delivery rewards!", "[Carl] chat: [Delivery] Active deliveries:",
            "[Carl] chat: • " + next.id + " (Shared) - ends in", "[Carl] actionbar: 1 active deliveries - open them with /delivery", "[Carl] sound: BLOCK_NOTE_BLOCK_BELL");
        not(out, "• " + d.id);
        set("deliveries." + next.id + ".rewards.experience", 100);
        run("join Dan en_US", "give Dan EMERALD 1", "cmd Dan delivery", "click Dan 0", "quit Dan", "give Carl EMERALD 2", "cmd Carl delivery", "click Carl 0");
        // Shift-left on the second list entry opens its editor, and slot 25 puts the completed
        // delivery into test mode. Dan's waiting reward from the real run is still paid when he
        // joins.
        run("cmd Admin delivery admin", "click Admin 12", "click Admin 1 shift_left", "click Admin 25");
        assertTrue(plugin().deliveries().find(next.id).testMode);
        has(run("join Dan en_US"), "[Dan] xp +158 (total 158)");
    }

    /** The boss bar shows progress on the player's delivery. */
    @Test void bossBarShowsProgress() {
        // Bob delivers 1 of 4; after 20 ticks the bar shows 25% and progress 0.25, and once the
        // delivery is complete the bar is removed.
        Delivery d = start("DIAMOND", 4, 0);
        run("join Bob en_US", "give Bob DIAMOND 1", "cmd Bob delivery", "click Bob 0");
        has(run("tick 20"), "[Bob] bossbar: " + d.id + " - 25% - ends in");
        assertEquals(0.25, host.player("Bob").bossBar().getProgress(), 1e-9);
        run("give Bob DIAMOND 3", "click Bob 0");
        has(run("tick 20"), "[Bob] bossbar removed");
        assertNull(host.player("Bob").bossBar());
    }

    /** PlaceholderAPI placeholders. */
    @Test void placeholders() {
        // Bob completes a 1-diamond delivery and then gives 1 of 4 emeralds to a second. That
        // makes contribution 2, streak 1, one active delivery and 25% progress.
        start("DIAMOND", 1, 0);
        run("join Bob en_US", "give Bob DIAMOND 1", "cmd Bob delivery", "click Bob 0");
        Delivery d = start("EMERALD", 4, 0);
        run("give Bob EMERALD 1", "cmd Bob delivery", "click Bob 0");
        String out = run("papi Bob %alvevia_contribution% %alvevia_weekly_streak% %alvevia_active_count% %alvevia_remaining_minutes% %alvevia_active_id% %alvevia_progress_percent%");
        has(out, "[papi] 2 1 1 1439 " + d.id + " 25");
        // With a null player, contribution and streak give 0 while the active count and id still
        // resolve.
        assertEquals("0 0 1 " + d.id, PlaceholderAPI.setPlaceholders(null, "%alvevia_contribution% %alvevia_weekly_streak% %alvevia_active_count% %alvevia_active_id%"));
    }

    /** Daily, weekly and monthly contribution rewards set through the settings menu, paid once per period. */
    @Test void periodRewardsFromSettings() {
        // Settings slot 13 opens contribution rewards. Left clicks on 11, 13 and 15 set the daily,
        // weekly and monthly goals in chat, and right clicks set their commands; %points% is
        // filled with the points reached.
        String out = run("join Admin en_US", "op Admin", "cmd Admin delivery admin", "click Admin 14", "click Admin 13", "click Admin 11", "chat Admin 2", "click Admin 11 right", "chat Admin say %player% daily %points%",
            "click Admin 13", "chat Admin 4", "click Admin 13 right", "chat Admin say %player% weekly", "click Admin 15", "chat Admin 4", "click Admin 15 right", "chat Admin say %player% monthly");
        has(out, "[Admin] opens \"Contribution Rewards\"", "Goal: 2 points | Command: say %player% daily %points%", "Goal: 4 points | Command: say %player% monthly");
        start("DIAMOND", 20, 0);
        // With goals of 2, 4 and 4, the first 2 diamonds reach only the daily goal, and the next 2
        // reach weekly and monthly together.
        out = run("join Bob en_US", "give Bob DIAMOND 2", "cmd Bob delivery", "click Bob 0");
        has(out, "[console] command: say Bob daily 2", "[Bob] chat: [Delivery] You reached the Daily contribution goal with 2 points and earned a reward!");
        not(out, "say Bob weekly", "say Bob monthly");
        out = run("give Bob DIAMOND 2", "click Bob 0");
        has(out, "[console] command: say Bob weekly", "[console] command: say Bob monthly");
    }

    /** The delivered amount is capped at what is missing and at what is held; a custom requirement item only takes similar stacks. */
    @Test void deliveredAmountRules() {
        Delivery d = create("DIAMOND", 1);
        ItemStack gem = new ItemStack(Material.DIAMOND); ItemMeta meta = gem.getItemMeta(); meta.setDisplayName("Gem"); gem.setItemMeta(meta);
        host.player("Admin").getInventory().setItemInMainHand(gem.clone());
        // A diamond renamed Gem is held when the requirement is added with amount 4 and 1 point,
        // so only stacks similar to it count.
        run("click Admin 2", "click Admin 19", "click Admin 51", "chat Admin 4", "chat Admin 1", "click Admin 0", "click Admin 24");
        // Bob's 3 plain diamonds do not match the Gem requirement, so nothing is delivered.
        String out = run("join Bob en_US", "cmd Bob delivery", "give Bob DIAMOND 3", "click Bob 0");
        has(out, "Remaining: 4 of 4");
        not(out, "You delivered");
        // Six Gems against 4 missing: 4 are taken and 2 stay, while the plain diamonds are left
        // alone and the delivery completes.
        ItemStack gems = gem.clone(); gems.setAmount(6); host.player("Bob").getInventory().addItem(gems);
        has(run("click Bob 0"), "[Bob] chat: [Delivery] You delivered 4x Diamond.");
        assertEquals(2, amount("Bob", gem));
        assertEquals(3, amount("Bob", new ItemStack(Material.DIAMOND)));
        assertFalse(d.active);
    }

    /** Dynamic targets scale with the players online at the run's first look, personal ones do not. */
    @Test void dynamicTargetsScale() {
        create("DIAMOND", 4);
        // Tab 2 slot 23 turns dynamic targets on and slot 25 sets the per-member factor to 1. With
        // Admin, Bob and Carl online the target of 4 becomes 12 at the first look, and Dan joining
        // later does not change it.
        run("join Bob en_US", "join Carl en_US", "click Admin 2", "click Admin 23", "click Admin 25", "chat Admin 1", "click Admin 0", "click Admin 24");
        has(run("cmd Bob delivery"), "Remaining: 12 of 12");
        has(run("join Dan en_US", "cmd Dan delivery"), "Remaining: 12 of 12");
        // Slot 19 switches the type to Personal and 24 starts it again, and the target stays at 4.
        run("click Admin 19", "click Admin 24");
        has(run("cmd Bob delivery"), "Remaining: 4 of 4");
    }

    /** The weekly streak grows once for the week after its last week, and stays within a week. */
    @Test void weeklyStreakCountsWeeksInARow() throws Exception {
        host.stop();
        Files.delete(folder().toPath().resolve("database/delivery.db"));
        // Bob's last streak week is set to the ISO week one week ago with streak 2, so a
        // completion this week raises it to 3. The +75 matches 25 per step, as streak 1 gave +25
        // in the shared test, and a second completion in the same week keeps it at 3.
        LocalDate last = LocalDate.now().minusWeeks(1);
        String bob = "statistics." + UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8)) + ".weekly-";
        YamlConfiguration data = new YamlConfiguration();
        data.set(bob + "week", last.get(WeekFields.ISO.weekBasedYear()) + "-" + last.get(WeekFields.ISO.weekOfWeekBasedYear())); data.set(bob + "streak", 2);
        data.save(new File(folder(), "data.yml"));
        host.start();
        start("DIAMOND", 1, 0);
        has(run("join Bob en_US", "give Bob DIAMOND 2", "cmd Bob delivery", "click Bob 0"), "[Bob] chat: [Delivery] Weekly streak 3: +75 bonus XP!");
        start("DIAMOND", 1, 0);
        has(run("cmd Bob delivery", "click Bob 0"), "[Bob] chat: [Delivery] Weekly streak 3: +75 bonus XP!");
    }

    /** A reward is paid once per run, even when claimed again after a restart, and never in test mode. */
    @Test void rewardOncePerRunNeverInTestMode() {
        Delivery d = create("DIAMOND", 1);
        set("deliveries." + d.id + ".rewards.experience", 100);
        // Slot 25 starts a test run, so Bob's completion pays nothing.
        run("click Admin 0", "click Admin 25");
        String out = run("join Bob en_US", "give Bob DIAMOND 3", "cmd Bob delivery", "click Bob 0");
        has(out, "[Bob] chat: [Delivery] This was a test run, so no rewards are given.");
        not(out, "xp +", "You received your delivery rewards");
        // Slot 24 starts a real run, which Bob completes and is paid for once.
        run("click Admin 24");
        has(run("cmd Bob delivery", "click Bob 0"), "[Bob] xp +225 (total 225)");
        Player bob = host.player("Bob");
        // Waiting entries added by hand for the same run are not paid again on rejoin, also after
        // a restart, and total XP stays 225.
        plugin().dataStore().addPending(bob.getUniqueId(), d.id);
        not(run("quit Bob", "join Bob en_US"), "[Bob] xp");
        plugin().dataStore().addPending(bob.getUniqueId(), d.id);
        not(run("restart", "quit Bob", "join Bob en_US"), "[Bob] xp");
        assertEquals(225, bob.getTotalExperience());
    }

    /** A period reward is paid once per period, never with threshold 0 or while turned off, also after a restart. */
    @Test void periodRewardRules() {
        set("contribution-period-rewards.daily.commands", List.of("say daily"));
        set("contribution-period-rewards.weekly.enabled", false); set("contribution-period-rewards.weekly.threshold", 1); set("contribution-period-rewards.weekly.commands", List.of("say weekly"));
        set("contribution-period-rewards.monthly.threshold", 1); set("contribution-period-rewards.monthly.commands", List.of("say monthly %points%"));
        // Daily has commands but keeps its default threshold of 0, weekly is off, and monthly has
        // threshold 1. So only monthly fires, with %points% as 1, and later deliveries in the same
        // period fire nothing, even after a restart.
        start("DIAMOND", 10, 0);
        String out = run("join Bob en_US", "give Bob DIAMOND 1", "cmd Bob delivery", "click Bob 0");
        has(out, "[console] command: say monthly 1");
        not(out, "say daily", "say weekly");
        not(run("give Bob DIAMOND 1", "click Bob 0"), "[console] command");
        not(run("restart", "give Bob DIAMOND 1", "cmd Bob delivery", "click Bob 0"), "[console] command");
    }

    /** A town delivery refuses players without a town or an accepted contract; without mayor-only any resident accepts; only the first town wins the bonus. */
    @Test void townRules() {
        // Eve has no town: the town menu shows nothing, and deliver returns 0 with a message.
        // Res's town has not accepted the contract, so deliver returns 0 for him too.
        Delivery d = town();
        has(run("join Eve en_US", "cmd Eve delivery town"), "There are no active deliveries right now.");
        Player eve = host.player("Eve"), res = host.player("Res");
        assertEquals(0, plugin().deliveries().deliver(eve, d, Material.DIAMOND));
        assertFalse(plugin().deliveries().acceptTownContract(eve, d));
        assertTrue(eve.messages().contains("[Delivery] You must belong to a town for town deliveries."), eve.messages().toString());
        run("give Res DIAMOND 4");
        assertEquals(0, plugin().deliveries().deliver(res, d, Material.DIAMOND));
        assertTrue(res.messages().contains("[Delivery] Your town has not accepted this contract yet. The mayor can accept it in /delivery town."), res.messages().toString());
        set("towny.mayor-only-contracts", false);
        // With mayor-only off, Res can accept the contract, and his second click delivers his 4
        // diamonds, so Oakvale finishes first.
        has(run("cmd Res delivery town"), "Click to accept this contract for your town.");
        has(run("click Res 0", "click Res 0"), "[Res] chat: [Delivery] The contract was accepted.", "[Delivery] Town Oakvale finished first");
        // Riverton finishes the same delivery later: it gets the 1000 bank reward but not the 500
        // first-town bonus.
        String out = run("town Riverton Boss", "join Boss en_US", "give Boss DIAMOND 4", "cmd Boss delivery town", "click Boss 0", "click Boss 0");
        has(out, "[towny] bank Riverton +1000.00 (balance 1000.00)", "Town Riverton completed the delivery");
        not(out, "+500.00", "Riverton finished first");
    }
}
