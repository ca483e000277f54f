// Stand-in for the Paper API (Deepwater's calls only): who runs a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}
