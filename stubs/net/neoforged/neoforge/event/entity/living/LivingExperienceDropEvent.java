// Stand-in for NeoForge's LivingExperienceDropEvent (fateprototype's plain host): posted with the experience a dying entity drops.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private int droppedExperience;

    /**
     * Unlike NeoForge, this stub keeps neither the attacking player nor the original experience.
     */
    public LivingExperienceDropEvent(LivingEntity entity, int xp) {
        this.entity = entity;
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
