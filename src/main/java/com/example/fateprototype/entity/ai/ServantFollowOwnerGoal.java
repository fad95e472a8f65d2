/*
 * Moves a servant back to its owner while its order is FOLLOW, HOLD_FIRE, PROTECT_MASTER or
 * RETREAT, as a move-and-look goal. canUse and canContinueToUse decide whether to keep or clear
 * the servant's attack target, so the goal yields to combat only while that target is worth
 * keeping. tick re-requests a path every few ticks at a speed that grows with distance, and counts
 * ticks spent without a path. When the owner is very far away, or moderately far while pathing
 * keeps failing, it teleports the servant to a checked spot near the owner, then waits on a
 * cooldown.
 */
package com.example.fateprototype.entity.ai;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.servant.ServantOrder;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServantFollowOwnerGoal extends Goal {

    private final ServantEntity servant;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private final PathNavigation navigation;
    private LivingEntity owner;
    /**
     * Counts down to the next path request; start() zeroes it so the first tick paths at once.
     */
    private int timeToRecalcPath;
    /**
     * Rough count of ticks without a usable path: plus 8 per failed moveTo, plus 1 per idle tick
     * beyond the fast catch-up range, reset on success or teleport.
     */
    private int failedPathTicks;
    private int catchupTeleportCooldown;
    /**
     * All distances below are in blocks and are compared against squared distances, so no square
     * roots are taken.
     */
    private static final double OWNER_RETURN_DISTANCE = 20.0D;
    private static final double OWNER_THREAT_DISTANCE = 9.0D;
    private static final double OWNER_FAST_CATCHUP_DISTANCE = 28.0D;
    private static final double OWNER_EMERGENCY_CATCHUP_DISTANCE = 44.0D;
    private static final double OWNER_HARD_CATCHUP_DISTANCE = 64.0D;
    private static final int CATCHUP_TELEPORT_COOLDOWN_TICKS = 30;

    public ServantFollowOwnerGoal(ServantEntity servant, double speedModifier, float startDistance, float stopDistance) {
        this.servant = servant;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        this.navigation = servant.getNavigation();
        // Claiming MOVE and LOOK keeps the goal selector from running this goal alongside other
        // goals that hold either flag.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity possibleOwner = servant.getOwner();
        if (possibleOwner == null || possibleOwner.isSpectator()) {
            return false;
        }

        // Under RETREAT the target check and the start-distance check are skipped, so the goal
        // starts even when the servant is already beside its owner.
        boolean retreating = servant.getOrder() == ServantOrder.RETREAT;
        if (!retreating && !isFollowLikeOrder()) {
            return false;
        }
        // A true result means the target was kept and the servant should keep fighting; if the
        // target was cleared instead, following goes ahead.
        if (!retreating
                && servant.getTarget() != null
                && clearBlockingTargetForFollow(possibleOwner)) {
            return false;
        }
        // Example: with startDistance 10 the goal starts only once the squared distance reaches
        // 100.
        if (!retreating && servant.distanceToSqr(possibleOwner) < this.startDistance * this.startDistance) {
            return false;
        }

        this.owner = possibleOwner;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.owner == null || !this.owner.isAlive()) {
            return false;
        }

        boolean retreating = servant.getOrder() == ServantOrder.RETREAT;
        if (!retreating && !isFollowLikeOrder()) {
            return false;
        }
        if (!retreating
                && servant.getTarget() != null
                && clearBlockingTargetForFollow(this.owner)) {
            return false;
        }

        // Under RETREAT this never ends on distance; only owner death, an order change or a kept
        // target stops it.
        return retreating || servant.distanceToSqr(this.owner) > this.stopDistance * this.stopDistance;
    }

    @Override
    public void start() {
        this.timeToRecalcPath = 0;
        this.failedPathTicks = 0;
        this.catchupTeleportCooldown = 0;
    }

    @Override
    public void stop() {
        this.owner = null;
        // During a retreat the current path is left running rather than cancelled.
        if (servant.getOrder() != ServantOrder.RETREAT) {
            this.navigation.stop();
        }
    }

    @Override
    public void tick() {
        if (this.owner == null) {
            return;
        }

        double ownerDistanceSqr = servant.distanceToSqr(this.owner);
        // The servant faces the owner only once it is within the start distance.
        if (ownerDistanceSqr <= this.startDistance * this.startDistance) {
            servant.getLookControl().setLookAt(this.owner, 10.0F, servant.getMaxHeadXRot());
        }

        if (this.catchupTeleportCooldown > 0) {
            this.catchupTeleportCooldown--;
        }

        if (--this.timeToRecalcPath <= 0) {
            this.timeToRecalcPath = this.adjustedTickDelay(8);
            double speed = followSpeed(ownerDistanceSqr);
            boolean moving = this.navigation.moveTo(this.owner, speed);
            if (moving) {
                this.failedPathTicks = 0;
            } else {
                // Adding 8 matches the recalculation interval, so two failed requests in a row
                // reach the threshold of 16 checked below.
                this.failedPathTicks += 8;
            }
        } else if (ownerDistanceSqr > OWNER_FAST_CATCHUP_DISTANCE * OWNER_FAST_CATCHUP_DISTANCE && !this.navigation.isInProgress()) {
            this.failedPathTicks++;
        }

        // Example: at 50 blocks, hardCatchup is false but two failed path requests make
        // failedEmergencyCatchup true; at 70 blocks a teleport is tried regardless of pathing.
        boolean hardCatchup = ownerDistanceSqr > OWNER_HARD_CATCHUP_DISTANCE * OWNER_HARD_CATCHUP_DISTANCE;
        boolean failedEmergencyCatchup = ownerDistanceSqr > OWNER_EMERGENCY_CATCHUP_DISTANCE
                * OWNER_EMERGENCY_CATCHUP_DISTANCE
                && this.failedPathTicks >= 16;
        if (this.catchupTeleportCooldown <= 0
                && (hardCatchup || failedEmergencyCatchup)
                && tryCatchupTeleport(this.owner)) {
            this.failedPathTicks = 0;
            // The cooldown is set only after a successful teleport, so a failed attempt is retried
            // on the next tick.
            this.catchupTeleportCooldown = CATCHUP_TELEPORT_COOLDOWN_TICKS;
        }
    }

    /**
     * Example with speedModifier 1.0: 30 blocks away gives 1.42, 50 blocks gives 1.70, and RETREAT
     * gives 1.25 at any distance.
     */
    private double followSpeed(double ownerDistanceSqr) {
        if (servant.getOrder() == ServantOrder.RETREAT) {
            return this.speedModifier * 1.25D;
        }
        if (ownerDistanceSqr > OWNER_EMERGENCY_CATCHUP_DISTANCE * OWNER_EMERGENCY_CATCHUP_DISTANCE) {
            return this.speedModifier * 1.70D;
        }
        if (ownerDistanceSqr > OWNER_FAST_CATCHUP_DISTANCE * OWNER_FAST_CATCHUP_DISTANCE) {
            return this.speedModifier * 1.42D;
        }
        return this.speedModifier;
    }

    private boolean isFollowLikeOrder() {
        ServantOrder order = servant.getOrder();
        return order == ServantOrder.FOLLOW
                || order == ServantOrder.HOLD_FIRE
                || order == ServantOrder.PROTECT_MASTER;
    }

    /**
     * Returns true to keep a live, attackable target while the master is within 20 blocks, or
     * while the target is within 9 blocks of the master. Otherwise it clears the target and stops
     * navigation. Example: with the master 25 away, a target 5 blocks from the master is kept, one
     * 15 blocks away is dropped.
     */
    private boolean clearBlockingTargetForFollow(LivingEntity owner) {
        LivingEntity target = servant.getTarget();
        if (target == null) {
            return false;
        }

        boolean invalidTarget = !target.isAlive() || !servant.canAttack(target);
        boolean masterFarAway = servant.distanceToSqr(owner) > OWNER_RETURN_DISTANCE * OWNER_RETURN_DISTANCE;
        boolean targetNotThreateningMaster = target.distanceToSqr(owner) > OWNER_THREAT_DISTANCE * OWNER_THREAT_DISTANCE;
        if (!invalidTarget && (!masterFarAway || !targetNotThreateningMaster)) {
            return true;
        }

        servant.setTarget(null);
        this.navigation.stop();
        servant.recordAiDebug("follow_clear_target", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
        return false;
    }

    /**
     * Tries up to 20 random x/z offsets in the range -3 to 3, skipping the inner 3x3 ring so the
     * servant lands at least 2 blocks off on one axis, and for each one tries heights from one
     * below to one above the owner.
     */
    private boolean tryCatchupTeleport(LivingEntity owner) {
        Level level = servant.level();
        BlockPos ownerPos = owner.blockPosition();

        for (int attempt = 0; attempt < 20; attempt++) {
            int dx = servant.getRandom().nextInt(7) - 3;
            int dz = servant.getRandom().nextInt(7) - 3;
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
                continue;
            }

            for (int dy = -1; dy <= 1; dy++) {
                BlockPos targetPos = ownerPos.offset(dx, dy, dz);
                if (!isSafeCatchupPosition(level, targetPos)) {
                    continue;
                }

                // Adding 0.5 centres the servant on the block; Y stays at the block's floor.
                servant.teleportTo(targetPos.getX() + 0.5D, targetPos.getY(), targetPos.getZ() + 0.5D);
                this.navigation.stop();
                servant.getLookControl().setLookAt(owner, 10.0F, servant.getMaxHeadXRot());
                servant.recordAiDebug("owner_catchup", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
                return true;
            }
        }

        return false;
    }

    /**
     * A spot passes only if its chunk is loaded, the block below has a sturdy top face, the feet
     * and head blocks hold no fluid, and the servant's box fits there without collisions.
     */
    private boolean isSafeCatchupPosition(Level level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) {
            return false;
        }

        BlockPos below = pos.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return false;
        }
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }

        Vec3 destination = Vec3.atBottomCenterOf(pos);
        // Shifts the current box by the offset from the servant's position to the destination's
        // bottom centre.
        AABB movedBox = servant.getBoundingBox().move(destination.subtract(servant.position()));
        return level.noCollision(servant, movedBox);
    }
}
