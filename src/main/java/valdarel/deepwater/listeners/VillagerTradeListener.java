/*
 * Replaces most trades a fisherman villager gains with a one-use paper item whose lore shows the
 * block coordinates of the hotspot nearest that villager. The handler filters by entity type and
 * profession, rolls the chance, and asks createMapTrade for a recipe. When no hotspot exists in
 * the villager's world, no recipe comes back and the original trade is kept. Name and lore text
 * come from the message config, and the emerald price comes from the main config.
 */
package valdarel.deepwater.listeners;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.objects.Hotspot;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class VillagerTradeListener implements Listener {

    private final Deepwater plugin;

    public VillagerTradeListener(Deepwater plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onTradeAcquire(VillagerAcquireTradeEvent event) {
        if (!(event.getEntity() instanceof Villager)) return;
        Villager villager = (Villager) event.getEntity();

        if (villager.getProfession() != Villager.Profession.FISHERMAN) return;

        // 80% chance to change a trade to our map
        if (Math.random() < 0.8) {
            MerchantRecipe recipe = createMapTrade(villager);
            if (recipe != null) {
                event.setRecipe(recipe);
            }
        }
    }

    private MerchantRecipe createMapTrade(Villager villager) {
        // getClosestHotspot only considers hotspots in the same world, so a villager in a world
        // without hotspots gets null here.
        Hotspot closest = plugin.getHotspotManager().getClosestHotspot(villager.getLocation());
        if (closest == null) return null;

        int cost = plugin.getConfig().getInt("villager-fisherman.coordinate-cost", 32);

        ItemStack map = new ItemStack(Material.PAPER);
        ItemMeta meta = map.getItemMeta();
        String name = plugin.getConfigManager().getMessage("villager-fisherman.item-name");
        // A missing item-name message leaves the paper with its default name.
        if (name != null) {
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(name));
        }

        List<Component> lore = new ArrayList<>();
        String coordMsg = plugin.getConfigManager().getMessage("villager-fisherman.item-lore");
        if (coordMsg != null) {
            // getBlockX/Y/Z floor the coordinates, so a hotspot at x = -45.2 shows as -46.
            coordMsg = coordMsg.replace("%x%", String.valueOf(closest.getLocation().getBlockX()))
                    .replace("%y%", String.valueOf(closest.getLocation().getBlockY()))
                    .replace("%z%", String.valueOf(closest.getLocation().getBlockZ()));
            lore.add(LegacyComponentSerializer.legacySection().deserialize(coordMsg));
        }
        // The lore list is set even when empty, so a missing lore message yields paper with no
        // lore lines.
        meta.lore(lore);
        map.setItemMeta(meta);

        // The second argument is the maximum number of uses, so the trade locks after a single
        // purchase.
        MerchantRecipe recipe = new MerchantRecipe(map, 1);
        recipe.addIngredient(new ItemStack(Material.EMERALD, cost));
        recipe.setExperienceReward(true);
        recipe.setVillagerExperience(5);

        return recipe;
    }
}
