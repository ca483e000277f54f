/*
 * Turns world activity near anglers into noise that can scare fish. Each handler checks its own
 * config switch and radius, then passes a location to triggerNoise. triggerNoise finds every
 * online player's live fishing hook in the same world within that radius and hands it to the
 * fishing manager. Block break and place, container opens, entity deaths, projectile hits and
 * explosions call it directly, while chat is deferred to the main thread through the scheduler.
 * Explosions also call handleBlastFishing, which may drop random catches at the blast when enough
 * water surrounds it.
 */
package valdarel.deepwater.listeners;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.objects.DeepwaterFish;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class NoiseListener implements Listener {

    private final Deepwater plugin;

    public NoiseListener(Deepwater plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Break and place share one radius key but have separate on/off switches, so either can be
        // disabled alone.
        if (!plugin.getConfig().getBoolean("fishing-scares.sources.blocks.on-break", true)) return;
        double radius = plugin.getConfig().getDouble("fishing-scares.sources.blocks.radius", 10.0);
        triggerNoise(event.getBlock().getLocation(), radius);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!plugin.getConfig().getBoolean("fishing-scares.sources.blocks.on-place", true)) return;
        double radius = plugin.getConfig().getDouble("fishing-scares.sources.blocks.radius", 10.0);
        triggerNoise(event.getBlock().getLocation(), radius);
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        if (!plugin.getConfig().getBoolean("fishing-scares.sources.chat.enabled", true)) return;

        // The location and radius are read here, on the chat event's thread, and captured by the
        // task; the hook scan runs later because triggerNoise walks online players and their
        // hooks.
        Location loc = event.getPlayer().getLocation();
        double radius = plugin.getConfig().getDouble("fishing-scares.sources.chat.radius", 5.0);

        // Run the noise trigger on the main thread
        Bukkit.getScheduler().runTask(plugin, () -> triggerNoise(loc, radius));
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!plugin.getConfig().getBoolean("fishing-scares.sources.containers.enabled", true)) return;

        InventoryType type = event.getInventory().getType();
        // Only these six storage-type inventories count; opening any other inventory, such as a
        // crafting table or a player's own, makes no noise.
        if (type == InventoryType.CHEST || type == InventoryType.BARREL || type == InventoryType.SHULKER_BOX ||
                type == InventoryType.DISPENSER || type == InventoryType.DROPPER || type == InventoryType.HOPPER) {

            Location loc = event.getInventory().getLocation();
            // Inventories without a world location produce no noise.
            if (loc == null) return;

            double radius = plugin.getConfig().getDouble("fishing-scares.sources.containers.radius", 5.0);
            triggerNoise(loc, radius);
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (!plugin.getConfig().getBoolean("fishing-scares.sources.entities.enabled", true)) return;

        double radius = plugin.getConfig().getDouble("fishing-scares.sources.entities.radius", 10.0);
        triggerNoise(event.getEntity().getLocation(), radius);
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!plugin.getConfig().getBoolean("fishing-scares.sources.projectiles.enabled", true)) return;

        // A hit block takes priority over a hit entity; if the projectile hit neither, the event
        // is ignored.
        Location loc = event.getHitBlock() != null ? event.getHitBlock().getLocation() :
                (event.getHitEntity() != null ? event.getHitEntity().getLocation() : null);

        if (loc == null) return;

        double radius = plugin.getConfig().getDouble("fishing-scares.sources.projectiles.radius", 8.0);
        triggerNoise(loc, radius);
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        if (!plugin.getConfig().getBoolean("fishing-scares.sources.explosions.enabled", true)) return;
        Location loc = event.getLocation();
        double radius = plugin.getConfig().getDouble("fishing-scares.sources.explosions.radius", 30.0);
        triggerNoise(loc, radius);
        // Wind charge bursts still scare fish, but returning here keeps them from blast fishing;
        // block explosions below have no such exclusion.
        if (event.getEntityType() == EntityType.WIND_CHARGE || event.getEntityType() == EntityType.BREEZE_WIND_CHARGE) return;
        handleBlastFishing(loc);
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        if (!plugin.getConfig().getBoolean("fishing-scares.sources.explosions.enabled", true)) return;
        Location loc = event.getBlock().getLocation();
        double radius = plugin.getConfig().getDouble("fishing-scares.sources.explosions.radius", 30.0);
        triggerNoise(loc, radius);
        handleBlastFishing(loc);
    }

    /**
     * Gives a blast near water a chance to yield fish. About 30% of calls go on to scan a 5×5×5
     * cube (125 blocks) centred on the blast block, and fish drop only if at least 20 of those
     * blocks are water. Example: a blast on a lake bed with 60 water blocks in the cube passes,
     * and 1 to 5 catches are rolled.
     */
    private void handleBlastFishing(Location loc) {
        if (!plugin.getConfig().getBoolean("fishing.blast-fishing-enabled", true)) return;
        // nextDouble is in [0, 1), so values above 0.3 return and roughly 30% of calls continue.
        if (ThreadLocalRandom.current().nextDouble() > 0.3) return; // 30% chance to spawn fish

        int waterBlocks = 0;
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    Block b = loc.clone().add(x, y, z).getBlock();
                    if (b.getType() == Material.WATER) waterBlocks++;
                }
            }
        }

        if (waterBlocks >= 20) {
            // nextInt's upper bound is exclusive, so this yields 1 to 5 rolls.
            int fishCount = ThreadLocalRandom.current().nextInt(1, 6);
            for (int i = 0; i < fishCount; i++) {
                DeepwaterFish fish = plugin.getLootManager().getRandomFish(loc, 0, true);
                // A null roll drops nothing, so fewer than fishCount items may appear.
                if (fish != null) {
                    ItemStack item;
                    // Catches with the ids barrel and bundle become a filled container item from
                    // the loot manager instead of their plain item.
                    if (fish.getId().equals("barrel") || fish.getId().equals("bundle")) {
                        item = plugin.getLootManager().getFilledContainer(fish);
                    } else {
                        item = fish.getItemStack();
                    }
                    loc.getWorld().dropItemNaturally(loc, item);
                }
            }
        }
    }

    /**
     * Both this global fishing-scares switch and the per-source switch in each handler must be on
     * for any hook to be scared.
     */
    private void triggerNoise(Location sourceLoc, double radius) {
        if (!plugin.getConfig().getBoolean("fishing-scares.enabled", true)) return;

        double radiusSquared = radius * radius; // Оптимизация: избегаем вызова Math.sqrt() внутри цикла

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            FishHook hook = player.getFishHook();
            if (hook != null && hook.isValid() && !hook.isDead()) {
                // The world check has to come first because Location.distanceSquared throws when
                // the two locations are in different worlds.
                if (hook.getWorld().equals(sourceLoc.getWorld())) {
                    // Оптимизация: distanceSquared - проверка дистанции без вычисления корня
                    if (hook.getLocation().distanceSquared(sourceLoc) <= radiusSquared) {
                        // Example: radius 10 gives radiusSquared 100; a hook 8 blocks away has
                        // squared distance 64 and is scared, while one 11 blocks away has 121 and
                        // is skipped.
                        plugin.getFishingManager().triggerNoise(hook);
                    }
                }
            }
        }
    }
}
