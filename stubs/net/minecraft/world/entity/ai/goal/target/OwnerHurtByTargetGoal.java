// Stand-in for Minecraft's OwnerHurtByTargetGoal (fateprototype's plain host): targets whoever last hurt the owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends OwnerTargetGoal {
    public OwnerHurtByTargetGoal(TamableAnimal animal) {
        super(animal, LivingEntity::getLastHurtByMob, LivingEntity::getLastHurtByMobTimestamp);
    }
}
