// Stand-in for Minecraft's TamableAnimal (fateprototype's plain host): an animal with an owning player.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private UUID ownerUUID;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Owner and tame flag sit in plain fields, while Minecraft keeps them in synched entity data.
     */
    public void tame(Player player) {
        tame = true;
        ownerUUID = player.getUUID();
    }

    public boolean isTame() {
        return tame;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public LivingEntity getOwner() {
        return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID);
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity != null && entity == getOwner();
    }

    @Override
    public void syncFrom(Entity source) {
        super.syncFrom(source);
        if (source instanceof TamableAnimal animal) {
            ownerUUID = animal.ownerUUID;
            tame = animal.tame;
        }
    }
}
