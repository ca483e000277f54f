/*
 * Describes one catchable entry: its name, material and model data, weight range, difficulty
 * values, loot category, biome list, catch limits and XP range, all fixed once it is built. The
 * shorter constructors pass down a chain to the full one and fill defaults on the way: blast
 * fishing on, both limits 0, vanilla off, XP from the loot-type defaults, and no symbol or source
 * item for the shortest forms. toMap and fromMap use the same key names, and fromMap supplies a
 * default for each absent key. getItemStack and getRandomWeight give the in-game item and a rolled
 * weight.
 */
package valdarel.deepwater.objects;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DeepwaterFish {
    private final String id;
    private final String displayName;
    private final double chance;
    private final EntityType entityType;
    private final Material material;
    private final int customModelData;
    private final double minWeight;
    private final double maxWeight;
    private final double difficulty;
    private final double erraticness;
    private final FishType lootType;
    private final String symbol;
    private final ItemStack sourceItem;
    private final List<String> biomes;
    private final int limitPerPlayer;
    private final int limitGlobal;
    private final boolean vanilla;
    private final boolean blastFishing;
    private final int minXp;
    private final int maxXp;

    /**
     * Both XP defaults ignore the loot type and return fixed values, so every type gets 5 to 10 XP
     * unless a constructor or the map gives its own range.
     */
    private static int getDefaultMinXp(FishType lootType) {
        return 5;
    }

    private static int getDefaultMaxXp(FishType lootType) {
        return 10;
    }

    public DeepwaterFish(String id, String displayName, double chance, EntityType entityType, Material material, int customModelData, 
                         double minWeight, double maxWeight, double difficulty, double erraticness, FishType lootType, List<String> biomes, 
                         String symbol, ItemStack sourceItem, int limitPerPlayer, int limitGlobal, boolean vanilla, boolean blastFishing,
                         int minXp, int maxXp) {
        this.id = id;
        this.displayName = displayName;
        this.chance = chance;
        this.entityType = entityType;
        this.material = material;
        this.customModelData = customModelData;
        this.minWeight = minWeight;
        this.maxWeight = maxWeight;
        this.difficulty = difficulty;
        this.erraticness = erraticness;
        this.lootType = lootType;
        // A null biome list becomes an empty list, so getBiomes never returns null. A non-null
        // list is kept as the same instance, not copied.
        this.biomes = (biomes != null) ? biomes : new ArrayList<>();
        // Every '&' becomes the '§' formatting sign, including any '&' meant as plain text; the
        // display name gets this only in fromMap, not here.
        this.symbol = (symbol != null) ? symbol.replace("&", "§") : null;
        this.sourceItem = sourceItem;
        this.limitPerPlayer = limitPerPlayer;
        this.limitGlobal = limitGlobal;
        this.vanilla = vanilla;
        this.blastFishing = blastFishing;
        this.minXp = minXp;
        this.maxXp = maxXp;
    }

    public DeepwaterFish(String id, String displayName, double chance, EntityType entityType, Material material, int customModelData, 
                         double minWeight, double maxWeight, double difficulty, double erraticness, FishType lootType, List<String> biomes, 
                         String symbol, ItemStack sourceItem, int limitPerPlayer, int limitGlobal, boolean vanilla, boolean blastFishing) {
        // Takes the XP range from the loot-type defaults.
        this(id, displayName, chance, entityType, material, customModelData, minWeight, maxWeight, difficulty, erraticness, 
             lootType, biomes, symbol, sourceItem, limitPerPlayer, limitGlobal, vanilla, blastFishing, 
             getDefaultMinXp(lootType), getDefaultMaxXp(lootType));
    }

    public DeepwaterFish(String id, String displayName, double chance, EntityType entityType, Material material, int customModelData, 
                         double minWeight, double maxWeight, double difficulty, double erraticness, FishType lootType, List<String> biomes, 
                         String symbol, ItemStack sourceItem, int limitPerPlayer, int limitGlobal, boolean vanilla) {
        // Turns blast fishing on.
        this(id, displayName, chance, entityType, material, customModelData, minWeight, maxWeight, difficulty, erraticness, lootType, 
             biomes, symbol, sourceItem, limitPerPlayer, limitGlobal, vanilla, true);
    }

    public DeepwaterFish(String id, String displayName, double chance, EntityType entityType, Material material, int customModelData, 
                         double minWeight, double maxWeight, double difficulty, double erraticness, FishType lootType, List<String> biomes, 
                         String symbol, ItemStack sourceItem) {
        // Sets both limits to 0 and vanilla to false.
        this(id, displayName, chance, entityType, material, customModelData, minWeight, maxWeight, difficulty, erraticness, lootType, 
             biomes, symbol, sourceItem, 0, 0, false);
    }

    public DeepwaterFish(String id, String displayName, double chance, EntityType entityType, Material material, int customModelData, 
                         double minWeight, double maxWeight, double difficulty, double erraticness, FishType lootType) {
        // Uses no biomes, no symbol and no source item.
        this(id, displayName, chance, entityType, material, customModelData, minWeight, maxWeight, difficulty, erraticness, lootType, 
             new ArrayList<>(), null, null, 0, 0, false);
    }

    public DeepwaterFish(String id, String displayName, double chance, EntityType entityType, Material material, int customModelData, 
                         double minWeight, double maxWeight, double difficulty, double erraticness, FishType lootType, List<String> biomes) {
        this(id, displayName, chance, entityType, material, customModelData, minWeight, maxWeight, difficulty, erraticness, lootType, 
             biomes, null, null, 0, 0, false);
    }

    public DeepwaterFish(String id, String displayName, double chance, EntityType entityType, Material material, int customModelData, 
                         double minWeight, double maxWeight, double difficulty, double erraticness, FishType lootType, List<String> biomes, String symbol) {
        this(id, displayName, chance, entityType, material, customModelData, minWeight, maxWeight, difficulty, erraticness, lootType, 
             biomes, symbol, null, 0, 0, false);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getChance() {
        return chance;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public Material getMaterial() {
        return material;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public double getMinWeight() {
        return minWeight;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public double getDifficulty() {
        return difficulty;
    }

    public double getErraticness() {
        return erraticness;
    }

    public FishType getLootType() {
        return lootType;
    }

    public List<String> getBiomes() {
        return biomes;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getLimitPerPlayer() {
        return limitPerPlayer;
    }

    public int getLimitGlobal() {
        return limitGlobal;
    }

    public boolean isVanilla() {
        return vanilla;
    }

    public boolean isBlastFishing() {
        return blastFishing;
    }

    public int getMinXp() {
        return minXp;
    }

    public int getMaxXp() {
        return maxXp;
    }

    /** The configured source item as stored, or null; the edit menu copies it into the updated entry. */
    public ItemStack getSourceItem() {
        return sourceItem;
    }

    public ItemStack getItemStack() {
        // Vanilla entries are a plain stack of the material, with no name, lore or model data, even
        // when a source item is configured.
        if (vanilla) return new ItemStack(material);
        // The source item is cloned, so callers can change the returned stack without touching the
        // stored one.
        if (sourceItem != null) {
            return sourceItem.clone();
        }
        
        // Without a source item, a fresh stack gets the display name; model data is set only when
        // it is non-zero, so 0 means none.
        ItemStack item = new ItemStack(material);

        ItemMeta meta = item.getItemMeta();
        // Bukkit returns null meta for AIR, and then the plain stack is returned as is.
        if (meta != null) {
            meta.setDisplayName(displayName);
            if (customModelData != 0) {
                meta.setCustomModelData(customModelData);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    public double getRandomWeight() {
        // Uniform in [minWeight, maxWeight): with 1.0 and 5.0 and a random draw of 0.5 this gives
        // 1.0 + 0.5 * 4.0 = 3.0.
        return minWeight + (Math.random() * (maxWeight - minWeight));
    }

    /**
     * LinkedHashMap keeps the keys in insertion order when written out. The id is left out; the
     * caller keeps it as the key and passes it back to fromMap. entity-type and symbol are omitted
     * when null, and item-full only when there is a source item, which is stored as the ItemStack
     * object itself.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("display", displayName);
        map.put("material", material.name());
        map.put("chance", chance);
        map.put("type", lootType.name());
        if (entityType != null) map.put("entity-type", entityType.name());
        map.put("min-weight", minWeight);
        map.put("max-weight", maxWeight);
        map.put("difficulty", difficulty);
        map.put("erraticness", erraticness);
        map.put("custom-model-data", customModelData);
        map.put("biomes", biomes);
        if (symbol != null) map.put("symbol", symbol);
        if (sourceItem != null) {
            map.put("item-full", sourceItem);
        }
        map.put("limit-per-player", limitPerPlayer);
        map.put("limit-global", limitGlobal);
        map.put("vanilla", vanilla);
        map.put("blast-fishing", blastFishing);
        map.put("min-xp", minXp);
        map.put("max-xp", maxXp);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static DeepwaterFish fromMap(String id, Map<String, Object> map) {
        // A missing name gives "§fUnknown", and any '&' in the name is turned into '§'.
        String displayName = ((String) map.getOrDefault("display", "§fUnknown")).replace("&", "§");
        double chance = toDouble(map.getOrDefault("chance", 10.0));
        String matName = (String) map.getOrDefault("material", "COD");
        Material material = Material.matchMaterial(matName);
        // matchMaterial returns null for names it cannot resolve, and those fall back to COD.
        if (material == null) material = Material.COD;
        
        String typeName = (String) map.getOrDefault("type", "FISH");
        FishType lootType;
        try {
            // valueOf needs the exact constant name, so a lowercase "trash" is rejected and falls
            // back to FISH.
            lootType = FishType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            lootType = FishType.FISH;
        }

        EntityType entityType = null;
        // An entity type that is not a valid constant leaves the field null.
        if (map.containsKey("entity-type")) {
            try {
                entityType = EntityType.valueOf((String) map.get("entity-type"));
            } catch (IllegalArgumentException ignored) {}
        }

        double minWeight = toDouble(map.getOrDefault("min-weight", 1.0));
        double maxWeight = toDouble(map.getOrDefault("max-weight", 5.0));
        double difficulty = toDouble(map.getOrDefault("difficulty", 1.0));
        double erraticness = toDouble(map.getOrDefault("erraticness", 0.05));
        // Integer fields go through Number, so any numeric YAML value works and fractions are cut
        // off, e.g. 3.7 becomes 3.
        int customModelData = ((Number) map.getOrDefault("custom-model-data", 0)).intValue();
        int limitPerPlayer = ((Number) map.getOrDefault("limit-per-player", 0)).intValue();
        int limitGlobal = ((Number) map.getOrDefault("limit-global", 0)).intValue();
        
        List<String> biomes = new ArrayList<>();
        if (map.containsKey("biomes")) {
            Object biomesObj = map.get("biomes");
            // A list value is used as is, without checking what its elements are; anything else
            // leaves the biome list empty.
            if (biomesObj instanceof List) {
                biomes = (List<String>) biomesObj;
            }
        }
        
        // The symbol is not translated here, because the constructor already replaces '&' with
        // '§'.
        String symbol = (String) map.get("symbol");
        ItemStack sourceItem = (ItemStack) map.get("item-full");
        
        boolean vanilla = false;
        // Takes a Boolean or a String; parseBoolean is true only for "true" in any case, and any
        // other type keeps false.
        if (map.containsKey("vanilla")) {
            Object vObj = map.get("vanilla");
            if (vObj instanceof Boolean) vanilla = (Boolean) vObj;
            else if (vObj instanceof String) vanilla = Boolean.parseBoolean((String) vObj);
        }
        
        // Blast fishing stays on when the key is absent or holds a value that is neither Boolean
        // nor String.
        boolean blastFishing = true;
        if (map.containsKey("blast-fishing")) {
            Object bObj = map.get("blast-fishing");
            if (bObj instanceof Boolean) blastFishing = (Boolean) bObj;
            else if (bObj instanceof String) blastFishing = Boolean.parseBoolean((String) bObj);
        }
        
        // A present XP key replaces the default and must hold a number.
        int minXp = map.containsKey("min-xp") ? ((Number) map.get("min-xp")).intValue() : getDefaultMinXp(lootType);
        int maxXp = map.containsKey("max-xp") ? ((Number) map.get("max-xp")).intValue() : getDefaultMaxXp(lootType);

        return new DeepwaterFish(id, displayName, chance, entityType, material, customModelData, minWeight, maxWeight, 
                                difficulty, erraticness, lootType, biomes, symbol, sourceItem, limitPerPlayer, limitGlobal, vanilla,
                                blastFishing, minXp, maxXp);
    }

    /**
     * Numbers of any boxed type are widened to double; every other value, null included, becomes
     * 0.0.
     */
    private static double toDouble(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        return 0.0;
    }
}
