// Stand-in for the Paper API (Deepwater's calls only): a villager's trade.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe {
    private final ItemStack result;
    private final int maxUses;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private boolean experienceReward;
    private int villagerExperience;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result.clone();
        this.maxUses = maxUses;
    }

    public ItemStack getResult() { return result.clone(); }
    public int getMaxUses() { return maxUses; }
    public List<ItemStack> getIngredients() { return new ArrayList<>(ingredients); }
    /**
     * Bukkit's recipe throws once a third ingredient is added, but this stub accepts any number.
     */
    public void addIngredient(ItemStack item) { ingredients.add(item.clone()); }
    public boolean hasExperienceReward() { return experienceReward; }
    public void setExperienceReward(boolean flag) { experienceReward = flag; }
    public int getVillagerExperience() { return villagerExperience; }
    public void setVillagerExperience(int experience) { villagerExperience = experience; }
}
