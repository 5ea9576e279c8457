/*
 * Drives the admin side of the delivery plug-in end to end. Each test types command, click, chat
 * and hand lines into the console host through the inherited run, which returns only the text
 * printed since the previous call. It then checks that text, the live Delivery objects, the config
 * and the audit file. Most tests begin with create, which leaves the editor of the newest delivery
 * open, so their first clicks land on editor tabs and buttons. Every click acts on whichever menu
 * the lines before it opened, so the steps in a test must keep their order.
 */
package com.alvevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class AdminJobsTest extends HostFixture {
    /**
     * String.valueOf turns a missing path into the text "null" instead of throwing. Lists and item
     * stacks come out in their toString form, which is why the editor checks compare prefixes such
     * as rewards.items=[ItemStack{DIAMOND x 10}].
     */
    String cfg(String path) { return String.valueOf(plugin().getConfig().get(path)); }

    /**
     * Goes dashboard, then slot 12 (Manage Deliveries), then shift-left on slot 0 to reopen the
     * first listed delivery's editor. The first run call takes up the printed output of that
     * navigation, so only the output of the caller's lines is returned.
     */
    String edit(String... lines) { run("cmd Admin delivery admin", "click Admin 12", "click Admin 0 shift_left"); return run(lines); }

    /**
     * A split with limit -1 keeps trailing empty pieces, so a phrase at the very end of the output
     * still counts: "a X b X" split on X gives three pieces, so the count is 2. Pattern.quote
     * makes dots and brackets in the phrase literal.
     */
    int count(String out, String text) { return out.split(Pattern.quote(text), -1).length - 1; }

    /** Admin actions go to logs/audit.yml and show in the dashboard's audit menu. */
    @Test void auditLog() throws Exception {
        // create leaves the editor open, so slot 24 is the editor's start button and one more
        // admin action. The audit menu later lists entries newest first: this editor entry is at
        // slot 0 and the create entry at slot 1.
        Delivery d = create("DIAMOND", 5);
        run("click Admin 24");
        // The file is read before any restart, which shows the entry is written at once; the admin
        // name sits between bars, followed by the action and the delivery id.
        assertTrue(Files.readString(folder().toPath().resolve("logs/audit.yml")).contains("|Admin|create " + d.id));
        // A restart drops all open menus, so the dashboard is opened again before its Audit Log
        // icon is clicked; entries still shown after the restart come back from the file.
        String out = run("restart", "cmd Admin delivery admin", "click Admin 24");
        assertTrue(out.contains("opens \"Audit Log\""), out);
        assertTrue(out.contains("0: WRITABLE_BOOK x1 \"Admin\" lore: editor " + d.id + " slot=40"), out);
        assertTrue(out.contains("1: WRITABLE_BOOK x1 \"Admin\" lore: create " + d.id), out);
        // Slot 49 of the audit menu leads back to the dashboard.
        assertTrue(run("click Admin 49").contains("opens \"Delivery Admin\""));
    }

    /** The dashboard opens for ops in their language; its six icons open their menus. */
    @Test void dashboard() {
        // Bob runs the command before anyone ops him, so he gets the permission message and no
        // menu. Tr is an op with a Turkish locale, uses the Turkish command words and sees Turkish
        // titles for the dashboard and for its slot 12. Admin is joined and opped last so the loop
        // below can use him.
        String out = run("join Bob en_US", "cmd Bob delivery admin", "join Tr tr_TR", "op Tr", "cmd Tr teslimat yonetim", "click Tr 12", "join Admin en_US", "op Admin");
        assertTrue(out.contains("[Bob] chat: [Delivery] You do not have permission to do that."), out);
        assertFalse(out.contains("[Bob] opens"), out);
        assertTrue(out.contains("[Tr] opens \"Teslimat Yönetimi\"") && out.contains("[Tr] opens \"Teslimat Listesi\""), out);
        // Each entry packs a two-digit slot and the title it should open: substring(0, 2) is the
        // slot and substring(2) the title, so "14Settings" clicks 14 and expects "Settings". The
        // dashboard is reopened on every pass because each icon leaves it.
        for (String icon : new String[]{"10New Delivery", "12Manage Deliveries", "14Settings", "16Are You Sure?", "20Templates", "24Audit Log"}) {
            out = run("cmd Admin delivery admin", "click Admin " + icon.substring(0, 2));
            assertTrue(out.contains("[Admin] opens \"" + icon.substring(2) + "\""), out);
        }
    }

    /** The wizard creates a delivery of the picked type from the held item; TOWN is refused without Towny. */
    @Test void creationWizard() {
        // The wizard opens from dashboard slot 10. No town host is running, so the Town choice at
        // slot 15 is drawn as a BARRIER, and the delivery the wizard makes ends up Personal.
        String out = run("join Admin en_US", "op Admin", "hand Admin DIAMOND 32", "cmd Admin delivery admin", "click Admin 10", "click Admin 13", "click Admin 15", "click Admin 22");
        assertTrue(out.contains("15: BARRIER x1 \"Town\""), out);
        // No delivery existed before, so the first one in all() is the wizard's; its requirement
        // is the 32 diamonds held in hand.
        Delivery d = plugin().deliveries().all().iterator().next();
        assertEquals(Delivery.Type.PERSONAL, d.type);
        assertEquals(Map.of(Material.DIAMOND, 32), d.requirements);
        assertTrue(out.contains("opens \"Edit: " + d.id + "\"") && out.contains("lore: Current: Personal"), out);
    }

    /** The admin list filters, searches, pages, starts, changes type and opens the editor. */
    @Test void adminList() {
        List<Delivery> all = new ArrayList<>();
        // 46 deliveries are one more than a list page holds. The paging checks below expect the
        // 46th alone at slot 0 of page two.
        for (int i = 0; i < 46; i++) all.add(create("DIAMOND", 1));
        Delivery first = all.get(0), second = all.get(1), last = all.get(45);
        // Slot 0 of the list starts the first delivery, and a right click on slot 1 changes the
        // second one's type, which must then be Personal.
        String out = run("cmd Admin delivery admin", "click Admin 12", "click Admin 0", "click Admin 1 right");
        assertTrue(first.active && out.contains("has started"), out);
        assertEquals(Delivery.Type.PERSONAL, second.type);
        // Slot 46 cycles the filter. The first click gives Active, which shows only the started
        // first delivery. The second gives Town, which shows no ID lines. The third returns to
        // All.
        out = run("click Admin 46");
        assertTrue(out.contains("Filter: Active") && out.contains("ID: " + first.id) && !out.contains("ID: " + second.id), out);
        out = run("click Admin 46");
        assertTrue(out.contains("Filter: Town") && !out.contains("ID: "), out);
        out = run("click Admin 46", "click Admin 53");
        assertTrue(out.contains("Filter: All") && out.contains("0: GRAY_DYE x1 \"" + last.id + "\""), out);
        // Page two shows the 46th delivery as GRAY_DYE because it is not active. Slot 45 goes back
        // a page, where the active first delivery is LIME_DYE.
        out = run("click Admin 53", "click Admin 45");
        assertTrue(out.contains("0: LIME_DYE x1 \"" + first.id + "\""), out);
        // A right click on the filter slot asks for a search term in chat, and typing an id
        // narrows the list to that delivery. The word clear removes the search, so the first
        // delivery shows again and shift-left on slot 0 opens its editor.
        out = run("click Admin 46 right", "chat Admin " + second.id);
        assertTrue(out.contains("Type a delivery name or ID") && out.contains("ID: " + second.id) && !out.contains("ID: " + first.id), out);
        out = run("click Admin 46 right", "chat Admin clear", "click Admin 0 shift_left");
        assertTrue(out.contains("ID: " + first.id) && out.contains("opens \"Edit: " + first.id + "\""), out);
    }

    /** Every editor button of the six tabs, with its chat inputs and confirmations. */
    @Test void editorButtons() {
        Delivery d = create("DIAMOND", 10);
        // Config prefix of this delivery, joined with the key part of rows that check a key=value.
        String p = "deliveries." + d.id + ".";
        // Each row holds the tab and button slot, a follow-up line or empty, and an expectation: a
        // config key=value prefix when it contains '=', else text the output must contain. Rows
        // act on the same delivery in order, so later rows depend on earlier ones. The second "0
        // 19" switches Personal back to Shared, "2h" stores 120 minutes, which 0 22 and 0 23 lower
        // to 115 and raise back, and 12,5 is read with a comma as the decimal point.
        String[][] rows = {
            {"0 19", "", "Current: Personal"}, {"0 19", "", "Current: Shared"},
            {"0 21", "chat Admin 2h", "duration-minutes=120"}, {"0 22", "", "duration-minutes=115"}, {"0 23", "", "duration-minutes=120"},
            {"0 24", "", "has started"}, {"0 25", "", "Test run started"}, {"0 29", "", "Delivery cloned as"},
            {"0 31", "", "Saved as a template."}, {"0 33", "", "opens \"Are You Sure?\""},
            {"1 19", "", "opens \"Period: "}, {"1 20", "", "opens \"Days: "}, {"1 22", "chat Admin 09:05", "times=[09:05]"},
            {"1 24", "", "Start time "}, {"1 25", "click Admin 11", "times=[]"},
            {"2 19", "", "opens \"Requirements: "}, {"2 23", "", "dynamic.enabled=true"},
            {"2 25", "chat Admin 0.5", "dynamic.per-member-factor=0.5"},
            {"2 21", "click Admin 11", "19: CHEST x1 \"Requirements\" lore: Click to manage the requirements"},
            {"3 19", "", "rewards.items=[ItemStack{DIAMOND x 10}]"}, {"3 20", "", "opens \"Item Rewards: "},
            {"3 21", "chat Admin 40", "rewards.random-items=[{chance=40.0"}, {"3 22", "chat Admin 150", "rewards.experience=150"},
            {"3 23", "chat Admin 12,5", "rewards.money=12.5"}, {"3 24", "chat Admin /say hi", "rewards.commands=[say hi]"},
            {"3 29", "click Admin 11", "rewards.items=[]"}, {"3 31", "click Admin 11", "rewards.random-items=[]"},
            {"3 33", "click Admin 11", "rewards.commands=[]"},
            {"4 20", "", "contracts-enabled=false"}, {"4 22", "", "dynamic.enabled=false"}, {"4 24", "chat Admin 2", "dynamic.per-member-factor=2.0"},
            {"5 19", "chat Admin Odun", "name.tr=Odun"}, {"5 20", "chat Admin Wood run", "name.en=Wood run"},
            {"5 22", "chat Admin Odun getir", "description.tr=Odun getir"}, {"5 24", "chat Admin Bring logs", "description.en=Bring logs"},
            {"5 25", "", "icon=ItemStack{DIAMOND x 1}"}, {"0 20", "", "Enabled: No"}, {"5 49", "", "opens \"Manage Deliveries\""}};
        for (String[] row : rows) {
            String[] at = row[0].split(" ");
            // Every row starts from a freshly opened editor and first clicks its tab, so a menu or
            // prompt left by the previous row cannot take the button click.
            edit("click Admin " + at[0]);
            String out = run("click Admin " + at[1]);
            // A button that asks for chat input must not open a menu; the prompt has to stay until
            // the chat line of row[1] is typed.
            if (row[1].startsWith("chat")) assertFalse(out.contains("opens"), row[0] + ": " + out);
            out += run(row[1]);
            // The limit of 2 keeps any later '=' inside the value part; for text rows kv is not
            // used.
            String[] kv = row[2].split("=", 2);
            // Values are compared by prefix, so a list such as rewards.random-items only has to
            // begin with [{chance=40.0.
            if (row[2].contains("=")) assertTrue(cfg(p + kv[0]).startsWith(kv[1]), row[0] + ": " + cfg(p + kv[0]));
            else assertTrue(out.contains(row[2]), row[0] + ": " + out);
        }
        // The rows above started the delivery and began a test run, yet it ends up not active.
        assertFalse(d.active);
        edit("click Admin 0");
        // These clicks in the general tab and slot 11 of the rewards tab must print nothing at
        // all; run gives the empty string when the host printed nothing.
        assertEquals("", run("click Admin 40", "click Admin 44", "click Admin 10"));
        edit("click Admin 3");
        assertEquals("", run("click Admin 11"));
        // After the restart, clicking slot 20 in the reloaded editor shows Enabled: Yes, so the No
        // set by the row "0 20" was kept in config and is now switched back.
        run("restart");
        String out = edit("click Admin 20");
        assertTrue(out.contains("opens \"Edit: " + d.id + "\"") && out.contains("Enabled: Yes"), out);
    }

    /** Requirement menu (add held item, amount, points), reward menu (click removes) and period menu (WEEKLY = 10080). */
    @Test void requirementRewardAndPeriodMenus() {
        Delivery d = create("DIAMOND", 10);
        // Slot 51 of the requirements menu adds the held stack. The first chat answer is the
        // amount and the second the contribution points, so 4 and then 3 store 4x EMERALD worth 3
        // points.
        String out = run("click Admin 2", "click Admin 19", "hand Admin EMERALD 3", "click Admin 51", "chat Admin 4", "chat Admin 3");
        assertTrue(out.contains("Amount: 10") && out.contains("How many EMERALD") && out.contains("Requirement saved: 4x EMERALD") && out.contains("How many contribution points"), out);
        assertEquals(4, d.requirements.get(Material.EMERALD));
        assertEquals("3", cfg("deliveries." + d.id + ".contribution-points.EMERALD"));
        // Back on the general tab, slot 24 starts the delivery, and the player menu then lists the
        // new emerald requirement with nothing delivered yet.
        out = run("click Admin 0", "click Admin 24", "cmd Admin delivery");
        assertTrue(out.contains("• Emerald\" lore: Remaining: 4 of 4"), out);
        // Rewards tab slot 19 adds the held stack, still three emeralds, as an item reward; slot
        // 20 opens the item reward menu, where a click removes the reward.
        out = edit("click Admin 3", "click Admin 19", "click Admin 20");
        assertTrue(out.contains("0: EMERALD x3") && out.contains("Click to remove"), out);
        assertTrue(run("click Admin 0").contains("Reward removed."));
        assertEquals("[]", cfg("deliveries." + d.id + ".rewards.items"));
        // Slot 49 returns to the editor, and tab 1 slot 19 opens the period menu, where the
        // following clicks choose Weekly. The test expects 10080 minutes, which is 7 × 24 × 60.
        out = run("click Admin 49", "click Admin 1", "click Admin 19", "click Admin 12", "click Admin 22", "click Admin 0");
        assertEquals("10080", cfg("deliveries." + d.id + ".duration-minutes"));
        assertTrue(out.contains("Current: Weekly") && out.contains("Duration: 1 week"), out);
    }

    /** Clearing requirements drops their points and progress; confirming deletes the delivery; declining returns to the editor. */
    @Test void confirmation() {
        Delivery d = create("DIAMOND", 5);
        // Diamonds get 3 points straight in config. The later text "(1 pts)" then shows that
        // clearing dropped these points and that the re-added requirement got a fresh value.
        plugin().getConfig().set("deliveries." + d.id + ".contribution-points.DIAMOND", 3);
        // Start the delivery and let Bob deliver 2 of 5, so there is progress for the clearing to
        // remove.
        run("click Admin 24", "join Bob en_US", "give Bob DIAMOND 2", "cmd Bob delivery", "click Bob 0");
        // Tab 2 slot 21 asks to clear the requirements and 11 confirms. Diamonds are then added
        // again with amount 5, and the points prompt is cancelled.
        String out = run("click Admin 2", "click Admin 21", "click Admin 11", "click Admin 19", "click Admin 51", "chat Admin 5", "chat Admin cancel");
        assertTrue(out.contains("Diamond x5 (1 pts)"), out);
        // Bob sees 5 of 5, so his earlier 2 diamonds no longer count.
        assertTrue(run("cmd Bob delivery").contains("Remaining: 5 of 5"));
        // Slot 33 asks whether to delete: 15 declines and returns to the editor with the delivery
        // kept, while 11 in the next step confirms and takes it out of the list.
        out = run("click Admin 0", "click Admin 33", "click Admin 15");
        assertTrue(out.contains("opens \"Edit: " + d.id + "\"") && plugin().deliveries().find(d.id) != null, out);
        out = run("click Admin 33", "click Admin 11");
        assertTrue(out.contains("opens \"Manage Deliveries\"") && !out.contains(d.id), out);
        // After the restart neither the delivery manager nor the config holds the delivery, so the
        // deletion reached the saved config.
        run("restart");
        assertNull(plugin().deliveries().find(d.id));
        assertNull(plugin().getConfig().get("deliveries." + d.id));
    }

    /** The NPC is set at the admin's position, opens the delivery menu and stays single after restart. */
    @Test void deliveryNpc() {
        // Dashboard slot 16 opens a confirmation, and slot 11 there places the villager at Admin's
        // current location.
        run("join Admin en_US", "op Admin", "cmd Admin delivery admin", "click Admin 16", "click Admin 11");
        String out = run("entities");
        Location at = host.player("Admin").getLocation();
        assertTrue(out.contains("VILLAGER \"Delivery Officer\" at " + at.getX() + "," + at.getY() + "," + at.getZ()), out);
        // The regex keeps only the digits after "entity " on the villager line, which the interact
        // line uses as its target.
        String id = out.replaceAll("(?s).*entity (\\d+) VILLAGER.*", "$1");
        assertTrue(run("interact Admin " + id).contains("[Admin] opens \"Deliveries\""));
        run("restart");
        out = run("entities");
        // Exactly one villager after the restart shows that loading does not spawn the NPC a
        // second time.
        assertEquals(1, count(out, "VILLAGER"), out);
    }

    /** Settings, feature and contribution period menus; the timezone changes history dates. */
    @Test void settingsFeaturesAndPeriodRewards() throws Exception {
        create("DIAMOND", 1);
        // Starting the one-diamond delivery and delivering from Admin's hand completes it and adds
        // a history line whose first bar-separated field is an ISO instant.
        run("click Admin 24", "cmd Admin delivery", "click Admin 0");
        Instant done = Instant.parse(plugin().dataStore().history().get(0).split("\\|")[0]);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
        String out = run("cmd Admin delivery", "click Admin 50");
        // History dates use the configured zone, expected to be Europe/Istanbul at first, in the
        // pattern dd.MM.yyyy HH:mm.
        assertTrue(out.contains("Date: " + f.withZone(ZoneId.of("Europe/Istanbul")).format(done)), out);
        // Settings slot 15 takes a zone id in chat; after Asia/Tokyo the same instant is shown in
        // Tokyo time.
        out = run("cmd Admin delivery admin", "click Admin 14", "click Admin 15", "chat Admin Asia/Tokyo", "cmd Admin delivery", "click Admin 50");
        assertTrue(out.contains("Current: Asia/Tokyo") && out.contains("Date: " + f.withZone(ZoneId.of("Asia/Tokyo")).format(done)), out);
        freshMinute();
        // Tab 1 slot 24 sets a start time, and 20 ticks later the delivery has started.
        assertTrue(edit("click Admin 1", "click Admin 24", "tick 20").contains("has started"));
        // An unknown zone id is refused, and timezone keeps Asia/Tokyo.
        out = run("cmd Admin delivery admin", "click Admin 14", "click Admin 15", "chat Admin Mars/Base");
        assertTrue(out.contains("Invalid value. Nothing was saved."), out);
        assertEquals("Asia/Tokyo", cfg("timezone"));
        // Settings slot 11 opens the feature menu, where slot 10 switches the boss bar off; the
        // change shows as gray dye and through plugin().feature.
        out = run("click Admin 11", "click Admin 10");
        assertTrue(out.contains("10: GRAY_DYE x1 \"Boss bar\" lore: Disabled") && !plugin().feature("bossbar"), out);
        // Each row is slot, click type, chat answer and key=expected. The answers show how input
        // is read: 25 as a chance stores 0.25, 2.7 as minutes stores 2, and 1,5 is taken as 1.5.
        for (String row : new String[]{"16 right 25 emergency.chance-per-minute=0.25", "16 shift_right 2.7 emergency.duration-minutes=2",
                "15 right 40 weekly-streak.bonus-xp-per-step=40", "14 right 1,5 contribution-rewards.bonus-xp-multiplier=1.5"}) {
            String[] w = row.split(" ");
            run("click Admin " + w[0] + " " + w[1], "chat Admin " + w[2]);
            assertEquals(w[3].split("=")[1], cfg(w[3].split("=")[0]), row);
        }
        // These clicks reach the contribution rewards menu, where shift-left on slot 11 switches
        // the daily reward off.
        out = run("click Admin 31", "click Admin 13", "click Admin 11 shift_left");
        assertTrue(out.contains("Daily reward: Disabled"), out);
        assertEquals("false", cfg("contribution-period-rewards.daily.enabled"));
    }

    /** Town settings number inputs and mayor-only toggle. */
    @Test void townSettings() {
        // Town Rivertown is created with Admin in it, after which a right click on settings slot
        // 22 opens Town Settings.
        run("join Admin en_US", "op Admin", "town Rivertown Admin", "cmd Admin delivery admin", "click Admin 14", "click Admin 11");
        assertTrue(run("click Admin 22 right").contains("opens \"Town Settings\""));
        // Rows split on a space or '=' into slot, chat answer, key and stored value. The lore
        // drops a trailing .0, so 2500.0 is shown as 2500, while 7,5 is stored and shown as 7.5.
        for (String row : new String[]{"10 2500 bank-reward=2500.0", "11 50 level-xp-per-completion=50.0", "12 300 xp-per-level=300.0", "13 7,5 competition-bonus=7.5"}) {
            String[] w = row.split("[ =]");
            assertTrue(run("click Admin " + w[0], "chat Admin " + w[1]).contains("lore: " + w[3].replaceAll("\\.0$", "")), row);
            assertEquals(w[3], cfg("towny." + w[2]), row);
        }
        // Slot 15 switches mayor-only contracts off, drawn as gray dye with lore No.
        assertTrue(run("click Admin 15").contains("15: GRAY_DYE x1 \"Only mayors accept contracts\" lore: No"));
        assertEquals("false", cfg("towny.mayor-only-contracts"));
    }

    /** A delivery saved as template is listed and creates a new delivery with its requirements. */
    @Test void templates() {
        Delivery d = create("DIAMOND", 7);
        // Slot 31 of the open editor saves the delivery as a template, and dashboard slot 20 then
        // lists it under its id.
        String out = run("click Admin 31", "cmd Admin delivery admin", "click Admin 20");
        assertTrue(out.contains("Saved as a template.") && out.contains("0: KNOWLEDGE_BOOK x1 \"" + d.id + "\""), out);
        // Clicking the template makes a new delivery, the last one in all(), with the template's 7
        // diamonds and its own id.
        out = run("click Admin 0");
        List<Delivery> all = List.copyOf(plugin().deliveries().all());
        Delivery made = all.get(all.size() - 1);
        assertNotEquals(d.id, made.id);
        assertEquals(Map.of(Material.DIAMOND, 7), made.requirements);
        assertTrue(out.contains("created from the template") && out.contains("opens \"Edit: " + made.id + "\""), out);
    }

    /** Invalid chat answers leave config and requirements as they were. */
    @Test void invalidAnswersChangeNothing() {
        Delivery d = create("DIAMOND", 10);
        // Snapshot of the whole config as YAML text, which must be unchanged after all the refused
        // answers.
        String before = plugin().getConfig().saveToString();
        // Eight prompts get answers they must refuse: letters for XP and money, 150 as a
        // random-item chance, 25:99 as a time, soon as a duration, -3 as an amount, 150 as an
        // emergency chance, and abc as a goal.
        String out = run("click Admin 3", "click Admin 22", "chat Admin abc", "click Admin 23", "chat Admin lots", "click Admin 21", "chat Admin 150",
                "click Admin 1", "click Admin 22", "chat Admin 25:99", "click Admin 0", "click Admin 21", "chat Admin soon",
                "click Admin 2", "click Admin 19", "click Admin 51", "chat Admin -3",
                "cmd Admin delivery admin", "click Admin 14", "click Admin 11", "click Admin 16 right", "chat Admin 150",
                "click Admin 31", "click Admin 13", "click Admin 11", "chat Admin abc");
        assertEquals(8, count(out, "Invalid value. Nothing was saved."), out);
        assertEquals(before, plugin().getConfig().saveToString());
        assertEquals(Map.of(Material.DIAMOND, 10), d.requirements);
    }

    /** "cancel" and "iptal" change nothing in any prompt. */
    @Test void cancelWordsChangeNothing() {
        create("DIAMOND", 10);
        String before = plugin().getConfig().saveToString();
        // Prompts are answered with cancel words in different case, cancel, IPTAL, iptal and
        // Cancel, so the match ignores case and takes the word of both languages.
        String out = run("click Admin 3", "click Admin 22", "chat Admin cancel", "click Admin 5", "click Admin 19", "chat Admin IPTAL",
                "click Admin 2", "click Admin 19", "click Admin 51", "chat Admin iptal",
                "cmd Admin delivery admin", "click Admin 14", "click Admin 15", "chat Admin cancel", "click Admin 11", "click Admin 15 right", "chat Admin iptal",
                "click Admin 22 right", "click Admin 10", "chat Admin cancel", "click Admin 22", "click Admin 31", "click Admin 13", "click Admin 13 right", "chat Admin Cancel");
        assertEquals(6, count(out, "Cancelled. Nothing was changed."), out);
        assertEquals(before, plugin().getConfig().saveToString());
    }

    /** Menu titles keep one menu's clicks out of another's (admin list vs editor, calendar and templates vs dashboard). */
    @Test void titlesKeepClicksApart() {
        Delivery d = create("DIAMOND", 10);
        // Slot 24 is clicked in the admin list, not in the editor, so it must not start the
        // delivery.
        run("cmd Admin delivery admin", "click Admin 12", "click Admin 24");
        assertFalse(d.active);
        // In the editor, tab 1 slot 20 opens the Days calendar. A click on its slot 12 must stay
        // in the calendar, neither opening Manage Deliveries as dashboard slot 12 does nor adding
        // WEDNESDAY to the days.
        String out = run("click Admin 0 shift_left", "click Admin 1", "click Admin 20", "click Admin 12");
        assertTrue(out.contains("opens \"Days: ") && !out.contains("Manage Deliveries"), out);
        assertFalse(cfg("deliveries." + d.id + ".days").contains("WEDNESDAY"));
        run("cmd Admin delivery admin", "click Admin 20");
        // In the templates menu, opened from dashboard slot 20, slot 12 must not act as the
        // dashboard's Manage Deliveries icon.
        out = run("click Admin 12");
        assertFalse(out.contains("opens"), out);
    }
}
