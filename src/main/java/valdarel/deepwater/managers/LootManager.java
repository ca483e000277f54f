/*
 * Keeps the list of catchable loot entries read from loot.yml in the plugin data folder, rolls a
 * weighted random entry for each catch, and builds the random contents of barrel and bundle items.
 * Loading copies the bundled loot.yml when the file is missing and parses each section under loot.
 * When that section is absent or empty, it falls back to built-in defaults and writes them back to
 * disk. Edits through removeFish and updateFish are saved at once, while addFish only changes
 * memory. A roll filters the shared list by chance, catch limits, blast fishing and biome, then
 * scales each entry's chance so every loot category gets its configured share.
 */
package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.objects.DeepwaterFish;
import valdarel.deepwater.objects.FishType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class LootManager {

    private final Deepwater plugin;
    /**
     * Entries are matched by id in every lookup, removal and update; list order is the scan order
     * for rolling and saving.
     */
    private final List<DeepwaterFish> fishList = new ArrayList<>();
    private File lootFile;
    /**
     * Parsed loot.yml; saveLoot edits and writes this same object, so saving is skipped until a
     * file has been read.
     */
    private FileConfiguration lootConfig;

    public LootManager(Deepwater plugin) {
        this.plugin = plugin;
        // Loads at once; when defaults are needed they read display names through
        // plugin.getConfigManager(), so the config manager must exist before this manager is
        // built.
        loadLoot();
    }

    private void loadLoot() {
        lootFile = new File(plugin.getDataFolder(), "loot.yml");
        if (!lootFile.exists()) {
            // Copies the loot.yml bundled with the plugin into the data folder so the read below
            // has a file.
            plugin.saveResource("loot.yml", false);
        }
        readLootFile();
    }

    private void readLootFile() {
        lootConfig = YamlConfiguration.loadConfiguration(lootFile);
        // Cleared so a reread replaces the current entries instead of appending to them.
        fishList.clear();

        ConfigurationSection lootSection = lootConfig.getConfigurationSection("loot");
        // A missing loot section, or one with no keys, is treated as a fresh install: the defaults
        // go into memory and are written to disk right away.
        if (lootSection == null || lootSection.getKeys(false).isEmpty()) {
            loadDefaults();
            saveLoot(); // Inicjalizacja pliku human-readable
        } else {
            for (String key : lootSection.getKeys(false)) {
                try {
                    // Each key is one entry id. A key whose value is not a section makes
                    // getConfigurationSection return null, and that or any error in fromMap lands
                    // in the catch, so a bad entry is logged and skipped while the rest still
                    // load.
                    Map<String, Object> map = lootSection.getConfigurationSection(key).getValues(false);
                    DeepwaterFish fish = DeepwaterFish.fromMap(key, map);
                    fishList.add(fish);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to load loot item: " + key);
                    e.printStackTrace();
                }
            }
        }
        
        plugin.getLogger().info("Loaded " + fishList.size() + " loot items.");
    }

    /**
     * Built-in table used only when loot.yml has no entries: four FISH entries, three TRASH and
     * five TREASURE, with barrel and bundle counted as treasure. Only the fish carry an entity
     * type and an icon; the rest pass null.
     */
    private void loadDefaults() {
        // Fish
        addFish(new DeepwaterFish("cod", plugin.getConfigManager().getMessage("fish.cod"), 50.0, EntityType.COD, Material.COD, 0, 1.0, 5.0, 0.8, 0.05, FishType.FISH, new ArrayList<>(), "🐟"));
        addFish(new DeepwaterFish("salmon", plugin.getConfigManager().getMessage("fish.salmon"), 30.0, EntityType.SALMON, Material.SALMON, 0, 2.0, 8.0, 1.2, 0.1, FishType.FISH, new ArrayList<>(), "🐟"));
        addFish(new DeepwaterFish("pufferfish", plugin.getConfigManager().getMessage("fish.pufferfish"), 10.0, EntityType.PUFFERFISH, Material.PUFFERFISH, 0, 0.5, 2.0, 1.5, 0.3, FishType.FISH, new ArrayList<>(), "🐡"));
        addFish(new DeepwaterFish("tropical_fish", plugin.getConfigManager().getMessage("fish.tropical_fish"), 15.0, EntityType.TROPICAL_FISH, Material.TROPICAL_FISH, 0, 0.2, 1.0, 2.0, 0.15, FishType.FISH, new ArrayList<>(), "🐠"));
        
        // Junk
        addFish(new DeepwaterFish("rotten_flesh", plugin.getConfigManager().getMessage("fish.rotten_flesh"), 8.0, null, Material.ROTTEN_FLESH, 0, 0.0, 0.0, 0.3, 0.01, FishType.TRASH, new ArrayList<>(), null));
        addFish(new DeepwaterFish("leather_boots", plugin.getConfigManager().getMessage("fish.leather_boots"), 5.0, null, Material.LEATHER_BOOTS, 0, 0.0, 0.0, 0.3, 0.01, FishType.TRASH, new ArrayList<>(), null));
        addFish(new DeepwaterFish("stick", plugin.getConfigManager().getMessage("fish.stick"), 7.0, null, Material.STICK, 0, 0.0, 0.0, 0.3, 0.01, FishType.TRASH, new ArrayList<>(), null));
        
        // Treasure
        addFish(new DeepwaterFish("diamond", plugin.getConfigManager().getMessage("fish.diamond"), 1.0, null, Material.DIAMOND, 0, 0.0, 0.0, 2.5, 0.5, FishType.TREASURE, new ArrayList<>(), null));
        addFish(new DeepwaterFish("emerald", plugin.getConfigManager().getMessage("fish.emerald"), 2.0, null, Material.EMERALD, 0, 0.0, 0.0, 2.5, 0.5, FishType.TREASURE, new ArrayList<>(), null));
        addFish(new DeepwaterFish("gold_ingot", plugin.getConfigManager().getMessage("fish.gold_ingot"), 3.0, null, Material.GOLD_INGOT, 0, 0.0, 0.0, 2.5, 0.5, FishType.TREASURE, new ArrayList<>(), null));
        
        // Containers
        addFish(new DeepwaterFish("barrel", plugin.getConfigManager().getMessage("fish.barrel"), 5.0, null, Material.BARREL, 0, 0.0, 0.0, 1.5, 0.2, FishType.TREASURE, new ArrayList<>(), null));
        addFish(new DeepwaterFish("bundle", plugin.getConfigManager().getMessage("fish.bundle"), 2.0, null, Material.BUNDLE, 0, 0.0, 0.0, 2.0, 0.4, FishType.TREASURE, new ArrayList<>(), null));
    }

    /**
     * Rebuilds the whole loot section from fishList and writes it to loot.yml; a failed write is
     * logged, not thrown.
     */
    public void saveLoot() {
        if (lootConfig == null) return;
        // Clearing first drops the sections of entries removed from the list; entries sharing an
        // id end up as one section, the later one winning.
        lootConfig.set("loot", null); // Clear old
        
        for (DeepwaterFish fish : fishList) {
            lootConfig.createSection("loot." + fish.getId(), fish.toMap());
        }
        
        try {
            lootConfig.save(lootFile);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not save loot.yml!");
            e.printStackTrace();
        }
    }

    /**
     * Only appends to memory: nothing is saved and an entry with the same id is not replaced; use
     * updateFish or call saveLoot to persist.
     */
    public void addFish(DeepwaterFish fish) {
        this.fishList.add(fish);
    }

    public void removeFish(String id) {
        this.fishList.removeIf(f -> f.getId().equals(id));
        saveLoot();
    }

    /**
     * Swaps out any entry with the same id, moving the new one to the end of the list, then saves;
     * position changes only the scan order of the roll, not the odds.
     */
    public void updateFish(DeepwaterFish fish) {
        // Usuń starą wersję jeśli istnieje
        this.fishList.removeIf(f -> f.getId().equals(fish.getId()));
        // Dodaj nową
        this.fishList.add(fish);
        saveLoot(); // Natychmiastowy zapis
    }

    public DeepwaterFish getFish(String id) {
        // Returns the first entry with this id, or null when none matches.
        return fishList.stream().filter(f -> f.getId().equals(id)).findFirst().orElse(null);
    }

    public List<DeepwaterFish> getFishList() {
        // A new list each call, so callers can sort or change it without touching the table; the
        // entries inside are the same objects the manager holds.
        return new ArrayList<>(fishList);
    }
    
    // ==========================================
    // LOGIKA LOSOWANIA
    // ==========================================

    public DeepwaterFish getRandomFish(Player player, int luckLevel) {
        // Uses the player's own location for biome filtering and their UUID for per-player limits.
        return getRandomFish(player.getLocation(), luckLevel, player.getUniqueId(), false);
    }
    
    public DeepwaterFish getRandomFish(int luckLevel) {
        // No location, so no biome filtering, and no player UUID.
        return getRandomFish(null, luckLevel, null, false);
    }
    
    public DeepwaterFish getRandomFish(Location loc, int luckLevel) {
        return getRandomFish(loc, luckLevel, null, false);
    }

    public DeepwaterFish getRandomFish(Location loc, int luckLevel, boolean isBlastFishing) {
        return getRandomFish(loc, luckLevel, null, isBlastFishing);
    }

    /**
     * Returns null only when no entry passes the chance, limit and blast filters.
     */
    public DeepwaterFish getRandomFish(Location loc, int luckLevel, UUID playerUuid, boolean isBlastFishing) {
        // A namespaced biome key such as minecraft:ocean, compared against each entry's biome
        // list; null skips biome filtering entirely.
        String biomeKey = (loc != null) ? loc.getBlock().getBiome().getKey().toString() : null;
        
        List<DeepwaterFish> validFish = new ArrayList<>();
        
        // 1. Filtrowanie (Biom, Limity, Blast)
        for (DeepwaterFish fish : fishList) {
            // Entries with zero or negative chance can never be rolled.
            if (fish.getChance() <= 0) continue;
            if (!isWithinLimit(fish, playerUuid)) continue;
            // In blast fishing only entries flagged for it qualify; outside it this check passes
            // every entry.
            if (isBlastFishing && !fish.isBlastFishing()) continue;
            
            // Obsługa Biomów
            if (biomeKey != null) {
                // An empty biome list means the entry can be caught in any biome.
                if (!fish.getBiomes().isEmpty() && !fish.getBiomes().contains(biomeKey)) {
                    continue;
                }
            }
            
            validFish.add(fish);
        }
        
        // Fallback: Jeśli brak ryb w tym biomie, szukaj globalnie (nie są biomowe)
        if (validFish.isEmpty()) {
            for (DeepwaterFish fish : fishList) {
                if (fish.getChance() <= 0) continue;
                if (!isWithinLimit(fish, playerUuid)) continue;
                if (isBlastFishing && !fish.isBlastFishing()) continue;
                
                // Bierzemy tylko ogólne
                if (fish.getBiomes().isEmpty()) {
                    validFish.add(fish);
                }
            }
        }

        // Fallback 2: Jeśli dalej brak (np. wszystko biomowe, a jesteśmy w złym, lub inne błędy), bierzmy wszystko co dostępne
        if (validFish.isEmpty()) {
             // This last pass drops the biome rule so a catch is still possible in a biome that no
             // entry allows.
             for (DeepwaterFish fish : fishList) {
                if (fish.getChance() <= 0) continue;
                if (!isWithinLimit(fish, playerUuid)) continue;
                if (isBlastFishing && !fish.isBlastFishing()) continue;
                validFish.add(fish);
            }
            if (validFish.isEmpty()) return null; // Totalna porażka
        }

        // 2. Określenie Kategorii (Fish / Trash / Treasure)
        double fishPct = plugin.getConfig().getDouble("fishing.category-chances.fish", 70.0);
        double trashPct = plugin.getConfig().getDouble("fishing.category-chances.trash", 20.0);
        double treasurePct = plugin.getConfig().getDouble("fishing.category-chances.treasure", 10.0);
        
        // Luck of the Sea modyfikatory
        if (luckLevel > 0) {
            // The per-level config values are fractions, turned into percentage points here: with
            // defaults each level adds 2 to treasure and takes 3 from trash.
            double treasureBonus = plugin.getConfig().getDouble("fishing.luck-of-the-sea.treasure-bonus-per-level", 0.02) * 100.0;
            double trashReduction = plugin.getConfig().getDouble("fishing.luck-of-the-sea.trash-reduction-per-level", 0.03) * 100.0;
            
            treasurePct += luckLevel * treasureBonus;
            // Trash never drops below 1.
            trashPct = Math.max(1.0, trashPct - (luckLevel * trashReduction));
            
            double currentTotal = fishPct + trashPct + treasurePct;
            // Fish gets what is left of 100 but keeps at least 5, so the three can exceed 100 at
            // high luck and are normalised below. With defaults, level 3 gives treasure 16, trash
            // 11 and fish 73, totalling 100, so nothing changes. Level 50 gives 110, 1 and 5,
            // totalling 116, normalised to about 94.8, 0.9 and 4.3.
            fishPct = Math.max(5.0, 100.0 - trashPct - treasurePct);
            
            double newTotal = fishPct + trashPct + treasurePct;
            fishPct = (fishPct / newTotal) * 100.0;
            trashPct = (trashPct / newTotal) * 100.0;
            treasurePct = (treasurePct / newTotal) * 100.0;
        }

        // 3. Sumowanie Wag dla Kategorii
        double totalFishWeight = 0;
        double totalTrashWeight = 0;
        double totalTreasureWeight = 0;
        
        // Summed only over entries that passed the filters, so a category's share is split among
        // the entries actually available here.
        for (DeepwaterFish f : validFish) {
            switch (f.getLootType()) {
                case FISH: totalFishWeight += f.getChance(); break;
                case TRASH: totalTrashWeight += f.getChance(); break;
                case TREASURE: totalTreasureWeight += f.getChance(); break;
            }
        }
        
        // 4. Obliczanie Mnożnika
        double fishMultiplier = (totalFishWeight > 0) ? fishPct / totalFishWeight : 0;
        double trashMultiplier = (totalTrashWeight > 0) ? trashPct / totalTrashWeight : 0;
        double treasureMultiplier = (totalTreasureWeight > 0) ? treasurePct / totalTreasureWeight : 0;

        // 5. Suma ważona (Total Effective Weight)
        double totalCombinedWeight = 0;
        for (DeepwaterFish f : validFish) {
            double weight = f.getChance();
            switch (f.getLootType()) {
                case FISH: weight *= fishMultiplier; break;
                case TRASH: weight *= trashMultiplier; break;
                case TREASURE: weight *= treasureMultiplier; break;
            }
            totalCombinedWeight += weight;
        }
        
        // Reached when every category present has a zero share, for example when configured as 0;
        // the pick is then uniform over the valid entries.
        if (totalCombinedWeight <= 0) {
            return validFish.get(ThreadLocalRandom.current().nextInt(validFish.size()));
        }

        // 6. Losowanie
        double random = ThreadLocalRandom.current().nextDouble() * totalCombinedWeight;
        
        for (DeepwaterFish f : validFish) {
            double weight = f.getChance();
            switch (f.getLootType()) {
                case FISH: weight *= fishMultiplier; break;
                case TRASH: weight *= trashMultiplier; break;
                case TREASURE: weight *= treasureMultiplier; break;
            }
            
            random -= weight;
            if (random <= 0) return f;
        }
        
        // Only reached if floating-point rounding leaves a tiny positive remainder after the last
        // entry.
        return validFish.get(validFish.size() - 1);
    }
    
    private boolean isWithinLimit(DeepwaterFish fish, UUID playerUuid) {
        int limitPerPlayer = fish.getLimitPerPlayer();
        int limitGlobal = fish.getLimitGlobal();
        
        // A limit of 0 means unlimited; only when both limits are 0 is the limit manager skipped.
        if (limitPerPlayer == 0 && limitGlobal == 0) return true;
        
        // Without a player UUID, a newly generated random UUID is passed in its place on each
        // call.
        return plugin.getLimitManager().isAllowed(playerUuid != null ? playerUuid : UUID.randomUUID(), fish.getId(), limitPerPlayer, limitGlobal);
    }
    
    // Przeładowanie danych
    public void reload() {
        this.fishList.clear();
        // fishList is cleared here and again inside readLootFile; loadLoot also restores loot.yml
        // from the jar if the file was deleted.
        loadLoot();
    }
    
    // Metoda pomocnicza do generowania itemów wypełnionych (np. beczka)
    public ItemStack getFilledContainer(DeepwaterFish fish) {
        // Chooses contents by entry id, not by material; any id other than barrel or bundle gets
        // the entry's item back as is.
        ItemStack item = fish.getItemStack();
        
        if (fish.getId().equals("barrel")) {
            ItemMeta meta = item.getItemMeta();
            // The contents live in the barrel block state carried by the item meta; they are
            // edited there and written back through setBlockState and setItemMeta, without which
            // the item would not change.
            if (meta instanceof BlockStateMeta bsm) {
                if (bsm.getBlockState() instanceof Barrel barrel) {
                    Inventory inv = barrel.getInventory();
                    
                    // 5 to 15 items, both ends inclusive.
                    int itemCount = random(5, 15);
                    for (int i = 0; i < itemCount; i++) {
                        ItemStack loot = getBarrelLoot();
                        // A random slot is tried first to scatter the items; if it is taken,
                        // addItem merges the stack into a matching stack or the first free slot.
                        int slot = random(0, inv.getSize() - 1);
                        if (inv.getItem(slot) == null) {
                            inv.setItem(slot, loot);
                        } else {
                            inv.addItem(loot);
                        }
                    }
                    
                    bsm.setBlockState(barrel);
                    item.setItemMeta(bsm);
                }
            }
        } else if (fish.getId().equals("bundle")) {
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof BundleMeta bm) {
                // 3 to 8 stacks are added to the bundle.
                int itemsCount = random(3, 8);
                for (int i = 0; i < itemsCount; i++) {
                    bm.addItem(getBundleLoot());
                }
                item.setItemMeta(bm);
            }
        }
        return item;
    }

    public ItemStack getBarrelLoot() {
        // roll spans 0 to 100 inclusive, 101 values: 40 give rotten flesh, 30 sticks, 20 leather
        // and the last 11 an apple.
        int roll = random(0, 100);
        if (roll < 40) return new ItemStack(Material.ROTTEN_FLESH, random(1, 3));
        if (roll < 70) return new ItemStack(Material.STICK, random(1, 5));
        if (roll < 90) return new ItemStack(Material.LEATHER, random(1, 2));
        return new ItemStack(Material.APPLE, 1);
    }

    public ItemStack getBundleLoot() {
        // Of the 101 roll values, 40 give iron nuggets, 30 gold nuggets, 20 iron ingots, 8 a gold
        // ingot and 3 an emerald.
        int roll = random(0, 100);
        if (roll < 40) return new ItemStack(Material.IRON_NUGGET, random(3, 8));
        if (roll < 70) return new ItemStack(Material.GOLD_NUGGET, random(2, 6));
        if (roll < 90) return new ItemStack(Material.IRON_INGOT, random(1, 2));
        if (roll < 98) return new ItemStack(Material.GOLD_INGOT, 1);
        return new ItemStack(Material.EMERALD, 1);
    }
    
    private int random(int min, int max) {
        // nextInt excludes its upper bound, so max + 1 makes both min and max reachable.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
