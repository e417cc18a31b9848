// Stand-in for Bukkit's CommandSender: the members that PrivaRa calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
