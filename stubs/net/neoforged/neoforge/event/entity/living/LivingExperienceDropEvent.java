// Stand-in for NeoForge's LivingExperienceDropEvent (fateprototype's plain host): posted with the experience a dying entity drops.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final Player attackingPlayer;
    private final int originalExperience;
    private int droppedExperience;

    public LivingExperienceDropEvent(LivingEntity entity, Player attackingPlayer, int xp) {
        this.entity = entity;
        this.attackingPlayer = attackingPlayer;
        this.originalExperience = xp;
        this.droppedExperience = xp;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public int getDroppedExperience() {
        return droppedExperience;
    }

    public void setDroppedExperience(int droppedExperience) {
        this.droppedExperience = droppedExperience;
    }
}
