/*
 * Exercises casting, biting, the action-bar minigame and the rewards on a test server. Before each
 * test, angler builds the pond, joins a player holding a rod and shortens the wait to 3 to 4
 * seconds. It also registers a listener that records PlayerFishEvent, DeepwaterFishingResultEvent
 * and DeepwaterFishCatchEvent into events, so later checks can read what fired and in what state.
 * bite, steer and play drive a session step by step. Config values are changed in memory with set,
 * and the plugin picks them up on the next cast, reel-in or tick.
 */
package valdarel.deepwater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import valdarel.deepwater.events.DeepwaterFishCatchEvent;
import valdarel.deepwater.events.DeepwaterFishingResultEvent;
import valdarel.deepwater.objects.Hotspot;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Barrel;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Fish;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fishing as a player plays it on the stand-in: a rod, a pond of 20×20×3, cast, bite, reel in. */
class FishingTest extends StandInTest {
    /**
     * Filled in firing order by the listener; fired filters it by type, and last reads the most
     * recent one.
     */
    final List<Event> events = new ArrayList<>();
    Player player;
    Location spot;

    @BeforeEach
    void angler() {
        pond(0, 62, 0, 20, 3);
        world.getBlockAt(0, 63, 0).setType(Material.STONE);
        player = server.join("Angler");
        player.getInventory().setItemInMainHand(new ItemStack(Material.FISHING_ROD));
        spot = new Location(world, 5.5, 62.5, 5.5);
        set("fishing.min-wait-time-seconds", 3.0);
        set("fishing.max-wait-time-seconds", 4.0);
        set("fishing.click-cooldown", 0);
        // The PlayerFishEvent handler uses MONITOR, so it runs after other handlers and sees the
        // cancelled flag as it was finally left.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.MONITOR)
            public void fish(PlayerFishEvent e) { events.add(e); }
            @EventHandler
            public void result(DeepwaterFishingResultEvent e) { events.add(e); }
            @EventHandler
            public void catchEvent(DeepwaterFishCatchEvent e) { events.add(e); }
        }, plugin);
    }

    /**
     * Only the loaded configuration changes, and nothing is saved to disk; each test sees its new
     * value from the next plugin action on.
     */
    void set(String path, Object value) {
        plugin.getConfig().set(path, value);
    }

    /**
     * Throws on an empty list, so callers use it only after something has been recorded.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Casts onto the pond and waits for the bite. */
    FishHook bite() {
        FishHook hook = player.castHook(spot);
        // With a 3 to 4 second wait the bite comes after 60 to 80 ticks, well inside the 200-tick
        // limit.
        for (int i = 0; i < 200 && !hook.isBiting(); i++) server.tick();
        assertTrue(hook.isBiting());
        return hook;
    }

    /** Turns the player so that the bar stands at pos (0 to 100; the session started at yaw 0). */
    void steer(double pos) {
        Location at = player.getLocation();
        // Maps bar positions onto an 80-degree arc of yaw: 0 gives -40, 50 gives 0 and 100 gives
        // 40.
        at.setYaw((float) (pos * 0.8 - 40));
        player.teleport(at);
    }

    /**
     * Plays the minigame to its end: after each tick, reels in (if reel) when the bar shows it is on
     * the fish, then turns toward the fish cell shown. Returns the last action bar.
     */
    String play(boolean reel) {
        // The 500-tick cap stops a session that never ends; the assertion after the loop then
        // fails.
        for (int i = 0; i < 500 && plugin.getFishingManager().isFishing(player); i++) {
            server.tick();
            String bar = last(player.getActionBars());
            // Other action bars, such as the final result, do not start with "§8[" and are
            // skipped.
            if (!bar.startsWith("§8[")) continue;
            if (reel && bar.contains("§a|")) player.reelIn(); // the bar is drawn in its catching colour
            // After the colour codes are stripped, the first code point is the opening bracket,
            // and the next 30 are the cells.
            int[] cells = bar.replaceAll("§.", "").codePoints().skip(1).limit(30).toArray();
            // Any cell that is neither a dot nor a marker is taken as the fish. Cell c is mapped
            // to the centre of its 3⅓-wide slice of 0 to 100: cell 0 gives 1.67, cell 14 gives
            // 48.3 and cell 29 gives 98.3.
            for (int c = 0; c < 30; c++) if (cells[c] != '.' && cells[c] != '|') steer((c + 0.5) * 10 / 3);
        }
        assertFalse(plugin.getFishingManager().isFishing(player));
        return last(player.getActionBars());
    }

    /** The progress at the end of a minigame bar, after its colour code: "... §c19%" gives 19. */
    static int progress(String bar) {
        // Assumes the bar ends with a single colour code, the number and a percent sign.
        return Integer.parseInt(bar.substring(bar.lastIndexOf('§') + 2, bar.length() - 1));
    }

    int damage() {
        // Reads the durability damage of whatever is now in the main hand; a broken rod would
        // leave air there.
        return ((Damageable) player.getInventory().getItemInMainHand().getItemMeta()).getDamage();
    }

    <T> List<T> entities(Class<T> type) {
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    <T extends Event> List<T> fired(Class<T> type) {
        return events.stream().filter(type::isInstance).map(type::cast).toList();
    }

    void loot(String yaml) throws Exception {
        // The file must be written before reload, because reload reads loot.yml from the data
        // folder.
        Files.writeString(new File(plugin.getDataFolder(), "loot.yml").toPath(), yaml);
        plugin.getLootManager().reload();
    }

    @Test
    void castIsRefusedInBlacklistedWorldsAndBiomes() {
        World nether = server.createWorld("nether");
        set("environment.blacklisted-worlds", List.of("nether"));
        // The refusal for a blacklisted world comes from the world name alone, before any biome
        // rule.
        assertRefused(player.castHook(new Location(nether, 0, 62, 0)), "§cВ этом мире рыбалка невозможна.");

        set("environment.biome-mode", "WHITELIST");
        set("environment.biomes", List.of("minecraft:ocean"));
        assertRefused(player.castHook(spot), "§cВ этом биоме рыба не водится.");
        world.setBiome(5, 62, 5, Biome.OCEAN);
        assertFalse(player.castHook(spot).hasMetadata("deepwater_invalid"));

        set("environment.biome-mode", "BLACKLIST");
        set("environment.restricted-biome-chance", 0.0);
        assertRefused(player.castHook(spot), "§cВ этом биоме рыба не водится.");
        set("environment.restricted-biome-chance", 1.0);
        assertFalse(player.castHook(spot).hasMetadata("deepwater_invalid"));
        // Three refusals sent one message each; the two allowed casts sent none.
        assertEquals(3, player.getMessages().size());
    }

    void assertRefused(FishHook hook, String message) {
        assertEquals(message, last(player.getMessages()));
        // A wait of 999999 ticks keeps a refused hook from ever biting.
        assertEquals(999999, hook.getWaitTime());
        assertTrue(hook.hasMetadata("deepwater_invalid"));
    }

    @Test
    void castWaitComesFromSettingsLureWeatherAndHotspots() {
        set("fishing.min-wait-time-seconds", 20.0);
        set("fishing.max-wait-time-seconds", 20.01);
        // A wait of 20 to 20.01 seconds is 400 to 400.2 ticks, which comes out as 400.
        assertEquals(400, player.castHook(spot).getWaitTime());
        player.getInventory().getItemInMainHand().addUnsafeEnchantment(Enchantment.LURE, 2);
        // Lure II halves the 400 ticks to 200.
        assertEquals(200, player.castHook(spot).getWaitTime());
        player.getInventory().getItemInMainHand().addUnsafeEnchantment(Enchantment.LURE, 5);
        set("fishing.max-wait-time-seconds", 20.0);
        // With Lure V the result is 60.
        assertEquals(60, player.castHook(spot).getWaitTime());
        set("fishing.max-wait-time-seconds", 20.01);
        // Setting Lure to level 0 brings the base back to 400 for the weather checks.
        player.getInventory().getItemInMainHand().addUnsafeEnchantment(Enchantment.LURE, 0);

        world.setStorm(true);
        // Rain gives 266, which is two thirds of 400 rounded down.
        assertEquals(266, player.castHook(spot).getWaitTime());
        world.setThundering(true);
        // Thunder gives 200, half of 400.
        assertEquals(200, player.castHook(spot).getWaitTime());
        world.setStorm(false);

        plugin.getHotspotManager().generateHotspot(new Location(world, 9, 63, 9));
        // Casting about 5 blocks from the new hotspot gives 160, which is 0.4 of 400.
        assertEquals(160, player.castHook(spot).getWaitTime());
        assertTrue(world.getParticles().stream().anyMatch(p -> p.getKey() == Particle.HAPPY_VILLAGER));
        Hotspot hotspot = plugin.getHotspotManager().getHotspots().get(0);
        while (!hotspot.isExhausted()) hotspot.deplete();
        assertEquals(400, player.castHook(spot).getWaitTime());
    }

    @Test
    void hookInWaterTooShallowOrTooSmallIsMarkedAndGoodWaterBubbles() {
        // One pond is 10 wide but only 1 deep (too shallow); the other is 3 deep but only 3 wide
        // (too small).
        pond(40, 62, 40, 10, 1);
        pond(80, 62, 80, 3, 3);
        FishHook shallow = player.castHook(new Location(world, 45.5, 62.5, 45.5));
        FishHook small = player.castHook(new Location(world, 81.5, 62.5, 81.5));
        FishHook good = player.castHook(spot);
        // The water is not checked in the first 19 ticks. On the 20th tick both bad hooks are
        // refused, with messages in casting order.
        server.tick(19);
        assertTrue(player.getMessages().isEmpty());
        server.tick();
        assertEquals(List.of("§cЗдесь слишком мелко для рыбалки!", "§cЭтот водоем слишком мал для рыбалки!"), player.getMessages());
        for (FishHook hook : List.of(shallow, small)) {
            assertEquals(999999, hook.getWaitTime());
            assertTrue(hook.hasMetadata("deepwater_invalid"));
        }
        assertFalse(good.hasMetadata("deepwater_invalid"));
        // Over 1000 ticks the good hook gets bubble particles within 1 block of it.
        server.tick(1000);
        assertTrue(world.getParticles().stream().anyMatch(p -> p.getKey() == Particle.BUBBLE
                && p.getValue().distance(good.getLocation()) < 1));
    }

    @Test
    void sprintJumpAndSplashNearTheHookScareTheFish() {
        set("fishing-scares.reset-wait-ticks", 5000);
        set("fishing-scares.minigame-penalty-range.min", 5.0);
        set("fishing-scares.minigame-penalty-range.max", 6.0);
        FishHook hook = player.castHook(spot);
        server.tick(20); // the passive timer's first run; it runs every 10 ticks from here
        // Walking speed without sprinting does not scare: the wait just counts down from 100 to
        // 90.
        player.setVelocity(new Vector(0.2, 0, 0));
        assertScared(hook, false);
        player.setSprinting(true);
        assertScared(hook, true);
        player.setSprinting(false); // a jump
        // A one-block rise with an upward speed of 0.42 is what the jump check sees.
        player.teleport(player.getLocation().add(0, 1, 0));
        player.setVelocity(new Vector(0, 0.42, 0));
        assertScared(hook, true);
        player.setVelocity(new Vector(0, 0, 0));
        // a splash
        Item stone = world.dropItem(new Location(world, 8.5, 62.5, 8.5), new ItemStack(Material.STONE));
        stone.setVelocity(new Vector(0, -0.5, 0));
        assertScared(hook, true);
        stone.remove();

        // A wait of 10 brings the bite after 10 ticks, and the reel-in then starts the minigame.
        hook.setWaitTime(10); // a bite, then a sprint during the minigame
        server.tick(10);
        player.reelIn();
        player.setSprinting(true);
        player.setVelocity(new Vector(0.2, 0, 0));
        server.tick(10);
        // A sprint during the minigame also resets the hook's wait to 5000.
        assertEquals(5000, hook.getWaitTime());
        server.tick(2);
        // The progress penalty comes from the 5 to 6 range set at the top of the test.
        assertTrue(progress(last(player.getActionBars())) <= 14); // 18 without the scare
    }

    void assertScared(FishHook hook, boolean scared) {
        // Over 10 ticks the wait counts down by one per tick to 90, unless the scare check running
        // in that window resets it to 5000.
        hook.setWaitTime(100);
        server.tick(10);
        assertEquals(scared ? 5000 : 90, hook.getWaitTime());
    }

    @Test
    void biteSplashesAndShowsTheTitle() {
        bite();
        assertEquals(List.of(Sound.ENTITY_FISHING_BOBBER_SPLASH), player.getSounds());
        // The subtitle is a text component, so it is turned back into § codes before the
        // comparison.
        assertEquals("§e§lSomething is biting!", LegacyComponentSerializer.legacySection().serialize(last(player.getTitles()).subtitle()));
    }

    @Test
    void minigameCatchFliesToThePlayerAndIsCounted() throws Exception {
        plugin.getHotspotManager().generateHotspot(new Location(world, 9, 63, 9));
        Hotspot hotspot = plugin.getHotspotManager().getHotspots().get(0);
        int stock = hotspot.getRemainingFish();
        FishHook hook = bite();
        PlayerFishEvent reel = player.reelIn();
        // Cancelling the reel-in stops vanilla from pulling in a catch, and no item entity exists
        // yet.
        assertTrue(reel.isCancelled());
        // The hotspot gives up one fish when the minigame starts, not when it is won.
        assertEquals(stock - 1, hotspot.getRemainingFish());
        assertTrue(entities(Item.class).isEmpty());

        steer(100); // away from the fish, which starts at 50: a reel-in then costs progress
        server.tick(2);
        String missing = last(player.getActionBars());
        // A red marker means the bar sits off the fish.
        assertTrue(missing.startsWith("§8[") && missing.contains("§c|"), missing);
        assertTrue(player.reelIn().isCancelled());
        server.tick(2);
        // Reeling in while off the fish lowers progress by at least 3 within the next two ticks.
        assertTrue(progress(last(player.getActionBars())) <= progress(missing) - 3);

        String end = play(true);
        DeepwaterFishCatchEvent caught = last(fired(DeepwaterFishCatchEvent.class));
        String id = caught.getFish().getId();
        // Colour codes are stripped from both sides, because the message and the display name may
        // colour the text differently.
        assertEquals("You caught " + caught.getFish().getDisplayName().replaceAll("§.", "") + "!", end.replaceAll("§.", ""));
        Entity fish = caught.getCaughtEntity();
        assertTrue(fish.isValid() && fish.hasMetadata("deepwater_fish"));
        // Entities do not move on the stand-in: the catch lies at the hook, launched toward the player.
        Vector toPlayer = player.getLocation().subtract(fish.getLocation()).toVector();
        Vector flight = fish.getVelocity();
        // Only the horizontal dot product is checked: a positive value means the velocity points
        // toward the player in x and z.
        assertTrue(flight.getX() * toPlayer.getX() + flight.getZ() * toPlayer.getZ() > 0);
        assertTrue(entities(ExperienceOrb.class).get(0).getExperience() >= 5);
        assertTrue(hook.isDead());
        // The won session cost the rod 1 durability.
        assertEquals(1, damage());
        // After the catch, a CAUGHT_FISH PlayerFishEvent is fired uncancelled for other plugins,
        // after the reel-in events that were cancelled.
        PlayerFishEvent forOthers = last(fired(PlayerFishEvent.class));
        assertEquals(PlayerFishEvent.State.CAUGHT_FISH, forOthers.getState());
        assertFalse(forOthers.isCancelled());
        assertTrue(last(fired(DeepwaterFishingResultEvent.class)).isCaught());

        // Stopping writes stats.yml and limits.yml, which are then read back to check their key
        // layout.
        server.stop();
        String uuid = player.getUniqueId().toString();
        YamlConfiguration stats = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "stats.yml"));
        assertEquals(1, stats.getInt("players." + uuid + ".total"));
        assertEquals(1, stats.getInt("players." + uuid + ".caught." + id));
        YamlConfiguration limits = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "limits.yml"));
        assertEquals(1, limits.getInt("players." + uuid + "." + id));
        assertEquals(1, limits.getInt("global." + id));
    }

    @Test
    void minigameFailsOnEscapeOrSnapAndCostsTheRod() {
        bite();
        player.reelIn();
        // play(false) never reels in, so the fish gets away.
        assertEquals("§cThe fish got away...", play(false));
        // Losing the fish still costs 1 durability.
        assertEquals(1, damage());
        assertNull(player.getFishHook());

        // Unbreaking at this level keeps the damage at 1 for the next round, as the check after
        // the snap confirms.
        player.getInventory().getItemInMainHand().addUnsafeEnchantment(Enchantment.UNBREAKING, Integer.MAX_VALUE - 1);
        FishHook hook = bite();
        player.reelIn();
        hook.teleport(new Location(world, 5.5, 59.5, 5.5)); // on the pond's floor: IN_GROUND
        // While the minigame runs, a reel-in is cancelled and the hook stays.
        assertTrue(player.reelIn().isCancelled());
        assertTrue(hook.isValid());
        // Removing the hook during the minigame counts as a snapped line.
        hook.remove();
        assertEquals("§cThe line snapped!", play(false));
        assertEquals(1, damage());

        ItemStack rod = new ItemStack(Material.FISHING_ROD);
        Damageable worn = (Damageable) rod.getItemMeta();
        // A fishing rod holds 64 uses, so damage 63 leaves one; the snap's cost breaks the rod and
        // leaves air in the hand.
        worn.setDamage(63);
        rod.setItemMeta(worn);
        player.getInventory().setItemInMainHand(rod);
        hook = bite();
        player.reelIn();
        // A hooked entity during the minigame also snaps the line.
        hook.setHookedEntity(world.spawnEntity(spot, EntityType.ZOMBIE));
        assertEquals("§cThe line snapped!", play(false));
        assertEquals(Material.AIR, player.getInventory().getItemInMainHand().getType());
        // Three failures fired a result event that was not caught: the escape and the two snaps.
        assertEquals(3, fired(DeepwaterFishingResultEvent.class).stream().filter(r -> !r.isCaught()).count());
    }

    @Test
    void instantCatchRewardsAtOnceUntilNothingIsLeft() throws Exception {
        // Two treasure entries, each limited to one per player, are used up after two catches.
        loot("loot:\n  barrel: {display: Barrel, material: BARREL, type: TREASURE, limit-per-player: 1}\n"
                + "  bundle: {display: Bundle, material: BUNDLE, type: TREASURE, limit-per-player: 1}\n");
        set("fishing.minigame-enabled", false);
        for (int i = 0; i < 2; i++) {
            FishHook hook = bite();
            assertTrue(player.reelIn().isCancelled());
            assertTrue(hook.isDead());
            assertFalse(plugin.getFishingManager().isFishing(player));
        }
        // The draw order is random, so the two messages are compared as a set.
        assertEquals(Set.of("§aYou caught Barrel!", "§aYou caught Bundle!"), new HashSet<>(player.getActionBars()));
        for (Item item : entities(Item.class)) {
            ItemStack stack = item.getItemStack();
            if (stack.getType() == Material.BARREL) {
                // The barrel item carries a block state whose inventory holds at least one item,
                // and the bundle holds at least three.
                Barrel barrel = (Barrel) ((BlockStateMeta) stack.getItemMeta()).getBlockState();
                assertTrue(Arrays.stream(barrel.getInventory().getContents()).anyMatch(Objects::nonNull));
            } else {
                assertTrue(((BundleMeta) stack.getItemMeta()).getItems().size() >= 3);
            }
        }
        assertEquals(2, entities(Item.class).size());
        assertEquals(2, entities(ExperienceOrb.class).size());
        assertEquals(2, plugin.getStatsManager().getTotalCatches(player.getUniqueId()));
        assertEquals(2, fired(DeepwaterFishCatchEvent.class).size());
        assertEquals(2, fired(DeepwaterFishingResultEvent.class).size());
        // Two instant catches cost 1 durability each.
        assertEquals(2, damage());

        // Nothing left to draw: no catch and no minigame; the next reel-in takes the hook back.
        set("fishing.minigame-enabled", true);
        FishHook hook = bite();
        // With nothing left to draw, the reel-in is still cancelled, but no minigame starts.
        assertTrue(player.reelIn().isCancelled());
        server.tick(2);
        assertFalse(plugin.getFishingManager().isFishing(player));
        // This reel-in is no longer cancelled, so vanilla retracts the hook.
        assertFalse(player.reelIn().isCancelled());
        assertTrue(hook.isDead());
    }

    @Test
    void vanillaLootGoesThroughOrBecomesTheMinigameReward() {
        set("fishing.vanilla-loot-enabled", true);
        set("fishing.minigame-enabled", false);
        plugin.getHotspotManager().generateHotspot(new Location(world, 9, 63, 9));
        Hotspot hotspot = plugin.getHotspotManager().getHotspots().get(0);
        int stock = hotspot.getRemainingFish();
        bite();
        // With vanilla loot on and the minigame off, the reel-in goes through: vanilla drops its
        // cod, the hotspot still loses a fish and no catch event fires.
        assertFalse(player.reelIn().isCancelled());
        assertEquals(stock - 1, hotspot.getRemainingFish());
        Item vanilla = entities(Item.class).get(0);
        assertEquals(Material.COD, vanilla.getItemStack().getType());
        assertTrue(fired(DeepwaterFishCatchEvent.class).isEmpty());
        vanilla.remove();

        set("fishing.minigame-enabled", true);
        bite();
        assertTrue(player.reelIn().isCancelled());
        // With the minigame on, the vanilla catch becomes the minigame's reward, under the id
        // "vanilla_loot".
        assertEquals("§aYou caught Cod!", play(true));
        assertEquals(Material.COD, entities(Item.class).get(0).getItemStack().getType());
        assertEquals("vanilla_loot", last(fired(DeepwaterFishCatchEvent.class)).getFish().getId());
    }

    @Test
    void liveFishComingCloseIsTakenIntoTheBucket() {
        set("fishing.minigame-enabled", false);
        set("fishing.category-chances.trash", 0.0);
        set("fishing.category-chances.treasure", 0.0);
        player.getInventory().setItemInOffHand(new ItemStack(Material.WATER_BUCKET));
        bite();
        player.reelIn();
        // Zero trash and treasure chances make the draw a fish, and the reel-in leaves it as a
        // live Fish entity.
        Fish fish = entities(Fish.class).get(0);
        // Four ticks away from the player, the fish is not yet close enough for the bucket.
        server.tick(4);
        assertTrue(fish.isValid());
        assertEquals(Material.WATER_BUCKET, player.getInventory().getItemInOffHand().getType());
        player.getInventory().setItemInOffHand(new ItemStack(Material.BOOK)); // swapped away meanwhile
        // One block from the player is close enough, but only a water bucket in the off hand takes
        // it.
        fish.teleport(player.getLocation().add(1, 0, 0));
        server.tick(2);
        assertTrue(fish.isValid());
        assertEquals(Material.BOOK, player.getInventory().getItemInOffHand().getType());
        player.getInventory().setItemInOffHand(new ItemStack(Material.WATER_BUCKET));
        server.tick(2);
        assertTrue(fish.isDead());
        // The bucket follows the entity type: COD plus "_BUCKET" gives COD_BUCKET.
        assertEquals(Material.valueOf(fish.getType() + "_BUCKET"), player.getInventory().getItemInOffHand().getType());
    }

    @Test
    void lootRespectsLimitsBiomesAndLuck() throws Exception {
        // Four entries: cod limited per player, salmon limited globally, and pufferfish and
        // diamond only in ocean, with the diamond as treasure.
        loot("loot:\n  mine: {material: COD, limit-per-player: 1}\n  ours: {material: SALMON, limit-global: 1}\n"
                + "  sea: {material: PUFFERFISH, biomes: ['minecraft:ocean']}\n"
                + "  gem: {material: DIAMOND, type: TREASURE, biomes: ['minecraft:ocean']}\n");
        set("fishing.category-chances.trash", 0.0);
        set("fishing.category-chances.treasure", 0.0);
        set("fishing.luck-of-the-sea.treasure-bonus-per-level", 0.5); // no treasure without luck, half with Luck I
        Player other = server.join("Other");
        assertEquals(Set.of("mine", "ours"), draws(player, 0));
        // Setting the biome at (0, 64, 0) changes what draws return, so the biome lookup for these
        // players falls there.
        world.setBiome(0, 64, 0, Biome.OCEAN);
        assertEquals(Set.of("mine", "ours", "sea"), draws(player, 0));
        assertTrue(draws(player, 1).contains("gem"));
        world.setBiome(0, 64, 0, Biome.PLAINS);

        plugin.getLimitManager().increment(player.getUniqueId(), "mine");
        plugin.getLimitManager().increment(other.getUniqueId(), "ours");
        assertEquals(Set.of("sea"), draws(player, 0)); // nothing else left: biome-bound entries anywhere
        // The other player's catch used up the global limit of "ours" for everyone. "mine" is
        // limited per player and stays open to them, and "sea" does not appear while "mine" is
        // available.
        assertEquals(Set.of("mine"), draws(other, 0));
    }

    /** The ids of 100 draws; an entry with a third of the odds is missed with chance (2/3)^100. */
    Set<String> draws(Player who, int luck) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 100; i++) ids.add(plugin.getLootManager().getRandomFish(who, luck).getId());
        return ids;
    }
}
