// Stand-in for the Paper API (Deepwater's calls only): a command from a plug-in's plugin.yml. An
// executor that is also a TabCompleter completes it, as on the real server.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return owner.isEnabled() && executor != null && executor.onCommand(sender, this, label, args);
    }

    /** An executor that is a TabCompleter completes; without its answer, the names of online players that match are offered. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = executor instanceof TabCompleter tab ? tab.onTabComplete(sender, this, alias, args) : null;
        if (result != null) return result;
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(args[args.length - 1].toLowerCase())) names.add(player.getName());
        }
        return names;
    }
}
