/*
 * A Bukkit listener that reshapes vanilla fishing around the plugin's FishingManager and
 * HotspotManager. On a cast, it rejects blacklisted worlds and refused biomes by stalling and
 * tagging the hook. Otherwise it sets a wait time from config, Lure level, weather and any active
 * hotspot, then starts passive effects. A bite plays a splash sound and shows a title. A catch is
 * normally cancelled and handed to the minigame or an instant catch, and it depletes any nearby
 * hotspot. Reeling and ground hits are cancelled during a session. Chunk loads occasionally place
 * a new hotspot above surface water.
 */
package valdarel.deepwater.listeners;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.objects.Hotspot;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public class FishingListener implements Listener {

    private final Deepwater plugin;

    public FishingListener(Deepwater plugin) {
        this.plugin = plugin;
    }

    /**
     * True only while fireCaughtFishEvent runs. Bukkit calls listeners synchronously inside
     * callEvent, so onFish sees the flag during that call.
     */
    private boolean bypassCancel = false;

    /**
     * Builds a CAUGHT_FISH event so other listeners observe a catch. This class's own onFish lets
     * it pass untouched through bypassCancel.
     */
    public void fireCaughtFishEvent(Player player, FishHook hook, Entity caught) {
        bypassCancel = true;
        PlayerFishEvent fake = new PlayerFishEvent(player, caught, hook, PlayerFishEvent.State.CAUGHT_FISH);
        Bukkit.getPluginManager().callEvent(fake);
        bypassCancel = false;
    }

    /**
     * LOWEST priority runs this handler before other listeners, so they see the wait times and
     * cancellations set here.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onFish(PlayerFishEvent event) {
        Player player = event.getPlayer();

        // 1. Handle Start Fishing (Throwing the hook)
        if (event.getState() == PlayerFishEvent.State.FISHING) {
            Location loc = event.getHook().getLocation();
            
            // 1. World Blacklist Check
            List<String> blacklistedWorlds = plugin.getConfig().getStringList("environment.blacklisted-worlds");
            // A cast in a blacklisted world is stalled and tagged with deepwater_invalid metadata
            // rather than cancelled.
            if (blacklistedWorlds.contains(loc.getWorld().getName())) {
                String msg = plugin.getConfig().getString("water-source-validation.messages.restricted-world", "&cВ этом мире рыбалка невозможна.");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                // 999999 ticks is about 13.9 hours at 20 ticks per second.
                event.getHook().setWaitTime(999999); // Prevents catching
                event.getHook().setMetadata("deepwater_invalid", new FixedMetadataValue(plugin, true));
                return;
            }

            Biome biome = loc.getBlock().getBiome();
            // The namespaced key, such as "minecraft:river", is the form the configured biome list
            // is matched against.
            String biomeKey = biome.getKey().toString();
            
            String biomeMode = plugin.getConfig().getString("environment.biome-mode", "BLACKLIST");
            List<String> biomeList = plugin.getConfig().getStringList("environment.biomes");
            boolean allowed = true;

            // Any mode other than WHITELIST, in any letter case, acts as a blacklist.
            if (biomeMode.equalsIgnoreCase("WHITELIST")) {
                allowed = biomeList.contains(biomeKey);
            } else {
                allowed = !biomeList.contains(biomeKey);
            }

            // Chance check for blacklisted (restricted) biomes in BLACKLIST mode
            if (!allowed && biomeMode.equalsIgnoreCase("BLACKLIST")) {
                double restrictedChance = plugin.getConfig().getDouble("environment.restricted-biome-chance", 0.05);
                // With the default 0.05, about one cast in twenty in a listed biome still goes
                // ahead. WHITELIST mode gets no such chance.
                if (ThreadLocalRandom.current().nextDouble() < restrictedChance) {
                    allowed = true; // Lucky! A fish can be caught here.
                }
            }

            if (!allowed) {
                String msg = plugin.getConfig().getString("water-source-validation.messages.restricted-biome", "&cВ этом биоме рыба не водится.");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                event.getHook().setWaitTime(999999);
                event.getHook().setMetadata("deepwater_invalid", new FixedMetadataValue(plugin, true));
                return;
            }
            
            // Reads 0 when the main-hand item has no Lure.
            int lureLevel = player.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LURE);
            
            // The wait is divided by this factor, and bonuses multiply. Thunder at 2.0 together
            // with an active hotspot at 2.5 gives 5.0.
            double reductionFactor = 1.0;

            // Weather bonus
            if (loc.getWorld().hasStorm()) {
                // Thunder uses its own multiplier in place of the rain multiplier, not on top of
                // it.
                reductionFactor *= loc.getWorld().isThundering() ? plugin.getConfig().getDouble("environment.thunder-lure-multiplier", 2.0) : plugin.getConfig().getDouble("environment.rain-lure-multiplier", 1.5);
            }

            // Hotspot bonus
            Hotspot hotspot = plugin.getHotspotManager().getNearbyHotspot(loc, plugin.getConfig().getDouble("fishing.hotspot-radius", 8.0));
            // An exhausted hotspot gives neither the bonus nor the particles.
            if (hotspot != null && !hotspot.isExhausted()) {
                reductionFactor *= 2.5;
                event.getHook().getWorld().spawnParticle(Particle.HAPPY_VILLAGER, event.getHook().getLocation().add(0, 0.5, 0), 5, 0.5, 0.2, 0.5, 0);
            }

            // Apply lure and reduction
            double minTicks = plugin.getConfig().getDouble("fishing.min-wait-time-seconds", 5.0) * 20.0;
            double maxTicks = plugin.getConfig().getDouble("fishing.max-wait-time-seconds", 30.0) * 20.0;
            // nextDouble(origin, bound) needs bound above origin, so a max not above min is
            // replaced with min plus 20 ticks.
            if (maxTicks <= minTicks) maxTicks = minTicks + 20.0;
            
            double reductionPerLure = plugin.getConfig().getDouble("fishing.lure-reduction-seconds", 5.0) * 20.0;
            
            int base = (int) ThreadLocalRandom.current().nextDouble(minTicks, maxTicks);
            // Example: base 300, Lure II and 100 ticks per level give 300 − 200 = 100, which
            // divided by 2.5 is 40 and is then raised to 60. High Lure can drive the value
            // negative, and the floor covers that too.
            int newWait = (int) ((base - (lureLevel * reductionPerLure)) / reductionFactor);
            
            // The wait never drops below 60 ticks, or 3 seconds.
            event.getHook().setWaitTime(Math.max(60, newWait));

            // Start passive effects
            plugin.getFishingManager().startPassiveEffects(event.getHook());
            return;
        }

        // 2. Handle Bite
        if (event.getState() == PlayerFishEvent.State.BITE) {
            // Shows an empty title with the configured bite message as subtitle, with no fade-in,
            // a 1 s stay and a 0.5 s fade-out. A null message skips only the title.
            player.playSound(player.getLocation(), Sound.ENTITY_FISHING_BOBBER_SPLASH, 1f, 1f);
            
            // Show Bite Title
            Title.Times times = Title.Times.times(Duration.ofMillis(0), Duration.ofMillis(1000), Duration.ofMillis(500));
            String biteStr = plugin.getConfigManager().getMessage("titles.bite");
            if (biteStr != null) {
                // The message is parsed with §-style legacy colour codes.
                Component biteComp = LegacyComponentSerializer.legacySection().deserialize(biteStr);
                Title title = Title.title(Component.empty(), biteComp, times);
                player.showTitle(title);
            }
            return;
        }

        // 3. Handle Caught Fish
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            // The event re-fired by fireCaughtFishEvent passes through uncancelled.
            if (bypassCancel) return; // Allow forcing a 'catch' event

            boolean minigameEnabled = plugin.getConfig().getBoolean("fishing.minigame-enabled", true);
            boolean vanillaLootEnabled = plugin.getConfig().getBoolean("fishing.vanilla-loot-enabled", false);
            
            // Only with the minigame off and vanilla loot on does the vanilla catch proceed. A
            // nearby hotspot is still depleted.
            if (!minigameEnabled && vanillaLootEnabled) {
                // Let vanilla behavior happen (don't cancel)
                Hotspot hotspot = plugin.getHotspotManager().getNearbyHotspot(event.getHook().getLocation(), plugin.getConfig().getDouble("fishing.hotspot-radius", 8.0));
                if (hotspot != null) hotspot.deplete();
                return;
            }

            // Cancelling stops the vanilla catch, so the plugin decides what the player receives.
            event.setCancelled(true);
            
            Hotspot hotspot = plugin.getHotspotManager().getNearbyHotspot(event.getHook().getLocation(), plugin.getConfig().getDouble("fishing.hotspot-radius", 8.0));
            if (hotspot != null) hotspot.deplete();

            // With the minigame off, the catch is instant. Otherwise a session starts, given the
            // vanilla item only when vanilla loot is on and the caught entity is an Item, and null
            // in any other case.
            if (!minigameEnabled) {
                plugin.getFishingManager().instantCatch(player, event.getHook());
            } else {
                ItemStack vanillaLoot = null;
                if (vanillaLootEnabled && event.getCaught() instanceof Item) {
                    vanillaLoot = ((Item) event.getCaught()).getItemStack();
                }
                plugin.getFishingManager().startSession(player, event.getHook(), vanillaLoot);
            }
            return;
        }

        // 4. Handle Reel In
        if (event.getState() == PlayerFishEvent.State.REEL_IN) {
            // During a session, a reel click goes to the minigame instead of reeling in. Outside a
            // session, vanilla reeling proceeds.
            if (plugin.getFishingManager().isFishing(player)) {
                event.setCancelled(true);
                plugin.getFishingManager().handleReelInput(player);
            }
            return;
        }

        // 5. Handle In Ground
        if (event.getState() == PlayerFishEvent.State.IN_GROUND) {
            // Outside a session, a hook landing on the ground is left to vanilla handling.
            if (plugin.getFishingManager().isFishing(player)) {
                event.setCancelled(true); // prevent vanilla reel-in
                return;
            }
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Worlds where fishing is refused never receive hotspots.
        List<String> blacklistedWorlds = plugin.getConfig().getStringList("environment.blacklisted-worlds");
        if (blacklistedWorlds.contains(event.getWorld().getName())) return;

        double chance = plugin.getConfig().getDouble("fishing.hotspot-gen-chance", 0.005);
        // The roll happens on every chunk load, so the default 0.005 gives about one hotspot
        // attempt per 200 loads.
        if (ThreadLocalRandom.current().nextDouble() < chance) {
            // Find a random water block in this chunk
            Location chunkMid = event.getChunk().getBlock(8, 64, 8).getLocation();
            // Any existing hotspot within 200 blocks blocks a new one.
            if (plugin.getHotspotManager().getNearbyHotspot(chunkMid, 200) != null) return; // Only one per area

            // Up to 15 random columns are tried, and the first whose topmost block is water is
            // used.
            for (int i = 0; i < 15; i++) {
                int x = event.getChunk().getX() * 16 + ThreadLocalRandom.current().nextInt(16);
                int z = event.getChunk().getZ() * 16 + ThreadLocalRandom.current().nextInt(16);
                int y = event.getWorld().getHighestBlockYAt(x, z);
                Block b = event.getWorld().getBlockAt(x, y, z);
                if (b.getType() == Material.WATER) {
                    // Check biome too: no hotspot where the biome list and mode refuse a cast
                    boolean listed = plugin.getConfig().getStringList("environment.biomes").contains(b.getBiome().getKey().toString());
                    // WHITELIST needs the biome listed, while BLACKLIST needs it unlisted; a
                    // refused column uses up one attempt. Unlike casting, no restricted-biome
                    // chance applies here.
                    if (plugin.getConfig().getString("environment.biome-mode", "BLACKLIST").equalsIgnoreCase("WHITELIST") != listed) continue;
                    
                    // The hotspot is placed one block above the water surface, and the loop stops
                    // after one.
                    plugin.getHotspotManager().generateHotspot(b.getLocation().add(0, 1, 0));
                    break;
                }
            }
        }
    }
}
