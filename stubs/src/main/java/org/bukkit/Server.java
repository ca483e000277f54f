// Stand-in for the Paper server: a plain host that loads plug-ins and runs their code, written from
// Deepwater's calls. Not the real server. Run as a jar in a folder, or driven from Java by tests.
package org.bukkit;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import io.papermc.paper.plugin.configuration.PluginMeta;
import me.clip.placeholderapi.PlaceholderAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    static Server instance;

    private final File folder;
    private final Logger logger = Logger.getLogger("Server");
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    /** Every player who has joined, kept in players.yml of the server folder across restarts. */
    private final Map<UUID, String> knownPlayers = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** A server in the folder, with the stand-in PlaceholderAPI and voicechat plug-ins. */
    public Server(File folder) {
        this(folder, true);
    }

    public Server(File folder, boolean withHookPlugins) {
        instance = this;
        PlaceholderAPI.unregisterAll();
        this.folder = folder;
        // Only this world exists; Paper by default also creates world_nether and world_the_end.
        worlds.put("world", new World("world"));
        YamlConfiguration known = YamlConfiguration.loadConfiguration(new File(folder, "players.yml"));
        for (String key : known.getKeys(false)) knownPlayers.put(UUID.fromString(key), known.getString(key, key));
        if (withHookPlugins) {
            enable(standIn("PlaceholderAPI"));
            enable(standIn("voicechat"));
            servicesManager.register(BukkitVoicechatService.class, new BukkitVoicechatService());
        }
    }

    private JavaPlugin standIn(String name) {
        JavaPlugin plugin = new JavaPlugin() {};
        plugin.init(this, new PluginMeta(Map.of("name", name, "version", "stand-in", "main", "")), new File(folder, "plugins/" + name));
        return plugin;
    }

    /** Loads and enables the plug-in whose plugin.yml the loader finds: a jar's, or the classpath's. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginMeta meta;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            meta = new PluginMeta(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, meta, new File(folder, "plugins/" + meta.getName()));
        // Aliases and the plugin:command form go unregistered, unlike Paper, which adds both.
        for (String name : meta.getCommands()) commands.put(name, new PluginCommand(name, plugin));
        enable(plugin);
        return plugin;
    }

    public JavaPlugin loadPlugin(File jar) throws Exception {
        return loadPlugin(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader()));
    }

    private void enable(JavaPlugin plugin) {
        pluginManager.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            pluginManager.disablePlugin(plugin);
        }
    }

    /** Disables the plug-ins, last enabled first, and writes players.yml. */
    public void stop() {
        List<JavaPlugin> list = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(list);
        for (JavaPlugin plugin : list) pluginManager.disablePlugin(plugin);
        YamlConfiguration known = new YamlConfiguration();
        knownPlayers.forEach((uuid, name) -> known.set(uuid.toString(), name));
        try {
            known.save(new File(folder, "players.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save players.yml", e);
        }
    }

    /** One game tick: entities first, then the scheduled tasks that are due. */
    public void tick() {
        for (World world : worlds.values()) {
            for (Entity entity : world.getEntities()) entity.tick();
        }
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** A player joins at the world's spawn, without permissions beyond the plug-ins' defaults. */
    public Player join(String name) {
        // The offline-mode UUID, as Paper gives with online-mode off; in online mode Paper uses
        // the account's UUID.
        UUID uuid = offlineUuid(name);
        // Each join starts at spawn, even for a known player; Paper returns a player to where they
        // left.
        Player player = new Player(name, uuid, getWorld("world").getSpawnLocation(), knownPlayers.containsKey(uuid));
        knownPlayers.put(uuid, name);
        players.add(player);
        player.getWorld().addEntity(player);
        return player;
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Completes a typed command line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        // With no space typed this asks the command for arguments; Paper would complete command
        // names.
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** The default of a permission that no player was given: from plugin.yml, or ops only. */
    public boolean permissionDefault(String permission, boolean op) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            Object node = plugin.getPluginMeta().getPermissions().get(permission);
            if (node instanceof Map<?, ?> map && map.containsKey("default")) {
                String def = String.valueOf(map.get("default")).toLowerCase();
                // Only "not op" reads as not-op here; Paper also accepts notop and !op, and grants
                // a permission's children, which this skips.
                return def.equals("true") || (def.equals("not op") ? !op : op && !def.equals("false"));
            }
        }
        return op;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public Player getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        return online != null ? online : getOfflinePlayer(offlineUuid(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player online = getPlayer(uuid);
        return online != null ? online : getOfflinePlayer(uuid, knownPlayers.get(uuid));
    }

    private OfflinePlayer getOfflinePlayer(UUID uuid, String name) {
        boolean known = knownPlayers.containsKey(uuid);
        // A new object each call, equal only to itself; Paper's offline players are equal by UUID.
        return new OfflinePlayer() {
            public UUID getUniqueId() { return uuid; }
            public String getName() { return name; }
            public boolean hasPlayedBefore() { return known; }
            public boolean isOnline() { return false; }
        };
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, InventoryType.CHEST, size, title, null);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** Adds an empty world beside "world". */
    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Logger getLogger() { return logger; }

    /**
     * Started in a folder: enables each jar in plugins/, reads console commands from standard input
     * and ticks every 50 ms until "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            // Jars load in listFiles order; Paper sorts them by depend and softdepend.
            for (File jar : jars) server.loadPlugin(jar);
        }
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) {
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = input.poll()) != null; ) {
                line = line.trim();
                if (line.startsWith("/")) line = line.substring(1);
                if (line.equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                if (!line.isEmpty()) server.dispatchCommand(server.getConsoleSender(), line);
            }
            server.tick();
            // A fixed sleep after the work runs ticks slower than Paper's 20 per second.
            Thread.sleep(50);
        }
    }
}
