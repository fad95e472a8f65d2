// Stand-in for the owner-following target goals of Minecraft (fateprototype's plain host): targets an entity the owner fought with.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

abstract class OwnerTargetGoal extends TargetGoal {
    private final TamableAnimal animal;
    private final Function<LivingEntity, LivingEntity> foeOf;
    private final ToIntFunction<LivingEntity> timestampOf;
    private LivingEntity foe;
    private int timestamp;

    OwnerTargetGoal(TamableAnimal animal, Function<LivingEntity, LivingEntity> foeOf, ToIntFunction<LivingEntity> timestampOf) {
        super(animal, false);
        this.animal = animal;
        this.foeOf = foeOf;
        this.timestampOf = timestampOf;
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = animal.getOwner();
        // A sitting pet still qualifies here, and wantsToAttack is never asked; Minecraft's owner
        // target goals check both.
        if (!animal.isTame() || owner == null) {
            return false;
        }
        foe = foeOf.apply(owner);
        return timestampOf.applyAsInt(owner) != timestamp && canAttack(foe);
    }

    @Override
    public void start() {
        super.start();
        mob.setTarget(foe);
        LivingEntity owner = animal.getOwner();
        if (owner != null) {
            timestamp = timestampOf.applyAsInt(owner);
        }
    }
}
