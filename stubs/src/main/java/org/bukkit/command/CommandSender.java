// Stand-in for Bukkit's CommandSender, made for this project; not the real API.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String text);
}
