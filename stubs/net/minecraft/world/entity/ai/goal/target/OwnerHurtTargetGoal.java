// Stand-in for Minecraft's OwnerHurtTargetGoal (fateprototype's plain host): targets whatever the owner last hurt.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends OwnerTargetGoal {
    public OwnerHurtTargetGoal(TamableAnimal animal) {
        super(animal, LivingEntity::getLastHurtMob, LivingEntity::getLastHurtMobTimestamp);
    }
}
