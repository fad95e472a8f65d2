// Stand-in for Minecraft's TargetGoal (fateprototype's plain host): keeps a mob's target while it stays valid.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    private static final int UNSEEN_MEMORY_TICKS = 60;
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    /** A target this mob may pick: alive, attackable, in range, not a creative player, and seen when it must be. */
    protected boolean canAttack(LivingEntity target) {
        if (target == null || target == mob || !target.isAlive() || !mob.canAttack(target)) {
            return false;
        }
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        double range = getFollowDistance();
        return mob.distanceToSqr(target) <= range * range && (!mustSee || mob.hasLineOfSight(target));
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget() != null ? mob.getTarget() : targetMob;
        // A player who becomes invulnerable or shares the mob's team stays targeted here;
        // Minecraft's TargetGoal drops both.
        if (target == null || !target.isAlive() || !mob.canAttack(target)) {
            return false;
        }
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) {
            return false;
        }
        if (mustSee) {
            unseenTicks = mob.hasLineOfSight(target) ? 0 : unseenTicks + 1;
            if (unseenTicks > UNSEEN_MEMORY_TICKS) {
                return false;
            }
        }
        mob.setTarget(target);
        return true;
    }

    @Override
    public void start() {
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }
}
