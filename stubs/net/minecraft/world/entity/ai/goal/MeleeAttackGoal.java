// Stand-in for Minecraft's MeleeAttackGoal (fateprototype's plain host): walks to the target and hits it in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    private static final int ATTACK_INTERVAL = 20;
    private final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPath;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.canAttack(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.canAttack(target)
                && (followingTargetEvenIfNotSeen || mob.hasLineOfSight(target) || !mob.getNavigation().isDone());
    }

    @Override
    public void start() {
        // Minecraft also sets the mob aggressive here and clears that in stop; this stub does
        // neither.
        ticksUntilNextPath = 0;
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // Repaths every 4 to 10 ticks even with the target unseen; Minecraft repaths only with
        // sight or followingTargetEvenIfNotSeen.
        if (--ticksUntilNextPath <= 0) {
            ticksUntilNextPath = 4 + mob.getRandom().nextInt(7);
            mob.getNavigation().moveTo(target, speedModifier);
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        double reach = mob.getBbWidth() * 2.0D;
        if (ticksUntilNextAttack <= 0 && mob.distanceToSqr(target) <= reach * reach + target.getBbWidth()) {
            ticksUntilNextAttack = adjustedTickDelay(ATTACK_INTERVAL);
            mob.swing(InteractionHand.MAIN_HAND);
            mob.doHurtTarget(target);
        }
    }
}
