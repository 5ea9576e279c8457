package com.alvevia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.List;

import consolehost.ConsoleHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the console host, on a fresh data folder for each test. */
abstract class HostFixture {
    @TempDir Path dir;
    ConsoleHost host;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int read;

    @BeforeEach void startHost() { host = new ConsoleHost(folder(), new PrintStream(out, true, StandardCharsets.UTF_8)); host.start(); }
    @AfterEach void stopHost() { host.stop(); }

    File folder() { return dir.resolve("plugins/AlveVia").toFile(); }
    AlveViaPlugin plugin() { return (AlveViaPlugin) host.plugin(); }

    /** Types the lines and returns what the host printed for them. */
    String run(String... lines) { for (String line : lines) host.execute(line); String all = out.toString(StandardCharsets.UTF_8); String fresh = all.substring(read); read = all.length(); return fresh; }

    /** Waits for the next minute when less than 20 seconds of this one are left, so the test's clock lines fall in one minute. */
    void freshMinute() throws InterruptedException { int second = LocalTime.now().getSecond(); if (second >= 40) Thread.sleep((60 - second) * 1000L); }

    /** An op named Admin creates a delivery from the admin list with the stack in hand; the editor is left open. */
    Delivery create(String material, int amount) {
        try { Thread.sleep(2); } catch (InterruptedException ignored) {}
        run("join Admin en_US", "op Admin", "hand Admin " + material + " " + amount, "cmd Admin delivery admin", "click Admin 12", "click Admin 48");
        List<Delivery> all = List.copyOf(plugin().deliveries().all()); return all.get(all.size() - 1);
    }
}
