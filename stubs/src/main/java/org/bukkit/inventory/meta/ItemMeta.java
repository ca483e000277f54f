// Stand-in for the Paper API (Deepwater's calls only): an item's name, lore, model data, enchantments
// and persistent data. Names and lore are kept in legacy § form and also read and written as
// Adventure components.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class ItemMeta implements Cloneable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    protected int damage;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer container = new PersistentDataContainer();

    /** The meta a new stack of the material gets; every kind can take damage, as on the server. */
    public static ItemMeta forType(Material type) {
        return switch (type) {
            case PLAYER_HEAD -> new SkullMeta();
            case BUNDLE -> new BundleMeta();
            case BARREL -> new BlockStateMeta(new org.bukkit.block.Barrel());
            default -> new Damageable();
        };
    }

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }

    public Component displayName() {
        return displayName == null ? null : LEGACY.deserialize(displayName);
    }

    public void displayName(Component name) {
        displayName = name == null ? null : LEGACY.serialize(name);
    }

    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }

    public List<Component> lore() {
        return lore == null ? null : lore.stream().<Component>map(LEGACY::deserialize).toList();
    }

    public void lore(List<? extends Component> lines) {
        lore = lines == null ? null : new ArrayList<>(lines.stream().map(LEGACY::serialize).toList());
    }

    public boolean hasCustomModelData() { return customModelData != null; }
    /**
     * With no model data set, unboxing the null fails here with a NullPointerException, where
     * Paper's meta throws an IllegalStateException.
     */
    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer data) { customModelData = data; }

    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    /**
     * The level and the flag are not checked, and the result is always true; Paper returns false
     * for an out-of-range level without the flag, or when that level is already set.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = getLore();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.container = container.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** What is set, by name, for YAML; an untouched meta gives an empty map. */
    public Map<String, Object> serialize() {
        // Unlike Paper's meta, the map has no meta-type entry, and damage and persistent data go
        // under keys of this stub's own.
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", new ArrayList<>(lore));
        if (customModelData != null) map.put("custom-model-data", customModelData);
        if (damage != 0) map.put("damage", damage);
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> levels.put(enchantment.name(), level));
            map.put("enchants", levels);
        }
        if (!container.isEmpty()) map.put("persistent-data", container.serialize());
        return map;
    }

    @SuppressWarnings("unchecked")
    public void load(Map<String, Object> map) {
        displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List<?> lines) setLore((List<String>) lines);
        customModelData = (Integer) map.get("custom-model-data");
        damage = ((Number) map.getOrDefault("damage", 0)).intValue();
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((name, level) -> enchants.put(Enchantment.valueOf((String) name), ((Number) level).intValue()));
        }
        if (map.get("persistent-data") instanceof Map<?, ?> data) container.load((Map<String, Object>) data);
    }
}
