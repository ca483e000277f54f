// Stand-in for the Paper API (Deepwater's calls only): kinds of entity, each with the class the
// stand-in world spawns for it.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ITEM(Item.class), EXPERIENCE_ORB(ExperienceOrb.class), FISHING_BOBBER(FishHook.class),
    COD(Fish.class), SALMON(Fish.class), PUFFERFISH(Fish.class), TROPICAL_FISH(Fish.class), TADPOLE(Fish.class),
    AXOLOTL(Mob.class), SQUID(WaterMob.class), VILLAGER(Villager.class), ZOMBIE(Mob.class), COW(Mob.class),
    TNT(Entity.class), ARROW(Entity.class), WIND_CHARGE(Entity.class), BREEZE_WIND_CHARGE(Entity.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
