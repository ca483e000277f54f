// Stand-in for the Paper API's static entry point: hands each call to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private Bukkit() {
    }

    public static Server getServer() { return Server.instance; }
    public static PluginManager getPluginManager() { return Server.instance.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return Server.instance.getScheduler(); }
    public static ServicesManager getServicesManager() { return Server.instance.getServicesManager(); }
    public static Collection<Player> getOnlinePlayers() { return Server.instance.getOnlinePlayers(); }
    public static Player getPlayer(UUID uuid) { return Server.instance.getPlayer(uuid); }
    public static OfflinePlayer getOfflinePlayer(String name) { return Server.instance.getOfflinePlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return Server.instance.getOfflinePlayer(uuid); }
    public static World getWorld(String name) { return Server.instance.getWorld(name); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return Server.instance.createInventory(holder, size, title);
    }
}
