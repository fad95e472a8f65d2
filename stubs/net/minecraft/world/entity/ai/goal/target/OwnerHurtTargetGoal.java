// Stand-in for Minecraft's OwnerHurtTargetGoal (fateprototype's plain host): targets whatever the owner last hurt.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal animal;
    private LivingEntity victim;
    private int timestamp;

    public OwnerHurtTargetGoal(TamableAnimal animal) {
        super(animal, false);
        this.animal = animal;
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = animal.getOwner();
        if (!animal.isTame() || owner == null) {
            return false;
        }
        victim = owner.getLastHurtMob();
        return owner.getLastHurtMobTimestamp() != timestamp && canAttack(victim);
    }

    @Override
    public void start() {
        super.start();
        mob.setTarget(victim);
        targetMob = mob.getTarget();
        LivingEntity owner = animal.getOwner();
        if (owner != null) {
            timestamp = owner.getLastHurtMobTimestamp();
        }
    }
}
