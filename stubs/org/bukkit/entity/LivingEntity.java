// Stand-in of the Paper API's LivingEntity.
package org.bukkit.entity;

public class LivingEntity {

    private final EntityType type;
    private final Player killer;

    public LivingEntity(EntityType type, Player killer) {
        this.type = type;
        this.killer = killer;
    }

    public EntityType getType() {
        return type;
    }

    /**
     * The given killer, not tracked from damage.
     */
    public Player getKiller() {
        return killer;
    }
}
