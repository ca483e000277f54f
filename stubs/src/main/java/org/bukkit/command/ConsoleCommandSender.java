// Stand-in for the Paper API (Deepwater's calls only): the server console. It holds every
// permission, prints what it is sent without § codes, and keeps it for tests.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message.replaceAll("§.", ""));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    public List<String> getMessages() {
        return messages;
    }
}
