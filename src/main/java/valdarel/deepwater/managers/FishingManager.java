/*
 * Runs a timing minigame for each fishing player and passive noise effects for every water hook,
 * then hands out the reward. startSession builds a FishingSession, keyed by player UUID, that
 * ticks every 2 ticks. handleReelInput forwards clicks to it, and its fail or succeed path ends
 * with endSession, which removes and cancels it. startPassiveEffects puts player hooks into
 * allHooks, checks the water once, and polls for movement and splashes; triggerNoise resets the
 * hook's bite timer and takes progress from that player's session. instantCatch and a session's
 * succeed share one reward path: rod damage, hook removal, spawnLiveFish, limit and stats updates,
 * events, an XP orb and an action-bar message.
 */
package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.events.DeepwaterFishCatchEvent;
import valdarel.deepwater.events.DeepwaterFishingResultEvent;
import valdarel.deepwater.objects.DeepwaterFish;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Fish;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.WaterMob;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Holds two shared maps: sessions keyed by player UUID and hooks mapped to their shooters. Both
 * are concurrent maps, but every path shown reaches them from scheduler tasks or from calls made
 * on the players' behalf.
 */
public class FishingManager {

    /**
     * Source of config values and of the loot, limit, stats, environment and listener managers
     * that the reward path calls.
     */
    private final Deepwater plugin;
    /**
     * Holds at most one session per player. Having an entry here is what isFishing reports, and it
     * is why a second startSession for the same player is ignored.
     */
    private final Map<UUID, FishingSession> activeSessions = new ConcurrentHashMap<>();
    // Tracks all active hooks globally for the "The Scare" mechanic
    private final Map<FishHook, Player> allHooks = new ConcurrentHashMap<>();

    public FishingManager(Deepwater plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts a fishing session for a player with a fishing rod.
     * @param player The player.
     * @param hook   The fishing hook entity.
     */
    public void startSession(Player player, FishHook hook) {
        // Passing null loot makes the session draw its reward from the loot manager, using the
        // Luck of the Sea level of the main-hand item.
        startSession(player, hook, null);
    }

    public void startSession(Player player, FishHook hook, ItemStack vanillaLoot) {
        // If a session is already running, this returns before building anything, so the running
        // session keeps its own hook and reward and the new hook gets no minigame.
        if (activeSessions.containsKey(player.getUniqueId())) {
            return;
        }

        // The constructor draws the reward right away, which is why it can be checked for null
        // before anything is registered or scheduled.
        FishingSession session = new FishingSession(player, hook, vanillaLoot);
        // Nothing left to draw (every entry at its limit): no session, as in instantCatch.
        if (session.rewardFish == null) return;
        // The entry is stored before the timer starts, so an endSession call from the session's
        // own first run finds it and removes it.
        activeSessions.put(player.getUniqueId(), session);
        // A delay of 0 runs the first tick on the next server tick. The period of 2 ticks is the
        // unit used by every per-run constant inside FishingSession.
        session.runTaskTimer(plugin, 0L, 2L); // 10 times per second
    }

    /**
     * Gets all active fishing hooks within a certain radius of the location.
     */
    public Collection<FishHook> getNearbyHooks(Location loc, double radius) {
        // Walks every tracked hook, because allHooks has no spatial index. The radius is squared
        // once so each hook is compared without a square root; a radius of 8 is compared against
        // 64.
        List<FishHook> nearby = new ArrayList<>();
        double radiusSquared = radius * radius;
        for (FishHook hook : allHooks.keySet()) {
            // The world check comes before distanceSquared because Bukkit's
            // Location.distanceSquared throws when the two locations are in different worlds.
            // Hooks marked invalid, dead or no longer valid are left out even if they are still in
            // the map.
            if (hook.isValid() && !hook.isDead() && !hook.hasMetadata("deepwater_invalid") && hook.getWorld().equals(loc.getWorld()) && hook.getLocation().distanceSquared(loc) <= radiusSquared) {
                nearby.add(hook);
            }
        }
        return nearby;
    }

    /**
     * Starts a passive validation and bubble effect for ANY water hook.
     */
    public void startPassiveEffects(FishHook hook) {
        // Only hooks shot by a player go into allHooks, but the task below runs for any hook
        // passed in.
        if (hook.getShooter() instanceof Player) {
            allHooks.put(hook, (Player) hook.getShooter());
        }

        // The task starts after 20 ticks and repeats every 10, so the water check, bubbles and
        // noise scan all run twice a second.
        new BukkitRunnable() {
            // Per-hook flag kept inside this task's instance, so each hook's water source is
            // validated at most once.
            boolean validated = false;

            @Override
            public void run() {
                // Stops once the hook is gone and drops it from allHooks, so the map does not keep
                // dead hooks.
                if (!hook.isValid() || hook.isDead()) {
                    allHooks.remove(hook);
                    this.cancel();
                    return;
                }

                // Validation waits until the hook's block is water. Runs where the hook is still
                // in the air or on land try again on the next run.
                if (!validated) {
                    Block b = hook.getLocation().getBlock();
                    if (b.getType() == Material.WATER) {
                        EnvironmentManager.ValidationResult res = plugin.getEnvironmentManager().validateWaterSource(hook.getLocation());
                        if (!res.isValid()) {
                            // A rejected source gets a very long wait time so it does not bite,
                            // and a metadata mark so that triggerNoise and getNearbyHooks skip it.
                            // The task keeps running for bubbles and the noise scan, which then do
                            // nothing for this hook.
                            hook.setWaitTime(999999);
                            hook.setMetadata("deepwater_invalid", new org.bukkit.metadata.FixedMetadataValue(plugin, true));
                            allHooks.remove(hook);
                            if (hook.getShooter() instanceof Player) {
                                ((Player) hook.getShooter()).sendMessage(ChatColor.translateAlternateColorCodes('&', res.getMessage()));
                            }
                        }
                        // Set whether or not the source passed, so a valid hook is not validated
                        // again on later runs.
                        validated = true;
                    }
                }

                // Bubbles
                if (ThreadLocalRandom.current().nextDouble() < 0.2) {
                    // A 20% chance on each half-second run gives one small burst about every 2.5
                    // seconds on average.
                    hook.getWorld().spawnParticle(org.bukkit.Particle.BUBBLE, hook.getLocation().add(0, -0.2, 0), 3, 0.2, 0.1, 0.2, 0.02);
                }

                // Movement and splash scares near the hook
                checkNoise(hook);
            }
        }.runTaskTimer(plugin, 20L, 10L); // Start after 1s, check every 0.5s
    }

    /**
     * Triggers the "Noise Scare" mechanic.
     * Resets fish wait time and applies a progress penalty to the associated player.
     */
    public void triggerNoise(FishHook hook) {
        // With scares turned off in config, no scare source has any effect.
        if (!plugin.getConfig().getBoolean("fishing-scares.enabled", true)) return;
        // Hooks rejected by the water check never take part in scares.
        if (hook.hasMetadata("deepwater_invalid")) return;

        // Reset wait time (creates a delay before the next "bite")
        int resetTicks = plugin.getConfig().getInt("fishing-scares.reset-wait-ticks", 300);
        // This replaces the remaining wait rather than adding to it, so ongoing noise seen on each
        // half-second scan keeps pushing the bite back to the full reset value, 300 ticks (15
        // seconds) by default.
        hook.setWaitTime(resetTicks);

        // Visual feedback
        hook.getWorld().spawnParticle(org.bukkit.Particle.ANGRY_VILLAGER, hook.getLocation().add(0, 0.5, 0), 1, 0.1, 0.1, 0.1, 0.0);

        // Apply penalty if player is currently in a minigame
        if (hook.getShooter() instanceof Player) {
            Player player = (Player) hook.getShooter();
            // The progress penalty needs a running session. A hook whose owner is still waiting
            // for a bite only gets its wait time reset.
            FishingSession session = activeSessions.get(player.getUniqueId());
            if (session != null) {
                double minPenalty = plugin.getConfig().getDouble("fishing-scares.minigame-penalty-range.min", 10.0);
                double maxPenalty = plugin.getConfig().getDouble("fishing-scares.minigame-penalty-range.max", 30.0);
                // ThreadLocalRandom.nextDouble(origin, bound) needs min strictly below max. When max
                // is not above min, min is used as is.
                double penalty = maxPenalty > minPenalty ? ThreadLocalRandom.current().nextDouble(minPenalty, maxPenalty) : minPenalty;
                // With the default 10 to 30 range, a session at 25 progress can drop below zero
                // here. The session does not clamp this; its next run fails it.
                session.reduceProgress(penalty);

                // Extra sound at player and smoke at hook for scare
                player.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 0.5f, 1.5f);
                hook.getWorld().spawnParticle(org.bukkit.Particle.LARGE_SMOKE, hook.getLocation().add(0, 0.5, 0), 5, 0.2, 0.2, 0.2, 0.05);
            }
        }
    }

    /**
     * Scans for potential noise sources near a hook.
     */
    private void checkNoise(FishHook hook) {
        // The two sources are checked in order, and the first hit triggers and returns, so each
        // call raises at most one scare.
        if (!plugin.getConfig().getBoolean("fishing-scares.enabled", true)) return;

        // 1. Movement (Mobs/Players swimming nearby)
        if (plugin.getConfig().getBoolean("fishing-scares.sources.movement.enabled", true)) {
            // The radius applies on both horizontal axes, while the vertical reach is fixed at 5
            // blocks.
            double radius = plugin.getConfig().getDouble("fishing-scares.sources.movement.radius", 8.0);
            boolean sprintOnly = plugin.getConfig().getBoolean("fishing-scares.sources.movement.sprint-only", true);
            boolean swimOnly = plugin.getConfig().getBoolean("fishing-scares.sources.movement.swim-only", true);
            // Each of the three flags turns on one kind of movement scare, even though their names
            // read as restrictions.
            boolean jumpOnly = plugin.getConfig().getBoolean("fishing-scares.sources.movement.scare-on-jump", true);

            for (Entity entity : hook.getNearbyEntities(radius, 5, radius)) {
                // Only players and mobs count as movers. Water mobs and fish are skipped so that
                // aquatic creatures swimming near the hook do not scare it.
                if (entity instanceof Player || entity instanceof Mob) {
                    if (entity instanceof WaterMob || entity instanceof Fish) continue;
                    Vector vel = entity.getVelocity();
                    // A squared speed above 0.01 means moving faster than 0.1 blocks per tick;
                    // entities standing still are ignored.
                    if (vel.lengthSquared() > 0.01) {
                        if (entity.isInWater() && swimOnly) {
                            triggerNoise(hook);
                            return;
                        }
                        // Sprinting and jumping scares apply only to players, and a jump counts
                        // only while airborne with upward speed above 0.1.
                        if (entity instanceof Player p) {
                            if (p.isSprinting() && sprintOnly) {
                                triggerNoise(hook);
                                return;
                            }
                            if (jumpOnly && !p.isOnGround() && vel.getY() > 0.1) {
                                triggerNoise(hook);
                                return;
                            }
                        }
                        // With all three movement flags off, any moving player or mob within range
                        // scares the hook.
                        if (!swimOnly && !sprintOnly && !jumpOnly) {
                            triggerNoise(hook);
                            return;
                        }
                    }
                }
            }
        }

        // 2. Splashes (Items/Players entering water)
        if (plugin.getConfig().getBoolean("fishing-scares.sources.splashes.enabled", true)) {
            double sRadius = plugin.getConfig().getDouble("fishing-scares.sources.splashes.radius", 8.0);
            // Any entity type counts here, items included. The vertical reach is 8 blocks, and
            // entering water is read as being in water while falling faster than 0.1 blocks per
            // tick.
            for (Entity entity : hook.getNearbyEntities(sRadius, 8, sRadius)) {
                if (entity.isInWater() && entity.getVelocity().getY() < -0.1) {
                    triggerNoise(hook);
                    return;
                }
            }
        }
    }

    public void endSession(Player player) {
        // Removing the entry first means isFishing turns false right away, even when this is
        // called from inside the session's own run. Calling it with no session does nothing.
        FishingSession session = activeSessions.remove(player.getUniqueId());
        if (session != null && !session.isCancelled()) {
            // Cancelling the runnable stops further ticks. fail and succeed reach this as their
            // last step, so the run that called them returns afterwards.
            session.cancel();
        }
    }

    public boolean isFishing(Player player) {
        return activeSessions.containsKey(player.getUniqueId());
    }

    public void handleReelInput(Player player) {
        FishingSession session = activeSessions.get(player.getUniqueId());
        if (session != null) {
            // Clicks from players without a running session are ignored here.
            session.handleInput();
        }
    }

    /**
     * Instantly catches a fish without running the minigame.
     */
    public void instantCatch(Player player, FishHook hook) {
        // Uses the same luck-based draw as a session without vanilla loot, but the reward is given
        // at once.
        int luckLevel = player.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LUCK_OF_THE_SEA);
        DeepwaterFish rewardFish = plugin.getLootManager().getRandomFish(player, luckLevel);
        // Returns before any side effect, so the rod, the hook and the stats stay untouched when
        // the loot manager gives no fish.
        if (rewardFish == null) return;

        // The location is read first because the hook is removed before the reward is spawned
        // there.
        Location hookLoc = hook.getLocation();

        applyDurabilityLoss(player, plugin.getConfig().getInt("fishing.durability-loss-on-success", 1));
        hook.remove();

        Entity caughtEntity = spawnLiveFish(player, hookLoc, rewardFish);
        // The limit counter and the catch statistics are both updated by the fish id, after the
        // entity or item has been spawned.
        plugin.getLimitManager().increment(player.getUniqueId(), rewardFish.getId());
        plugin.getStatsManager().addCatch(player.getUniqueId(), player.getName(), rewardFish.getId());
        // The listener receives the hook object even though it has already been removed from the
        // world.
        plugin.getFishingListener().fireCaughtFishEvent(player, hook, caughtEntity);

        // Call the custom catch event for third-party addons
        Bukkit.getPluginManager().callEvent(new DeepwaterFishCatchEvent(player, caughtEntity, rewardFish));
        // Success is reported with a null reason, while fail reports its message as the reason.
        Bukkit.getPluginManager().callEvent(new DeepwaterFishingResultEvent(player, rewardFish, true, null));

        // XP Logic
        int minXp = rewardFish.getMinXp();
        int maxXp = rewardFish.getMaxXp();
        int xpAmount = minXp;
        // nextInt excludes its upper bound, so max + 1 makes the maximum reachable; min 2 and max
        // 5 give 2 to 5. When max is not above min, exactly min is given.
        if (maxXp > minXp) xpAmount = ThreadLocalRandom.current().nextInt(minXp, maxXp + 1);

        // A zero or negative XP amount spawns no orb.
        if (xpAmount > 0) {
            ExperienceOrb orb = player.getWorld().spawn(hookLoc, ExperienceOrb.class);
            orb.setExperience(xpAmount);
            // The orb is flung from the hook toward the player at speed 1.2, with 0.3 added upward
            // so it arcs over the bank.
            Vector dir = player.getLocation().subtract(hookLoc).toVector().normalize().multiply(1.2).add(new Vector(0, 0.3, 0));
            orb.setVelocity(dir);
        }

        String caughtMsg = plugin.getConfigManager().getMessage("actionbar.caught");
        if (caughtMsg != null) {
            // The fish name is inserted before '&' is turned into '§', so color codes written with
            // '&' in the name are converted too.
            String translated = caughtMsg.replace("%fish%", rewardFish.getDisplayName()).replace("&", "§");
            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(translated));
        }
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
    }

    /**
     * Spawns a live fish entity or handles item drop.
     */
    public Entity spawnLiveFish(Player player, Location spawnLoc, DeepwaterFish rewardFish) {
        // Fish with an entity type are spawned as live mobs and thrown at the player. Other
        // rewards are dropped as items. Both kinds are tagged with the fish id under
        // deepwater_fish metadata and returned.
        ItemStack offhand = player.getInventory().getItemInOffHand();
        // A water bucket in the off hand at catch time starts the pickup task, which takes the fish
        // only while the off hand still holds one.
        boolean hasBucket = offhand.getType() == Material.WATER_BUCKET;

        if (rewardFish.getEntityType() != null) {
            Entity fishEntity = player.getWorld().spawnEntity(spawnLoc, rewardFish.getEntityType());
            // Thrown harder than items and XP (1.5 toward the player, plus 0.5 upward).
            Vector dir = player.getLocation().subtract(spawnLoc).toVector().normalize().multiply(1.5).add(new Vector(0, 0.5, 0));
            fishEntity.setVelocity(dir);
            
            if (hasBucket) {
                // The lambda needs its own task handle to cancel itself, but that handle exists
                // only once runTaskTimer returns, so it is passed through this reference and set
                // just after scheduling.
                final AtomicReference<BukkitTask> ref = new AtomicReference<>();
                BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                   // Stops polling once the fish entity is gone for any reason.
                   if (fishEntity.isDead() || !fishEntity.isValid()) {
                       BukkitTask t = ref.get();
                       if (t != null) t.cancel();
                       return;
                   }
                   // Within 2 blocks in the same world, with a water bucket in the off hand, the fish
                   // is picked up: the entity is removed and the bucket becomes the matching one.
                   // The task also stops once the entity is gone by any other means.
                   if (player.getInventory().getItemInOffHand().getType() == Material.WATER_BUCKET
                           && fishEntity.getWorld().equals(player.getWorld())
                           && fishEntity.getLocation().distance(player.getLocation()) < 2.0) {
                       fishEntity.remove();
                       // Types with no matching bucket yield a plain water bucket, so the entity
                       // is removed and the off hand still holds a water bucket.
                       Material bucketMat = getBucketForEntity(rewardFish.getEntityType());
                       player.getInventory().setItemInOffHand(new ItemStack(bucketMat));
                       player.playSound(player.getLocation(), Sound.ITEM_BUCKET_FILL_FISH, 1f, 1f);
                       BukkitTask t = ref.get();
                       if (t != null) t.cancel();
                   }
                }, 0L, 2L);
                ref.set(task);
            }
            fishEntity.setMetadata("deepwater_fish", new org.bukkit.metadata.FixedMetadataValue(plugin, rewardFish.getId()));
            return fishEntity;
        } else {
            ItemStack itemStack;
            // These two ids are matched literally and get a container whose contents come from the
            // loot manager instead of the fish's own item stack.
            if (rewardFish.getId().equals("barrel") || rewardFish.getId().equals("bundle")) {
                itemStack = plugin.getLootManager().getFilledContainer(rewardFish);
            } else {
                itemStack = rewardFish.getItemStack();
            }
            Item item = player.getWorld().dropItem(spawnLoc, itemStack);
            // Same throw as the XP orb: speed 1.2 toward the player with 0.3 added upward.
            Vector dir = player.getLocation().subtract(spawnLoc).toVector().normalize().multiply(1.2).add(new Vector(0, 0.3, 0));
            item.setVelocity(dir);
            item.setMetadata("deepwater_fish", new org.bukkit.metadata.FixedMetadataValue(plugin, rewardFish.getId()));
            return item;
        }
    }

    public Material getBucketForEntity(EntityType type) {
        // Six fish-like entity types map to their filled buckets, and every other type falls back
        // to the water bucket.
        return switch (type) {
            case COD -> Material.COD_BUCKET;
            case SALMON -> Material.SALMON_BUCKET;
            case PUFFERFISH -> Material.PUFFERFISH_BUCKET;
            case TROPICAL_FISH -> Material.TROPICAL_FISH_BUCKET;
            case AXOLOTL -> Material.AXOLOTL_BUCKET;
            case TADPOLE -> Material.TADPOLE_BUCKET;
            default -> Material.WATER_BUCKET;
        };
    }

    /**
     * Applies durability damage to the rod.
     */
    public void applyDurabilityLoss(Player player, int amount) {
        // Zero or negative amounts return at once, so a config value of 0 disables rod wear.
        if (amount <= 0) return;
        ItemStack item = player.getInventory().getItemInMainHand();
        // Looks for the rod in the main hand, then the off hand, then the first rod anywhere in
        // the inventory. Damage goes to that stack, which may not be the rod that caught the fish.
        if (item.getType() != Material.FISHING_ROD) item = player.getInventory().getItemInOffHand();
        if (item.getType() != Material.FISHING_ROD) {
            for (ItemStack invItem : player.getInventory().getContents()) {
                if (invItem != null && invItem.getType() == Material.FISHING_ROD) {
                    item = invItem;
                    break;
                }
            }
        }
        // If no rod is found anywhere, no damage is applied.
        if (item.getType() != Material.FISHING_ROD) return;

        int unbreaking = item.getEnchantmentLevel(Enchantment.UNBREAKING);
        int finalAmount = 0;
        for (int i = 0; i < amount; i++) {
            // Each point of damage lands only when nextInt(unbreaking + 1) gives 0, a chance of 1
            // in (unbreaking + 1). With Unbreaking III and an amount of 2, each point has a 25%
            // chance, so 0, 1 or 2 points land.
            if (ThreadLocalRandom.current().nextInt(unbreaking + 1) == 0) finalAmount++;
        }

        if (finalAmount > 0) {
            Damageable meta = (Damageable) item.getItemMeta();
            // Without item meta no damage can be recorded, so the method stops.
            if (meta == null) return;
            meta.setDamage(meta.getDamage() + finalAmount);
            item.setItemMeta(meta);
            if (meta.getDamage() >= item.getType().getMaxDurability()) {
                // When damage reaches the material's maximum durability, the stack is emptied,
                // which removes the rod, and the break sound plays.
                item.setAmount(0);
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
            }
        }
    }

    /**
     * Runs the minigame. Fish and bar live on a 0 to 100 track. Each run aborts on a broken line,
     * moves the fish by its loot type, places the bar from the player's yaw, drains progress and
     * then checks whether progress is at 0 or at 100. Only clicks through handleInput add
     * progress.
     */
    private class FishingSession extends BukkitRunnable {
        private final Player player;
        private final FishHook hook;
        private final DeepwaterFish rewardFish;

        private boolean isCaught = false;

        /**
         * Starts at 20 and drains 0.25 on each run. With no clicks at all, the fish escapes after
         * 80 runs, which is 160 ticks or about 8 seconds.
         */
        private double progress = 20.0;
        /**
         * Both start at the middle of the track. fishPos stays between 3.5 and 96.5, and barPos
         * between 0 and 100.
         */
        private double fishPos = 50.0;
        private double barPos = 50.0;
        /**
         * The fish moves by fishVelocity, which the normal and trash behaviours ease toward
         * fishTargetVelocity. The treasure behaviour uses gravity and friction instead.
         */
        private double fishVelocity = 0.0;
        private double fishTargetVelocity = 0.0;
        /**
         * The yaw when the session is created marks the centre of the bar's range.
         */
        private float initialYaw;

        /**
         * Wall-clock time of the last accepted click, in milliseconds, used for the click
         * cooldown.
         */
        private long lastInputTime = 0;

        // Hitbox half-width of the catch bar
        private static final double BAR_WIDTH = 15.0;
        /**
         * Turning 40 degrees either way from the starting yaw moves the bar from one end of the
         * track to the other.
         */
        private static final double MAX_YAW_DIFF = 40.0;

        public FishingSession(Player player, FishHook hook) {
            this(player, hook, null);
        }

        /**
         * With vanilla loot, the reward is wrapped as a fish with the id vanilla_loot, the FISH
         * loot type and a name taken from the config manager. Otherwise it is drawn from the loot
         * manager and may be null, which startSession checks for.
         */
        public FishingSession(Player player, FishHook hook, ItemStack vanillaLoot) {
            this.player = player;
            this.hook = hook;

            if (vanillaLoot != null) {
                String displayName = plugin.getConfigManager().getItemName(vanillaLoot);
                this.rewardFish = new DeepwaterFish(
                    "vanilla_loot", displayName, 1.0, null, vanillaLoot.getType(), 0, 0, 0, 
                    1.0, 0.1, valdarel.deepwater.objects.FishType.FISH, null, "🐟", vanillaLoot, 0, 0, true, true
                );
            } else {
                int luckLevel = player.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LUCK_OF_THE_SEA);
                this.rewardFish = plugin.getLootManager().getRandomFish(player, luckLevel);
            }
            this.initialYaw = player.getLocation().getYaw();
        }

        @Override
        public void run() {
            // A logged-out player, a dead hook or a hook caught on an entity all end the session
            // as a failure with the snap message, and the rod loses durability as usual.
            if (!player.isOnline() || hook.isDead() || hook.getHookedEntity() != null) {
                fail(plugin.getConfigManager().getMessage("actionbar.snap"));
                return;
            }

            // Fish and bar move before the overlap is measured, so the display and the next click
            // use positions from this run.
            updateFishAI();
            updateBarPosition();

            // Collision Detection (Catching state)
            boolean isCatching = Math.abs(barPos - fishPos) < BAR_WIDTH;

            // Passive Progress Drain (Harder to catch)
            progress -= 0.25;
            // The 100 check happens after the drain. A click that lifts progress to 100.5 succeeds
            // on the next run (100.25), while one that reaches 100.1 falls to 99.85 and needs
            // another click.
            if (progress <= 0) {
                progress = 0;
                fail(plugin.getConfigManager().getMessage("actionbar.escape"));
                return;
            } else if (progress >= 100) {
                succeed();
                return;
            }

            // The overlap here only colours the bar. Progress changes only through clicks, the
            // drain and scares.
            updateActionBar(isCatching);
        }

        public void handleInput() {
            long currentTime = System.currentTimeMillis();
            // Clicks inside the cooldown (200 ms by default) are dropped completely, with neither
            // a gain nor a penalty.
            long cooldown = plugin.getConfig().getLong("fishing.click-cooldown", 200); // 0.2s

            if (currentTime - lastInputTime < cooldown) return;
            lastInputTime = currentTime;

            // Uses the positions from the last run, as drawn in the action bar.
            boolean isCatching = Math.abs(barPos - fishPos) < BAR_WIDTH;
            if (isCatching) {
                // An on-target click adds 2.5, and the chime rises with progress: pitch 1.5 plus
                // progress/100, so 2.0 at 50. There is no clamp here; the next run settles it at 0
                // or 100.
                progress += 2.5;
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 0.5f, 1.5f + (float)(progress/100.0));
                hook.getWorld().spawnParticle(org.bukkit.Particle.HAPPY_VILLAGER, hook.getLocation().add(0,0.5,0), 2, 0.2, 0.2, 0.2, 0.0);
            } else {
                // Penalty for mashing off-target
                progress -= 3.0;
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.5f, 0.5f);
                hook.getWorld().spawnParticle(org.bukkit.Particle.SMOKE, hook.getLocation().add(0,0.5,0), 3, 0.1, 0.1, 0.1, 0.05);
            }
        }

        /**
         * Used by triggerNoise. It does not clamp, so run handles values at or below 0 on its next
         * tick.
         */
        public void reduceProgress(double amount) {
            this.progress -= amount;
        }

        private void updateFishAI() {
            // Picks the movement model once per run from the reward's loot type.
            switch (rewardFish.getLootType()) {
                case FISH -> updateFishAI_Normal();
                case TRASH -> updateFishAI_DeadWeight();
                case TREASURE -> updateFishAI_Heavy();
            }
        }

        private void updateFishAI_Normal() {
            // On each run, with probability equal to the fish's erraticness, a new target speed is
            // chosen from -2 to 2 times difficulty; difficulty 1.5 gives -3 to 3.
            if (Math.random() < rewardFish.getErraticness()) {
                 fishTargetVelocity = (ThreadLocalRandom.current().nextDouble() - 0.5) * 4.0 * rewardFish.getDifficulty();
            }
            // The speed moves 10% of the way to the target on each run, which smooths out sudden
            // changes in direction.
            fishVelocity += (fishTargetVelocity - fishVelocity) * 0.1;
            fishPos += fishVelocity;
            double minPos = 3.5; 
            double maxPos = 96.5;
            // At either wall, the fish keeps 80% of its speed with the direction reversed, and its
            // target is flipped so it does not push straight back into the wall.
            if (fishPos < minPos) { fishPos = minPos; fishVelocity *= -0.8; fishTargetVelocity *= -1.0; }
            if (fishPos > maxPos) { fishPos = maxPos; fishVelocity *= -0.8; fishTargetVelocity *= -1.0; }
        }

        private void updateFishAI_DeadWeight() {
            // Trash items wiggle slightly at the bottom
            this.fishTargetVelocity = (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.5;
            this.fishVelocity += (fishTargetVelocity - fishVelocity) * 0.05;
            this.fishPos += fishVelocity;
            
            // Clamp position
            double minPos = 3.5;
            double maxPos = 96.5;
            // Trash stops at the walls without bouncing.
            if (this.fishPos < minPos) this.fishPos = minPos;
            if (this.fishPos > maxPos) this.fishPos = maxPos;
        }

        private void updateFishAI_Heavy() {
            // Treasure items are VERY heavy, sink faster and resist movement
            double gravity = -1.5; // Heavier gravity
            // With no lunges, gravity and the friction below settle at a sinking speed of 8.5 per
            // run: v = (v - 1.5) × 0.85 gives v = -8.5. Treasure therefore sinks quickly toward
            // 3.5.
            this.fishVelocity += gravity;
            
            // Chance for sudden "lunge" (wiggle)
            if (Math.random() < 0.02) {
                // The lunge replaces the speed instead of adding to it, so the fish rises 15 in
                // this run and keeps 12.75 after friction.
                this.fishVelocity = 15.0; // Larger boost than normal fish
                hook.getWorld().spawnParticle(org.bukkit.Particle.SPLASH, hook.getLocation().add(0, 0.5, 0), 5, 0.2, 0.2, 0.2, 0.1);
            }

            this.fishPos += fishVelocity;
            
            double minPos = 3.5;
            double maxPos = 96.5;
            // The bounce is softer at the bottom (30% of speed) than at the top (50%).
            if (this.fishPos < minPos) { this.fishPos = minPos; this.fishVelocity *= -0.3; }
            if (this.fishPos > maxPos) { this.fishPos = maxPos; this.fishVelocity *= -0.5; }
            
            // Higher friction for heavy items
            this.fishVelocity *= 0.85;
        }

        private void updateBarPosition() {
            float currentYaw = player.getLocation().getYaw();
            // The difference is folded into -180 to 180 so that crossing the ±180 yaw seam does
            // not swing the bar.
            float diff = currentYaw - initialYaw;
            while (diff < -180) diff += 360;
            while (diff > 180) diff -= 360;
            // Maps -40 degrees to 0, 0 degrees to 50 and +40 degrees to 100, then clamps. A turn
            // of 20 degrees gives (20 + 40) / 80 = 0.75, so the bar sits at 75.
            double normalized = (diff + MAX_YAW_DIFF) / (MAX_YAW_DIFF * 2);
            normalized = Math.max(0.0, Math.min(1.0, normalized));
            this.barPos = normalized * 100.0;
        }

        private void updateActionBar(boolean isCatching) {
            // The track is drawn as 30 cells. Each cell shows the fish, a bar segment or water,
            // and the fish wins where it overlaps the bar.
            int size = 30;
            StringBuilder sb = new StringBuilder();
            
            // Use config symbols
            String borderLeft = plugin.getConfig().getString("minigame.symbol-border-left", "§8[");
            // Border and bar symbols are used as written in config, while the loot symbols below
            // get '&' turned into '§'.
            String borderRight = plugin.getConfig().getString("minigame.symbol-border-right", "§8]");
            
            String symbolFish = plugin.getConfig().getString("minigame.symbol-fish", "🐟").replace("&", "§");
            String symbolTrash = plugin.getConfig().getString("minigame.symbol-trash", "🗑").replace("&", "§");
            String symbolTreasure = plugin.getConfig().getString("minigame.symbol-treasure", "⭐").replace("&", "§");
            
            String barCatching = plugin.getConfig().getString("minigame.symbol-bar-catching", "§a|");
            String barMissing = plugin.getConfig().getString("minigame.symbol-bar-missing", "§c|");
            String water = plugin.getConfig().getString("minigame.symbol-water", "§7.");

            sb.append(borderLeft);

            // Cell indices are truncated. With the bar at 50, it covers cells 10 (35% of 30) to 19
            // (65% of 30), and a fish at 50 sits in cell 15.
            int fishIndex = (int) ((fishPos / 100.0) * size);
            int barIndexStart = (int) (((barPos - BAR_WIDTH) / 100.0) * size);
            int barIndexEnd = (int) (((barPos + BAR_WIDTH) / 100.0) * size);

            // The clamp keeps indices between 0 and 29; a fish at 96.5 lands in cell 28 and a bar
            // at 100 ends at cell 29.
            fishIndex = Math.max(0, Math.min(size - 1, fishIndex));
            barIndexStart = Math.max(0, Math.min(size - 1, barIndexStart));
            barIndexEnd = Math.max(0, Math.min(size - 1, barIndexEnd));

            for (int i = 0; i < size; i++) {
                boolean hasFish = (i == fishIndex);
                boolean hasBar = (i >= barIndexStart && i <= barIndexEnd);

                if (hasFish) {
                    String baseSymbol;
                    // A symbol set on the fish overrides the config symbol for its loot type.
                    if (rewardFish.getSymbol() != null) {
                        baseSymbol = rewardFish.getSymbol();
                    } else {
                        baseSymbol = switch (rewardFish.getLootType()) {
                            case TRASH -> symbolTrash;
                            case TREASURE -> symbolTreasure;
                            default -> symbolFish;
                        };
                    }
                    
                    if (hasBar) {
                        // Symbols that carry their own '§' codes keep their colouring. Plain ones
                        // become bold green under the bar and aqua elsewhere.
                        if (baseSymbol.contains("§")) {
                            sb.append(baseSymbol);
                        } else {
                            sb.append(ChatColor.GREEN).append(ChatColor.BOLD).append(baseSymbol);
                        }
                    } else {
                        if (baseSymbol.contains("§")) {
                            sb.append(baseSymbol);
                        } else {
                            sb.append(ChatColor.AQUA).append(baseSymbol);
                        }
                    }
                } else if (hasBar) {
                    sb.append(isCatching ? barCatching : barMissing);
                } else {
                    sb.append(water);
                }
            }
            sb.append(borderRight).append(" ");

            // Above 80 is green, above 40 is yellow, and anything else is red. The number shown is
            // truncated, so 79.75 reads as 79.
            String progColor = (progress > 80) ? "§a" : (progress > 40) ? "§e" : "§c";
            sb.append(progColor).append((int)progress).append("%");

            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(sb.toString()));
        }

        private void fail(String reason) {
            // The result event carries the reason, which is null when the config has no message
            // for it. A null reason only skips the action-bar line.
            Bukkit.getPluginManager().callEvent(new DeepwaterFishingResultEvent(player, rewardFish, false, reason));
            if (reason != null) {
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(reason.replace("&", "§")));
            }
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
            
            // Apply durability loss on failure
            applyDurabilityLoss(player, plugin.getConfig().getInt("fishing.durability-loss-on-fail", 1));
            
            // The hook is removed before the session entry, and endSession then cancels this
            // runnable so it does not tick again.
            hook.remove();
            endSession(player);
        }

        private void succeed() {
            this.isCaught = true;
            // The location is read before the hook is removed, because both the reward and the XP
            // orb spawn there.
            Location hookLoc = hook.getLocation();

            // Apply durability loss (standard 1 damage per success)
            applyDurabilityLoss(player, plugin.getConfig().getInt("fishing.durability-loss-on-success", 1));

            hook.remove();

            // From here on the steps match instantCatch, in the same order, except that this path
            // ends by closing the session.
            Entity caughtEntity = spawnLiveFish(player, hookLoc, rewardFish);
            plugin.getLimitManager().increment(player.getUniqueId(), rewardFish.getId());
            
            // Record the catch in stats
            plugin.getStatsManager().addCatch(player.getUniqueId(), player.getName(), rewardFish.getId());
            
            // HOOK DETECTION for addons
            plugin.getFishingListener().fireCaughtFishEvent(player, hook, caughtEntity);

            // Call success events
            Bukkit.getPluginManager().callEvent(new DeepwaterFishCatchEvent(player, caughtEntity, rewardFish));
            Bukkit.getPluginManager().callEvent(new DeepwaterFishingResultEvent(player, rewardFish, true, null));

            // XP Logic
            int minXp = rewardFish.getMinXp();
            int maxXp = rewardFish.getMaxXp();
            int xpAmount = minXp;
            if (maxXp > minXp) xpAmount = ThreadLocalRandom.current().nextInt(minXp, maxXp + 1);

            if (xpAmount > 0) {
                ExperienceOrb orb = player.getWorld().spawn(hookLoc, ExperienceOrb.class);
                orb.setExperience(xpAmount);
                Vector dir = player.getLocation().subtract(hookLoc).toVector().normalize().multiply(1.2).add(new Vector(0, 0.3, 0));
                orb.setVelocity(dir);
            }

            String caughtMsg = plugin.getConfigManager().getMessage("actionbar.caught");
            if (caughtMsg != null) {
                String translated = caughtMsg.replace("%fish%", rewardFish.getDisplayName()).replace("&", "§");
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(translated));
            }
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            // Closing comes last, so isFishing stays true until every reward step has finished.
            endSession(player);
        }
    }
}
