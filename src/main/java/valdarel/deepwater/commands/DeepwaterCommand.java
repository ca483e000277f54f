/*
 * Runs the /deepwater command and its tab completion. onCommand matches args[0] case-insensitively
 * against the subcommands; each branch checks for a player sender and a permission, then hands the
 * work to a manager on the plugin and reports back to the sender. Message text comes from
 * ConfigManager through getMsg, with a hardcoded fallback, and placeholders such as %x% are filled
 * in by plain string replacement. Every path returns true, so Bukkit never prints the command's
 * usage text. Tab completion offers only subcommands the sender is permitted to use, filtered by
 * the typed prefix.
 */
package valdarel.deepwater.commands;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.objects.Hotspot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class DeepwaterCommand implements CommandExecutor, TabCompleter {
    private final Deepwater plugin;

    public DeepwaterCommand(Deepwater plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the configured message for key, or def when the config has none. Only a null result
     * falls back, so a message configured as an empty string is sent as empty.
     */
    private String getMsg(String key, String def) {
        String msg = plugin.getConfigManager().getMessage(key);
        return (msg != null) ? msg : def;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, a player holding deepwater.settings gets the settings GUI. Everyone
        // else, including the console, gets the version line and a help line that uses the label
        // they actually typed.
        if (args.length == 0) {
            if (sender instanceof Player && sender.hasPermission("deepwater.settings")) {
                plugin.getAdminGuiManager().openSettingsMenu((Player) sender);
                return true;
            }
            sender.sendMessage(getMsg("commands.main.version", "§b§lDeepwater §7v%version%")
                    .replace("%version%", plugin.getPluginMeta().getVersion()));
            sender.sendMessage(getMsg("commands.main.help", "§7Use §f/%label% reload §7to reload")
                    .replace("%label%", label));
            return true;
        }

        if (args[0].equalsIgnoreCase("stats")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(getMsg("commands.errors.player-only", "§cOnly players can use this!"));
                return true;
            }
            if (!sender.hasPermission("deepwater.stats") && !sender.hasPermission("deepwater.admin")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }
            plugin.getStatsGuiManager().openStatsMenu((Player) sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("deepwater.reload")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }

            sender.sendMessage(getMsg("commands.reload.starting", "§7Reloading Deepwater config..."));
            // The Bukkit config is reloaded from disk first, so ConfigManager and LootManager,
            // reloaded in that order, see the new file contents if they read from it. Any
            // exception is reported to the sender instead of propagating.
            try {
                plugin.reloadConfig();
                plugin.getConfigManager().reload();
                plugin.getLootManager().reload();

                sender.sendMessage(getMsg("commands.reload.success", "§aConfiguration reloaded successfully!"));
            } catch (Exception e) {
                // getMessage() may be null, and String.valueOf turns it into the text "null",
                // because String.replace would throw on a null replacement.
                sender.sendMessage(
                        getMsg("commands.reload.error", "§cError while reloading: %error%").replace("%error%",
                                String.valueOf(e.getMessage())));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("settings")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(getMsg("commands.errors.player-only", "§cOnly players can use this!"));
                return true;
            }
            if (!sender.hasPermission("deepwater.settings")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }

            plugin.getAdminGuiManager().openSettingsMenu((Player) sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("hotspots")) {
            if (!sender.hasPermission("deepwater.hotspots")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }

            List<Hotspot> hotspots = plugin.getHotspotManager().getHotspots();
            if (hotspots.isEmpty()) {
                sender.sendMessage(getMsg("commands.hotspots.none", "§7No active hotspots found."));
                return true;
            }

            sender.sendMessage(getMsg("commands.hotspots.header", "§b§lHotspot List:"));
            for (Hotspot h : hotspots) {
                Location l = h.getLocation();
                // The format string is fetched again for each hotspot, so each line starts from a
                // clean template before its placeholders are replaced.
                String line = getMsg("commands.hotspots.format",
                        "§8- §f%x%, %y%, %z% §7(%remaining%/%max% fish) bonus: §ax%bonus%");
                line = line
                        .replace("%x%", String.valueOf(l.getBlockX()))
                        .replace("%y%", String.valueOf(l.getBlockY()))
                        .replace("%z%", String.valueOf(l.getBlockZ()))
                        .replace("%remaining%", String.valueOf(h.getRemainingFish()))
                        .replace("%max%", String.valueOf(h.getMaxFish()))
                        .replace("%bonus%", String.format("%.1f", h.getQualityBonus()));
                sender.sendMessage(line);
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("near")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(getMsg("commands.errors.player-only", "§cOnly players can use this!"));
                return true;
            }
            if (!sender.hasPermission("deepwater.near")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }

            Player player = (Player) sender;
            // getClosestHotspot returns null when there is no hotspot to report, which is handled
            // just below. The distance is the straight-line distance from the player to the
            // hotspot's location.
            Hotspot closest = plugin.getHotspotManager().getClosestHotspot(player.getLocation());
            if (closest == null) {
                sender.sendMessage(getMsg("commands.near.none", "§7No hotspots nearby."));
                return true;
            }

            Location l = closest.getLocation();
            double dist = player.getLocation().distance(l);
            String msg = getMsg("commands.near.format",
                    "§aNearest hotspot: §e%x%, %y%, %z% §7(distance: %dist%m)");
            msg = msg
                    .replace("%x%", String.valueOf(l.getBlockX()))
                    .replace("%y%", String.valueOf(l.getBlockY()))
                    .replace("%z%", String.valueOf(l.getBlockZ()))
                    .replace("%dist%", String.format("%.1f", dist));
            sender.sendMessage(msg);
            return true;
        }

        if (args[0].equalsIgnoreCase("info")) {
            if (!sender.hasPermission("deepwater.info")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }
            // A second argument other than "hotspots" is treated as a player name. "/deepwater
            // info" and "/deepwater info hotspots" both fall through to the hotspot report below.
            if (args.length > 1 && !args[1].equalsIgnoreCase("hotspots")) {
                OfflinePlayer op = Bukkit.getOfflinePlayer(args[1]);
                // getOfflinePlayer(String) always returns an object, so the sender is told the
                // player was not found unless that player has joined before or is online now.
                if (!op.hasPlayedBefore() && !op.isOnline()) {
                    sender.sendMessage(getMsg("commands.info.player-not-found", "§cPlayer not found!"));
                    return true;
                }

                int total = plugin.getStatsManager().getTotalCatches(op.getUniqueId());
                sender.sendMessage(getMsg("commands.info.player-stats-header", "§b§lStats for %player%:")
                        .replace("%player%", op.getName()));
                sender.sendMessage(getMsg("commands.info.player-stats-total", "§7Total Catches: §e%total%")
                        .replace("%total%", String.valueOf(total)));

                Map<String, Integer> breakdown = plugin.getStatsManager().getPlayerBreakdown(op.getUniqueId());
                if (!breakdown.isEmpty()) {
                    for (Map.Entry<String, Integer> entry : breakdown.entrySet()) {
                        // Entries with a count of zero or less are skipped. The fish name is
                        // looked up under "fish.<id>" and falls back to the raw id, so a fish with
                        // id cod and no configured name prints as "cod".
                        if (entry.getValue() > 0) {
                            String fName = getMsg("fish." + entry.getKey(), entry.getKey());
                            String itemFormat = getMsg("commands.info.player-stats-item",
                                    "§8- §f%fish%: §a%amount%");
                            sender.sendMessage(itemFormat.replace("%fish%", fName).replace("%amount%",
                                    String.valueOf(entry.getValue())));
                        }
                    }
                }
                return true;
            }
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // The search radius comes from fishing.hotspot-radius and defaults to 8.0 blocks.
                // A null result means no hotspot lies within that radius of the player.
                Hotspot hotspot = plugin.getHotspotManager().getNearbyHotspot(player.getLocation(),
                        plugin.getConfig().getDouble("fishing.hotspot-radius", 8.0));
                if (hotspot == null) {
                    sender.sendMessage(
                            getMsg("commands.info.hotspot-not-in-zone", "§7You are not in a hotspot zone."));
                } else {
                    sender.sendMessage(getMsg("commands.info.hotspot-header", "§b§lHotspot Info:"));
                    sender.sendMessage(getMsg("commands.info.hotspot-remaining",
                            "§7Fish remaining: §f%remaining% / %max%")
                            .replace("%remaining%", String.valueOf(hotspot.getRemainingFish()))
                            .replace("%max%", String.valueOf(hotspot.getMaxFish())));
                    sender.sendMessage(getMsg("commands.info.hotspot-quality", "§7Quality bonus: §ax%bonus%")
                            .replace("%bonus%", String.format("%.1f", hotspot.getQualityBonus())));
                    sender.sendMessage(
                            getMsg("commands.info.hotspot-current", "§7Current multiplier: §ax%bonus%")
                                    .replace("%bonus%", String.format("%.2f", hotspot.getCurrentBonus())));
                }
            } else {
                sender.sendMessage(getMsg("commands.errors.player-only", "§cOnly players can use this!"));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("gen")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(getMsg("commands.errors.player-only", "§cOnly players can use this!"));
                return true;
            }
            if (!sender.hasPermission("deepwater.gen")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }

            Player player = (Player) sender;
            plugin.getHotspotManager().generateHotspot(player.getLocation());
            sender.sendMessage(getMsg("commands.gen.success",
                    "§aHotspot successfully generated at your location!"));
            return true;
        }

        if (args[0].equalsIgnoreCase("loot")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(getMsg("commands.errors.player-only", "§cOnly players can use this!"));
                return true;
            }
            if (!sender.hasPermission("deepwater.loot")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }

            plugin.getAdminGuiManager().openLootMenu((Player) sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("reset")) {
            if (!sender.hasPermission("deepwater.reset")) {
                sender.sendMessage(getMsg("commands.errors.no-permission", "§cYou don't have permission!"));
                return true;
            }

            // Requires both a target and a fish id, for example "/deepwater reset global all".
            // Fewer arguments print the usage text with the typed label.
            if (args.length < 3) {
                sender.sendMessage(getMsg("commands.reset.usage",
                        "§cUsage: /%label% reset <player|global|all> <fishId|all>").replace("%label%", label));
                return true;
            }

            String target = args[1];
            String fishId = args[2];

            // "global" and "all" are matched before player names, so a player who happens to be
            // named either can't be reset by name. fishId is passed on exactly as typed, including
            // the literal "all".
            if (target.equalsIgnoreCase("global")) {
                plugin.getLimitManager().resetGlobal(fishId);
                sender.sendMessage(getMsg("commands.reset.global-success", "§aGlobal limits reset for: §f%id%")
                        .replace("%id%", fishId));
            } else if (target.equalsIgnoreCase("all")) {
                plugin.getLimitManager().resetAll(fishId);
                sender.sendMessage(getMsg("commands.reset.all-success", "§aAll limits reset for: §f%id%")
                        .replace("%id%", fishId));
            } else {
                OfflinePlayer op = Bukkit.getOfflinePlayer(target);
                if (!op.hasPlayedBefore() && !op.isOnline()) {
                    sender.sendMessage(getMsg("commands.info.player-not-found", "§cPlayer not found!"));
                    return true;
                }
                plugin.getLimitManager().resetPlayer(op.getUniqueId(), fishId);
                // The message repeats the name as the sender typed it, not op.getName().
                sender.sendMessage(getMsg("commands.reset.player-success",
                        "§aLimits reset for player %player% on %id%")
                        .replace("%player%", target).replace("%id%", fishId));
            }
            return true;
        }

        sender.sendMessage(getMsg("commands.errors.unknown-command", "§cUnknown subcommand."));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For the first argument, each subcommand is offered when the sender has its own
        // permission or deepwater.admin. The typed text is lowercased and all options are
        // lowercase, so "RE" matches reload and reset.
        if (args.length == 1) {
            String sub = args[0].toLowerCase();
            List<String> options = new ArrayList<>();
            if (sender.hasPermission("deepwater.stats") || sender.hasPermission("deepwater.admin"))
                options.add("stats");
            if (sender.hasPermission("deepwater.info") || sender.hasPermission("deepwater.admin"))
                options.add("info");
            if (sender.hasPermission("deepwater.reload") || sender.hasPermission("deepwater.admin"))
                options.add("reload");
            if (sender.hasPermission("deepwater.settings") || sender.hasPermission("deepwater.admin"))
                options.add("settings");
            if (sender.hasPermission("deepwater.hotspots") || sender.hasPermission("deepwater.admin"))
                options.add("hotspots");
            if (sender.hasPermission("deepwater.near") || sender.hasPermission("deepwater.admin"))
                options.add("near");
            if (sender.hasPermission("deepwater.gen") || sender.hasPermission("deepwater.admin"))
                options.add("gen");
            if (sender.hasPermission("deepwater.loot") || sender.hasPermission("deepwater.admin"))
                options.add("loot");
            if (sender.hasPermission("deepwater.reset") || sender.hasPermission("deepwater.admin"))
                options.add("reset");
            return options.stream().filter(s -> s.startsWith(sub)).collect(Collectors.toList());
        }

        // For "info", the second argument may be "hotspots" or an online player's name. Both sides
        // are lowercased, so the prefix match ignores case.
        if (args.length == 2 && args[0].equalsIgnoreCase("info")) {
            List<String> opts = new ArrayList<>();
            opts.add("hotspots");
            for (Player p : Bukkit.getOnlinePlayers()) {
                opts.add(p.getName());
            }
            return opts.stream().filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("reset")) {
            List<String> opts = new ArrayList<>();
            opts.add("global");
            opts.add("all");
            for (Player p : Bukkit.getOnlinePlayers())
                opts.add(p.getName());
            return opts.stream().filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // The third argument of reset is "all" or an id taken from LootManager's current fish
        // list, so ids added by a reload show up without a restart.
        if (args.length == 3 && args[0].equalsIgnoreCase("reset")) {
            List<String> opts = new ArrayList<>();
            opts.add("all");
            plugin.getLootManager().getFishList().forEach(f -> opts.add(f.getId()));
            return opts.stream().filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // An empty list rather than null, so Bukkit does not fall back to suggesting online player
        // names.
        return new ArrayList<>();
    }
}
