// Stand-in for the Paper API (Deepwater's calls only): a villager gains a trade, which listeners may
// replace.
package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.MerchantRecipe;

public class VillagerAcquireTradeEvent extends CancellableEvent {
    private final AbstractVillager villager;
    private MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(AbstractVillager villager, MerchantRecipe recipe) {
        super(false);
        this.villager = villager;
        this.recipe = recipe;
    }

    public AbstractVillager getEntity() { return villager; }
    public MerchantRecipe getRecipe() { return recipe; }
    public void setRecipe(MerchantRecipe recipe) { this.recipe = recipe; }
}
