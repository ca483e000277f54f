// Stand-in for the Paper API (Deepwater's calls only): a stack of items. getItemMeta hands out a
// copy that setItemMeta stores; a stack of amount 0 reads as air, as an emptied slot does.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return amount > 0 ? type : Material.AIR;
    }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** A copy of the meta, or null for air. */
    public ItemMeta getItemMeta() {
        if (getType() == Material.AIR) return null;
        return meta != null ? meta.clone() : ItemMeta.forType(type);
    }

    /**
     * Paper returns false for meta that does not suit the stack's material, while this stub stores
     * any meta and always returns true.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.serialize().isEmpty();
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return meta == null ? 0 : meta.getEnchantLevel(enchantment);
    }

    /**
     * On air or a stack of amount 0, getItemMeta gives null here, so this throws, where Bukkit
     * leaves the stack unchanged.
     */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta changed = getItemMeta();
        changed.addEnchant(enchantment, level, true);
        setItemMeta(changed);
    }

    /** Same type and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && getType() == other.getType() && metaMap().equals(other.metaMap());
    }

    private Map<String, Object> metaMap() {
        return meta == null ? Map.of() : meta.serialize();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (hasItemMeta()) map.put("meta", meta.serialize());
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.getOrDefault("amount", 1)).intValue());
        if (map.get("meta") instanceof Map<?, ?> metaMap) {
            ItemMeta meta = ItemMeta.forType(item.type);
            meta.load((Map<String, Object>) metaMap);
            item.meta = meta;
        }
        return item;
    }

    @Override
    public String toString() {
        return "ItemStack{" + getType() + " x " + amount + (hasItemMeta() ? ", " + meta.serialize() : "") + "}";
    }
}
