/*
 * Checks how world events affect fishing. Noises near a waiting hook reset its wait to the
 * configured scare value, explosions in enough water throw out filled containers, loaded chunks
 * near water get hotspots, hotspot commands survive a restart, and fisherman villagers may offer a
 * map trade. Settings are changed in memory through plugin.getConfig() just before the events are
 * fired. The random outcomes are repeated often enough that a wrong pass or failure is below one
 * in a billion. The helpers build a hook in a pond, a named set of noise sources and the repeated
 * explosion and trade runs that the tests share.
 */
package valdarel.deepwater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import valdarel.deepwater.objects.Hotspot;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Barrel;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;

class WorldEventsTest extends StandInTest {
    /**
     * These are the per-source switches under fishing-scares.sources. Turning all of them off must
     * silence every entry that sources() builds.
     */
    static final List<String> FLAGS = List.of("blocks.on-break", "blocks.on-place", "chat.enabled", "containers.enabled",
            "entities.enabled", "projectiles.enabled", "explosions.enabled");

    void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    void set(String path, Object value) {
        // Only the in-memory configuration changes; config.yml is not written.
        plugin.getConfig().set(path, value);
    }

    /** A new player's hook in a pond at (0, 63, 0), waiting 5000 ticks; a scare sets 777. */
    FishHook cast(String name) {
        set("fishing-scares.reset-wait-ticks", 777);
        // The 16 by 16 pond, three blocks deep, spans x and z from -8 to 7, so the hook at (0, 63,
        // 0) sits in water.
        pond(-8, 63, -8, 16, 3);
        FishHook hook = server.join(name).castHook(new Location(world, 0, 63, 0));
        // A wait of 5000 differs from the scare value 777, so a reset shows up as an exact match.
        hook.setWaitTime(5000);
        return hook;
    }

    /** Every noise source, by name, made at the location (the chatting player stands there). */
    Map<String, Runnable> sources(Player player, Location at) {
        Block block = at.getBlock();
        Entity cow = at.getWorld().spawnEntity(at, EntityType.COW);
        Entity arrow = new Entity(EntityType.ARROW, at);
        Map<String, Runnable> sources = new LinkedHashMap<>();
        sources.put("break", () -> call(new BlockBreakEvent(block, player)));
        sources.put("place", () -> call(new BlockPlaceEvent(block, player)));
        sources.put("chat", () -> {
            // The player is moved first so that the chat noise comes from the tested location.
            player.teleport(at);
            player.chat("hi");
            server.tick();
        });
        for (InventoryType type : List.of(InventoryType.CHEST, InventoryType.BARREL, InventoryType.SHULKER_BOX,
                InventoryType.DISPENSER, InventoryType.DROPPER, InventoryType.HOPPER)) {
            // Each container inventory carries the location, so opening it counts as a noise
            // there.
            sources.put(type.name(), () -> player.openInventory(new Inventory(null, type, 9, "", at)));
        }
        sources.put("death", () -> call(new EntityDeathEvent(cow)));
        sources.put("arrow in block", () -> call(new ProjectileHitEvent(arrow, null, block)));
        sources.put("arrow in cow", () -> call(new ProjectileHitEvent(arrow, cow, null)));
        sources.put("tnt", () -> call(new EntityExplodeEvent(new Entity(EntityType.TNT, at), at)));
        sources.put("bed", () -> call(new BlockExplodeEvent(block)));
        return sources;
    }

    void assertScares(boolean scares, FishHook hook, Map<String, Runnable> sources) {
        sources.forEach((name, source) -> {
            // The wait is restored before every source so that one source's reset cannot pass for
            // the next one's.
            hook.setWaitTime(5000);
            source.run();
            assertEquals(scares, hook.getWaitTime() == 777, name);
        });
    }

    @Test
    void everyNoiseSourceScaresHooksWithinItsRadius() {
        for (String source : List.of("blocks", "chat", "containers", "entities", "projectiles", "explosions")) {
            set("fishing-scares.sources." + source + ".radius", 6.0);
        }
        FishHook hook = cast("Angler");
        Player player = hook.getShooter();
        Map<String, Runnable> sources = sources(player, new Location(world, 6, 63, 0));
        assertScares(true, hook, sources);
        // Each scare spawns exactly one angry-villager particle, so the count equals the number of
        // sources.
        assertEquals(sources.size(), world.getParticles().stream().filter(p -> p.getKey() == Particle.ANGRY_VILLAGER).count());

        Location beyond = new Location(world, 7, 63, 0);
        assertScares(false, hook, sources(player, beyond));
        // A workbench one block away and a menu inventory without a location both leave the wait
        // alone.
        player.openInventory(new Inventory(null, InventoryType.WORKBENCH, 9, "", new Location(world, 1, 63, 0)));
        player.openInventory(new Inventory(null, InventoryType.CHEST, 27, "Menu", null));
        assertEquals(5000, hook.getWaitTime());
    }

    @Test
    void noiseSparesOtherWorldsInvalidHooksAndSwitchedOffSources() {
        FishHook hook = cast("Angler");
        Player player = hook.getShooter();
        Location near = new Location(world, 1, 63, 0);
        // The sources stand at the hook's coordinates but in another world, and none of them
        // scares.
        assertScares(false, hook, sources(player, new Location(server.createWorld("other"), 0, 63, 0)));

        for (String flag : FLAGS) set("fishing-scares.sources." + flag, false);
        assertScares(false, hook, sources(player, near));
        for (String flag : FLAGS) set("fishing-scares.sources." + flag, true);
        set("fishing-scares.enabled", false);
        assertScares(false, hook, sources(player, near));
        set("fishing-scares.enabled", true);
        // A hook marked with deepwater_invalid metadata ignores noise even with every switch on.
        hook.setMetadata("deepwater_invalid", new FixedMetadataValue(plugin, true));
        assertScares(false, hook, sources(player, near));
    }

    @Test
    void scareDuringMinigameCostsProgressInRange() {
        set("fishing-scares.minigame-penalty-range.min", 10.0);
        set("fishing-scares.minigame-penalty-range.max", 10.5);
        FishHook hook = cast("Angler");
        Player player = hook.getShooter();
        // A wait of 1 makes the fish bite on the next tick. Reeling in then starts the minigame,
        // whose action bar ends in the progress percent.
        hook.setWaitTime(1);
        server.tick();
        player.reelIn();
        server.tick(2);
        assertTrue(last(player.getActionBars()).endsWith(" §c19%"), last(player.getActionBars()));
        // One break a block away both resets the wait and takes a penalty from the running
        // minigame.
        call(new BlockBreakEvent(world.getBlockAt(1, 63, 0), player));
        assertEquals(777, hook.getWaitTime());
        server.tick(2);
        // 19.75 - [10, 10.5) - 0.25 is in (9, 9.5]
        assertTrue(last(player.getActionBars()).endsWith(" §c9%"), last(player.getActionBars()));
    }

    /** Items dropped by each of 60 explosions of the kind; 60 misses of a 30% roll are below 1e-9. */
    List<List<ItemStack>> blasts(Runnable explosion) {
        List<List<ItemStack>> drops = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Item entities are cleared before each explosion so that each list holds only that
            // explosion's drops.
            world.getEntities().stream().filter(e -> e instanceof Item).forEach(Entity::remove);
            explosion.run();
            drops.add(world.getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).toList());
        }
        return drops;
    }

    @Test
    void explosionsInWaterBlastOutFilledContainers() throws Exception {
        // The cod entry opts out of blast fishing, so only the two containers may drop. Each
        // dropped container must hold something.
        Files.writeString(plugin.getDataFolder().toPath().resolve("loot.yml"), """
                loot:
                  cod: {material: COD, blast-fishing: false}
                  barrel: {material: BARREL, type: TREASURE}
                  bundle: {material: BUNDLE, type: TREASURE}
                """);
        console("deepwater reload");
        Location at = new Location(world, 0, 80, 0);
        // 20 water blocks in the 5x5x5 around it
        for (int i = 0; i < 20; i++) world.getBlockAt(i % 5 - 2, 78 + i / 5, 0).setType(Material.WATER);
        for (Runnable explosion : List.<Runnable>of(() -> call(new EntityExplodeEvent(new Entity(EntityType.TNT, at), at)),
                () -> call(new BlockExplodeEvent(at.getBlock())))) {
            List<List<ItemStack>> drops = blasts(explosion);
            assertTrue(drops.stream().anyMatch(d -> !d.isEmpty()));
            for (List<ItemStack> drop : drops) {
                // One explosion throws out at most 5 items.
                assertTrue(drop.size() <= 5, drop::toString);
                for (ItemStack item : drop) {
                    assertTrue(item.getItemMeta() instanceof BundleMeta bundle ? bundle.hasItems()
                            : Arrays.stream(((Barrel) ((BlockStateMeta) item.getItemMeta()).getBlockState()).getInventory()
                                    .getContents()).anyMatch(Objects::nonNull), item::toString);
                }
            }
        }

        // Wind charges never blast. With one of the 20 water blocks gone, or with blast fishing
        // off, there are no drops either.
        List<Runnable> none = List.of(() -> call(new EntityExplodeEvent(new Entity(EntityType.WIND_CHARGE, at), at)),
                () -> call(new EntityExplodeEvent(new Entity(EntityType.BREEZE_WIND_CHARGE, at), at)), () -> {
                    world.getBlockAt(2, 81, 0).setType(Material.AIR);
                    call(new BlockExplodeEvent(at.getBlock()));
                }, () -> {
                    // The water block goes back first, so only the disabled setting can stop this
                    // last case.
                    world.getBlockAt(2, 81, 0).setType(Material.WATER);
                    set("fishing.blast-fishing-enabled", false);
                    call(new BlockExplodeEvent(at.getBlock()));
                });
        for (Runnable explosion : none) assertTrue(blasts(explosion).stream().allMatch(List::isEmpty));
    }

    @Test
    void loadedChunksGetHotspotsAboveWater() {
        set("fishing.hotspot-gen-chance", 1.0);
        set("environment.biomes", List.of("minecraft:desert"));
        // Chunk 0 has a pond and desert biome. Chunk 20, at x 320 to 335, has a pond in its
        // default biome.
        pond(0, 62, 0, 16, 2);
        pond(320, 62, 0, 16, 2);
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) world.setBiome(x, 62, z, Biome.DESERT);
        List<Hotspot> hotspots = plugin.getHotspotManager().getHotspots();
        // No hotspot comes from a chunk whose biome is listed, from a blacklisted world or at zero
        // chance.
        world.loadChunk(0, 0);
        set("environment.biomes", List.of());
        set("environment.blacklisted-worlds", List.of("world"));
        world.loadChunk(0, 0);
        set("environment.blacklisted-worlds", List.of());
        set("fishing.hotspot-gen-chance", 0.0);
        world.loadChunk(0, 0);
        assertEquals(0, hotspots.size());

        set("fishing.hotspot-gen-chance", 1.0);
        world.loadChunk(0, 0);
        // Loading the same chunk twice still yields one hotspot.
        world.loadChunk(0, 0);
        assertEquals(1, hotspots.size());
        Location spot = hotspots.get(0).getLocation();
        assertEquals(Material.WATER, spot.clone().add(0, -1, 0).getBlock().getType());
        // The pond surface is y = 62, so the hotspot sits one block above the water, inside chunk
        // 0.
        assertEquals(63, spot.getBlockY());
        assertTrue(spot.getX() >= 0 && spot.getX() < 16 && spot.getZ() >= 0 && spot.getZ() < 16, spot::toString);
        world.loadChunk(20, 0);
        assertEquals(2, hotspots.size());
        world.loadChunk(40, 0); // no water there
        assertEquals(2, hotspots.size());
    }

    @Test
    void hotspotCommandsAndRestart() throws Exception {
        Player admin = server.join("Admin");
        admin.setOp(true);
        // The first near reports no hotspot. From (13.5, 68, -19.5) the second one is 3 blocks
        // across and 4 up, so the distance is 5.0.
        admin.performCommand("deepwater near");
        admin.teleport(new Location(world, 100.5, 64, 200.5));
        admin.performCommand("deepwater gen");
        admin.teleport(new Location(world, 10.5, 64, -19.5));
        admin.performCommand("deepwater gen");
        admin.teleport(new Location(world, 13.5, 68, -19.5));
        admin.performCommand("deepwater near");
        admin.performCommand("deepwater info");
        admin.teleport(new Location(world, 30, 64, 0));
        // At x = 30 the player is outside every hotspot zone.
        admin.performCommand("deepwater info");
        // Hotspots keep their generation order, so index 0 is the far one.
        Hotspot far = plugin.getHotspotManager().getHotspots().get(0), near = plugin.getHotspotManager().getHotspots().get(1);
        assertEquals(List.of("§7No hotspots nearby.",
                "§aHotspot successfully generated at your location!", "§aHotspot successfully generated at your location!",
                "§aNearest hotspot: §e10, 64, -20 §7(distance: 5.0m)",
                "§b§lHotspot Info:", "§7Fish remaining: §f" + near.getMaxFish() + " / " + near.getMaxFish(),
                "§7Quality bonus: §ax" + String.format("%.1f", near.getQualityBonus()),
                "§7Current multiplier: §ax" + String.format("%.2f", 1 + near.getQualityBonus()),
                "§7You are not in a hotspot zone."), admin.getMessages());

        restart();
        List<String> lines = new ArrayList<>(List.of("§b§lHotspot List:"));
        for (Hotspot h : List.of(far, near)) {
            Location l = h.getLocation();
            lines.add("§8- §f" + l.getBlockX() + ", 64, " + l.getBlockZ() + " §7(" + h.getMaxFish() + "/" + h.getMaxFish()
                    + " fish) bonus: §ax" + String.format("%.1f", h.getQualityBonus()));
        }
        // After the restart the console list shows both hotspots in the same order with full fish,
        // so they were saved and loaded again.
        assertEquals(lines, console("deepwater hotspots"));
    }

    /** The recipes 13 trade events leave; 13 misses of the 80% roll are below 1e-9. */
    List<MerchantRecipe> trades(Villager villager, MerchantRecipe offered) {
        List<MerchantRecipe> recipes = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            // A fresh event each time offers the same recipe, which the plugin may swap for a map
            // trade.
            VillagerAcquireTradeEvent event = new VillagerAcquireTradeEvent(villager, offered);
            call(event);
            recipes.add(event.getRecipe());
        }
        return recipes;
    }

    Villager villager(World in, Villager.Profession profession) {
        Villager villager = (Villager) in.spawnEntity(new Location(in, 0, 64, 0), EntityType.VILLAGER);
        villager.setProfession(profession);
        return villager;
    }

    @Test
    void fishermenTradeMapsToTheNearestHotspot() {
        set("villager-fisherman.coordinate-cost", 12);
        // Seen from the villager at (0, 64, 0), the second hotspot is about 22 blocks away and the
        // first about 224, so the map points to the second.
        plugin.getHotspotManager().generateHotspot(new Location(world, 100.5, 64, 200.5));
        plugin.getHotspotManager().generateHotspot(new Location(world, 10.5, 64, -19.5));
        MerchantRecipe cod = new MerchantRecipe(new ItemStack(Material.COD), 16);
        List<MerchantRecipe> fisherman = trades(villager(world, Villager.Profession.FISHERMAN), cod);

        MerchantRecipe map = fisherman.stream().filter(r -> r != cod).findFirst().orElseThrow();
        ItemStack paper = map.getResult();
        assertEquals(Material.PAPER, paper.getType());
        assertEquals("§bFisherman's Map", paper.getItemMeta().getDisplayName());
        assertEquals(List.of("§7Fish gather at §f10, 64, -20"), paper.getItemMeta().getLore());
        // The map trade has a single use and costs exactly the configured 12 emeralds.
        assertEquals(1, map.getMaxUses());
        ItemStack price = map.getIngredients().get(0);
        assertEquals(List.of(Material.EMERALD, 12), List.of(price.getType(), price.getAmount()));

        // Farmers, and fishermen in a world without hotspots, always keep the offered recipe.
        assertTrue(trades(villager(world, Villager.Profession.FARMER), cod).stream().allMatch(r -> r == cod));
        World empty = server.createWorld("empty");
        assertTrue(trades(villager(empty, Villager.Profession.FISHERMAN), cod).stream().allMatch(r -> r == cod));
    }

    static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
