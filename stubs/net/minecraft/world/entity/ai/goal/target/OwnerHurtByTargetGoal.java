// Stand-in for Minecraft's OwnerHurtByTargetGoal (fateprototype's plain host): targets whoever last hurt the owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal animal;
    private LivingEntity attacker;
    private int timestamp;

    public OwnerHurtByTargetGoal(TamableAnimal animal) {
        super(animal, false);
        this.animal = animal;
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = animal.getOwner();
        if (!animal.isTame() || owner == null) {
            return false;
        }
        attacker = owner.getLastHurtByMob();
        return owner.getLastHurtByMobTimestamp() != timestamp && canAttack(attacker);
    }

    @Override
    public void start() {
        super.start();
        mob.setTarget(attacker);
        targetMob = mob.getTarget();
        LivingEntity owner = animal.getOwner();
        if (owner != null) {
            timestamp = owner.getLastHurtByMobTimestamp();
        }
    }
}
