/*
 * Drives a servant's active fighting every tick while it has a live, attackable target and is not
 * ordered to RETREAT, combat-locked or in spirit form. tick runs a fixed pipeline: apply the
 * owner-follow leash, periodically retarget, drop targets lost from sight or beyond engage range,
 * count down cooldowns, dodge incoming projectiles, let ServantAutoAbilityAI use an ability, steer
 * look and movement, then try a parry counter, a bow shot or a melee strike. The movement helpers
 * share pathCooldown, failedPathTicks and strafeDirection, so retreat, orbit and dodge paths are
 * throttled together and sidestep to the same side.
 */
package com.example.fateprototype.entity.ai;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.servant.ServantClass;
import com.example.fateprototype.servant.ServantCombatProfile;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.visual.ServantVisualEffect;
import com.example.fateprototype.servant.visual.ServantVisualEffects;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * 从者的主动战斗AI。
 * 她会选择合适战距，能射箭就射箭，遇到来袭弹射物时会闪避。
 */
public class ServantCombatGoal extends Goal {
    /**
     * Under FOLLOW, once the servant is more than 20 blocks from its owner (400 squared), it drops
     * any target more than OWNER_THREAT_DISTANCE (9 blocks, 81 squared) from the owner; targets
     * near the owner are still fought.
     */
    private static final double OWNER_RETURN_DISTANCE = 20.0D;
    private static final double OWNER_THREAT_DISTANCE = 9.0D;
    /**
     * Passed through adjustedTickDelay and set on top of the profile's attack interval; a shot
     * also needs attackCooldown at zero, so the longer of the two decides the real gap between
     * arrows.
     */
    private static final int ARCHER_BOW_COOLDOWN_TICKS = 44;

    private final ServantEntity servant;
    private final PathNavigation navigation;
    /**
     * These counters are in ticks: attackCooldown and bowAttackCooldown drop once per tick in
     * tick, pathCooldown drops in updateMovement and moveToCombatPoint, and retargetCooldown drops
     * in maybeRetarget.
     */
    private int attackCooldown;
    private int bowAttackCooldown;
    private int pathCooldown;
    private int retargetCooldown;
    private int noSightTicks;
    private int failedPathTicks;
    /**
     * Either 1 or -1, multiplied into every sideways offset (retreat, orbit, dodge);
     * maybeFlipStrafe flips it, and start does not reset it.
     */
    private int strafeDirection = 1;
    private int evasiveTicks;
    /**
     * Vec3.ZERO is the "none chosen" marker, tested by reference in performEvasiveMovement.
     */
    private Vec3 evasiveDestination = Vec3.ZERO;

    public ServantCombatGoal(ServantEntity servant) {
        this.servant = servant;
        this.navigation = servant.getNavigation();
        // Claiming MOVE and LOOK keeps the goal selector from running other goals that steer or
        // turn the servant at the same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.servant.getTarget();
        return target != null
                && target.isAlive()
                && this.servant.canAttack(target)
                && this.servant.getOrder() != ServantOrder.RETREAT
                && !this.servant.isCombatLocked()
                && !this.servant.isSpiritForm();
    }

    /**
     * Same test as canUse, rechecked while running, so a RETREAT order, combat lock or spirit form
     * ends the goal and stop runs.
     */
    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.servant.getTarget();
        return target != null
                && target.isAlive()
                && this.servant.canAttack(target)
                && this.servant.getOrder() != ServantOrder.RETREAT
                && !this.servant.isCombatLocked()
                && !this.servant.isSpiritForm();
    }

    @Override
    public void start() {
        // Zeroing the cooldowns lets the first tick repath, retarget and attack at once;
        // strafeDirection keeps its last value.
        this.attackCooldown = 0;
        this.bowAttackCooldown = 0;
        this.pathCooldown = 0;
        this.retargetCooldown = 0;
        this.noSightTicks = 0;
        this.failedPathTicks = 0;
        this.evasiveTicks = 0;
        this.evasiveDestination = Vec3.ZERO;
    }

    /**
     * Halting navigation keeps the servant from walking on to a stale combat point; the cooldowns
     * are left for start to reset.
     */
    @Override
    public void stop() {
        this.navigation.stop();
        this.noSightTicks = 0;
        this.failedPathTicks = 0;
        this.evasiveTicks = 0;
        this.evasiveDestination = Vec3.ZERO;
    }

    /**
     * Every counter here assumes one decrement per game tick, e.g. the 60-tick sight timeout.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.servant.getTarget();
        if (target == null) {
            return;
        }

        // The leash is checked before retargeting so a servant that must return to its owner skips
        // the candidate scan.
        if (!this.servant.canAttack(target) || shouldReturnToOwner(target)) {
            clearTargetForOwnerFollow();
            return;
        }

        ServantCombatProfile profile = ServantCombatProfile.forClass(this.servant.getServantClass());
        target = maybeRetarget(profile, target);
        if (target == null) {
            return;
        }
        // Checked again on whatever maybeRetarget returned, since it may have switched targets.
        if (!this.servant.canAttack(target) || shouldReturnToOwner(target)) {
            clearTargetForOwnerFollow();
            return;
        }

        double distanceSquared = this.servant.distanceToSqr(target);
        boolean canSee = this.servant.hasLineOfSight(target);

        // 视线超时后放弃目标。
        if (canSee) {
            this.noSightTicks = 0;
        } else {
            this.noSightTicks++;
            // Sixty consecutive ticks without sight, about three seconds at 20 ticks per second;
            // one tick of sight resets the count.
            if (this.noSightTicks > 60) {
                abandonUnreachableTarget();
                return;
            }
        }

        // Squared distances avoid a square root; an engage range of 24 gives a limit of 576.
        if (distanceSquared > profile.engageRange() * profile.engageRange()) {
            abandonUnreachableTarget();
            return;
        }

        // Cooldowns only run down on ticks that get past the target checks above; early returns
        // freeze them.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.bowAttackCooldown > 0) {
            this.bowAttackCooldown--;
        }

        // A dodge in progress or just started blocks abilities, movement and attacks for this
        // tick.
        if (reactToIncomingDanger(target, canSee)) {
            return;
        }
        // Abilities get a turn only when no dodge is happening.
        if (ServantAutoAbilityAI.tick(this.servant, profile, target, distanceSquared, canSee)) {
            // 成功释放技能后给一个很短的攻击冷却。
            this.attackCooldown = adjustedTickDelay(8);
            return;
        }

        updateCombatLook(profile, target, distanceSquared, canSee);
        updateMovement(profile, target, distanceSquared, canSee);

        // The parry counter ignores attackCooldown and reaches 0.7 blocks past attackRange, e.g.
        // 3.7 blocks (13.69 squared) for a range of 3.
        if (canSee && this.servant.hasParryCounter()
                && distanceSquared <= (profile.attackRange() + 0.7D) * (profile.attackRange() + 0.7D)) {
            lookAtTarget(target);
            this.servant.swing(InteractionHand.MAIN_HAND, true);
            if (this.servant.doHurtTarget(target)) {
                ServantVisualEffects.emitBetween(this.servant, target, ServantVisualEffect.SLASH_TRAIL, 1.0F);
                // Clearing invulnerableTime lets the extra hit land right after doHurtTarget;
                // otherwise the damage immunity from the first hit would absorb it.
                target.invulnerableTime = 0;
                target.hurt(this.servant.damageSources().mobAttack(this.servant),
                        this.servant.getServantClass() == ServantClass.SABER ? 1.0F : 1.8F);
                if (target instanceof ServantEntity enemyServant) {
                    enemyServant.damagePosture(this.servant.getServantClass() == ServantClass.SABER ? 6.0F : 10.0F, this.servant);
                }
            }
            // The counter is spent whether or not the strike connected.
            this.servant.consumeParryCounter();
            this.attackCooldown = adjustedTickDelay(7);
            return;
        }

        // A bow shot needs sight, more than 4 blocks (16 squared) and both cooldowns at zero;
        // equipArcherWeapon(true) is tested last, so it only runs once everything else passes.
        if (this.servant.getServantClass() == ServantClass.ARCHER
                && canSee
                && distanceSquared > 16.0D
                && this.attackCooldown <= 0
                && this.bowAttackCooldown <= 0
                && this.servant.equipArcherWeapon(true)) {
            lookAtTarget(target);
            shootArrow(target);
            ServantVisualEffects.emitBetween(this.servant, target, ServantVisualEffect.ARCHER_SHOT, 0.8F);
            this.attackCooldown = adjustedTickDelay(this.servant.adjustAttackInterval(profile.attackInterval()));
            this.bowAttackCooldown = adjustedTickDelay(ARCHER_BOW_COOLDOWN_TICKS);
            return;
        }

        // Within 3.4 blocks (11.56 squared) the archer switches off the bow; between 3.4 and 4
        // blocks neither switch happens.
        if (this.servant.getServantClass() == ServantClass.ARCHER && distanceSquared <= 3.4D * 3.4D) {
            this.servant.equipArcherWeapon(false);
        }

        // Melee reach is attackRange exactly, without the 0.7 margin the parry counter gets.
        if (canSee && distanceSquared <= profile.attackRange() * profile.attackRange() && this.attackCooldown <= 0) {
            lookAtTarget(target);
            this.servant.swing(InteractionHand.MAIN_HAND, true);
            boolean hit = this.servant.doHurtTarget(target);
            if (hit) {
                ServantVisualEffects.emitBetween(this.servant, target, ServantVisualEffect.SLASH_TRAIL, 0.85F);
            }

            // Magic-pulse profiles add 2.0 indirect magic damage on a hit, with immunity cleared
            // first as in the parry branch.
            if (hit && profile.usesMagicPulse()) {
                target.invulnerableTime = 0;
                target.hurt(this.servant.damageSources().indirectMagic(this.servant, this.servant), 2.0F);
            }
            if (hit && target instanceof ServantEntity enemyServant) {
                // Posture damage to an enemy servant is 10 while raging as Berserker, 3.5 for
                // Saber and 5 otherwise.
                enemyServant.damagePosture(
                        this.servant.isBerserkerRaging() ? 10.0F
                                : this.servant.getServantClass() == ServantClass.SABER ? 3.5F
                                : 5.0F,
                        this.servant
                );
            }

            // The cooldown is set even when the swing misses.
            this.attackCooldown = adjustedTickDelay(this.servant.adjustAttackInterval(profile.attackInterval()));
        }
    }

    /**
     * Scans once every 10 adjusted ticks; after start the counter goes from 0 to -1, so the first
     * tick scans. It switches to the nearest visible candidate only if the current target is out
     * of sight or the candidate is closer by more than 6 in squared distance: current at 5 blocks
     * (25) and candidate at 4 (16) gives 22 < 25, so it switches, while a candidate at 4.5 (20.25)
     * gives 26.25, so it keeps the current one.
     */
    private LivingEntity maybeRetarget(ServantCombatProfile profile, LivingEntity currentTarget) {
        this.retargetCooldown--;
        if (this.retargetCooldown > 0) {
            return currentTarget;
        }
        this.retargetCooldown = adjustedTickDelay(10);

        // The search box is the bounding box grown by engageRange, a cube rather than a sphere;
        // the current target can be the nearest candidate, in which case it is kept.
        LivingEntity betterTarget = this.servant.level()
                .getEntitiesOfClass(LivingEntity.class,
                        this.servant.getBoundingBox().inflate(profile.engageRange()),
                        candidate -> isBetterRetargetCandidate(candidate))
                .stream()
                .min(Comparator.comparingDouble(this.servant::distanceToSqr))
                .orElse(null);
        if (betterTarget == null) {
            return currentTarget;
        }

        double currentDistance = this.servant.distanceToSqr(currentTarget);
        double betterDistance = this.servant.distanceToSqr(betterTarget);
        boolean currentVisible = this.servant.hasLineOfSight(currentTarget);
        if (currentVisible && betterDistance + 6.0D >= currentDistance) {
            return currentTarget;
        }

        this.servant.setTarget(betterTarget);
        this.noSightTicks = 0;
        this.failedPathTicks = 0;
        return betterTarget;
    }

    /**
     * A candidate must be alive, neither the servant nor its owner, attackable, inside the owner
     * leash and in line of sight.
     */
    private boolean isBetterRetargetCandidate(LivingEntity candidate) {
        LivingEntity owner = this.servant.getOwner();
        return candidate.isAlive()
                && candidate != this.servant
                && candidate != owner
                && this.servant.canAttack(candidate)
                && !shouldReturnToOwner(candidate)
                && this.servant.hasLineOfSight(candidate);
    }

    /**
     * Aims 0.15 below the target's eyes and lifts the vertical component by 8% of the horizontal
     * distance to offset arrow drop, e.g. 0.8 extra over 10 blocks; speed 2.25, spread 2.0. Pickup
     * is disallowed, so the arrows cannot be collected.
     */
    private void shootArrow(LivingEntity target) {
        Vec3 start = this.servant.getEyePosition();
        Vec3 targetPoint = target.getEyePosition().add(0.0D, -0.15D, 0.0D);
        Vec3 direction = targetPoint.subtract(start);
        Arrow arrow = new Arrow(this.servant.level(), this.servant, new ItemStack(Items.ARROW),
                this.servant.getItemBySlot(EquipmentSlot.MAINHAND));
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        arrow.setBaseDamage(4.5D);
        arrow.setCritArrow(true);
        arrow.shoot(direction.x, direction.y + Math.sqrt(direction.horizontalDistanceSqr()) * 0.08D, direction.z, 2.25F, 2.0F);
        this.servant.level().addFreshEntity(arrow);
        this.servant.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * The first matching branch wins: a Caster with sight and closer than 9 blocks retreats 4.1
     * back and 1.4 sideways at 1.08 times speed; profiles that back off retreat while inside their
     * preferred range; circling profiles orbit when close; otherwise it paths straight to the
     * target every 8 adjusted ticks.
     */
    private void updateMovement(ServantCombatProfile profile, LivingEntity target, double distanceSquared, boolean canSee) {
        double preferred = profile.preferredRange();
        double preferredSquared = preferred * preferred;
        double attackSquared = profile.attackRange() * profile.attackRange();

        if (this.servant.getServantClass() == ServantClass.CASTER && canSee && distanceSquared < 9.0D * 9.0D) {
            moveToCombatPoint(retreatPoint(target, 4.1D, 1.4D), profile.moveSpeed() * this.servant.getCombatMoveSpeedMultiplier() * 1.08D, 5);
            maybeFlipStrafe();
            return;
        }

        if (profile.backsOff() && canSee && distanceSquared < preferredSquared) {
            moveToCombatPoint(retreatPoint(target, 3.0D, profile.circlesTarget() ? 1.2D : 0.0D),
                    profile.moveSpeed() * this.servant.getCombatMoveSpeedMultiplier(), 6);
            maybeFlipStrafe();
            return;
        }

        // 2.25 on squared distances is 1.5 on distance: with attackRange 3 the orbit starts inside
        // 4.5 blocks.
        if (profile.circlesTarget() && canSee && distanceSquared <= attackSquared * 2.25D) {
            moveToCombatPoint(orbitPoint(target, profile.attackRange() + 0.8D),
                    profile.moveSpeed() * this.servant.getCombatMoveSpeedMultiplier() * 0.92D, 7);
            maybeFlipStrafe();
            return;
        }

        // Failures count once per repath attempt, and the target is dropped only after more than 8
        // failures while it is out of sight.
        this.pathCooldown--;
        if (this.pathCooldown <= 0) {
            this.pathCooldown = adjustedTickDelay(8);
            boolean moving = this.navigation.moveTo(target, profile.moveSpeed() * this.servant.getCombatMoveSpeedMultiplier());
            if (moving) {
                this.failedPathTicks = 0;
            } else {
                this.failedPathTicks++;
                if (this.failedPathTicks > 8 && !canSee) {
                    abandonUnreachableTarget();
                }
            }
        }
    }

    /**
     * While evasiveTicks is positive it keeps dodging toward the same point; otherwise it takes
     * the nearest dangerous projectile in a box grown by 5.6 blocks and dodges for 6 adjusted
     * ticks as Berserker or 12 otherwise. Zeroing pathCooldown makes moveToCombatPoint repath at
     * once.
     */
    private boolean reactToIncomingDanger(LivingEntity target, boolean canSee) {
        if (this.evasiveTicks > 0) {
            this.evasiveTicks--;
            performEvasiveMovement(target, canSee);
            return true;
        }

        Projectile projectile = this.servant.level()
                .getEntitiesOfClass(Projectile.class,
                        this.servant.getBoundingBox().inflate(5.6D),
                        this::isDangerousProjectile)
                .stream()
                .min(Comparator.comparingDouble(this.servant::distanceToSqr))
                .orElse(null);
        if (projectile == null) {
            return false;
        }

        this.evasiveTicks = adjustedTickDelay(this.servant.getServantClass() == ServantClass.BERSERKER ? 6 : 12);
        this.evasiveDestination = chooseEvasiveDestination(target);
        this.pathCooldown = 0;
        this.servant.startDangerReaction(this.evasiveTicks);
        this.servant.recordAiDebug("evasive_projectile", this.servant.getLastAbilityDesire(), this.servant.getLastNoblePhantasmDesire());
        performEvasiveMovement(target, canSee);
        return true;
    }

    /**
     * A projectile is a threat only if it is alive, not fired by the servant or its owner, fired
     * by no living owner or by one the servant may attack, and moving at least 0.2 blocks per tick
     * (0.04 squared).
     */
    private boolean isDangerousProjectile(Projectile projectile) {
        if (!projectile.isAlive()) {
            return false;
        }
        Entity owner = projectile.getOwner();
        if (owner == this.servant || owner == this.servant.getOwner()) {
            return false;
        }
        if (owner instanceof LivingEntity livingOwner && !this.servant.canAttack(livingOwner)) {
            return false;
        }

        Vec3 velocity = projectile.getDeltaMovement();
        if (velocity.lengthSqr() < 0.04D) {
            return false;
        }
        // Aim point is 52% up the servant's bounding box; anything farther than 6 blocks (36
        // squared) or effectively on top of it is ignored.
        Vec3 servantCenter = this.servant.position().add(0.0D, this.servant.getBbHeight() * 0.52D, 0.0D);
        Vec3 toServant = servantCenter.subtract(projectile.position());
        if (toServant.lengthSqr() < 0.0001D || toServant.lengthSqr() > 36.0D) {
            return false;
        }
        // The cosine above 0.62 means the flight path points within about 52 degrees of the
        // servant.
        return velocity.normalize().dot(toServant.normalize()) > 0.62D;
    }

    /**
     * The destination is chosen once per dodge and reused, with a 3-tick repath cooldown at 1.34
     * times the combat speed multiplier.
     */
    private void performEvasiveMovement(LivingEntity target, boolean canSee) {
        if (this.evasiveDestination == Vec3.ZERO) {
            this.evasiveDestination = chooseEvasiveDestination(target);
        }
        moveToCombatPoint(this.evasiveDestination, 1.34D * this.servant.getCombatMoveSpeedMultiplier(), 3);
        faceMovementDirection(this.evasiveDestination.subtract(this.servant.position()));
    }

    /**
     * Mixes an away-from-target vector with a sideways one per class: Lancer and Assassin mostly
     * sidestep, Rider and Berserker lean toward the target, Archer and Caster mostly back off. The
     * result is scaled to 3.6 blocks; an archer with away (1,0,0) and strafe +1 gets
     * (1.05,0,0.55), which becomes about (3.19,0,1.67) from its position.
     */
    private Vec3 chooseEvasiveDestination(LivingEntity target) {
        Vec3 away = target == null ? horizontalLook() : this.servant.position().subtract(target.position());
        away = horizontal(away);
        if (away.lengthSqr() < 0.0001D) {
            away = horizontalLook();
        }
        Vec3 side = perpendicular(away).scale(this.strafeDirection);
        Vec3 direction = switch (this.servant.getServantClass()) {
            case LANCER, ASSASSIN -> away.scale(0.25D).add(side.scale(1.0D));
            case RIDER -> away.scale(-0.35D).add(side.scale(0.75D));
            case BERSERKER -> away.scale(-0.7D).add(side.scale(0.25D));
            case ARCHER, CASTER -> away.scale(1.05D).add(side.scale(0.55D));
            default -> away.scale(0.55D).add(side.scale(0.65D));
        };
        direction = horizontal(direction);
        if (direction.lengthSqr() < 0.0001D) {
            direction = away;
        }
        return this.servant.position().add(direction.normalize().scale(3.6D));
    }

    /**
     * Faces the target when within attackRange plus 0.75, when an archer's bow is at most 8 ticks
     * from ready beyond 4 blocks, or when a parry counter is pending; otherwise it faces its own
     * velocity, and without sight it leaves rotation alone.
     */
    private void updateCombatLook(ServantCombatProfile profile, LivingEntity target, double distanceSquared, boolean canSee) {
        if (!canSee) {
            return;
        }
        boolean inAttackRange = distanceSquared <= (profile.attackRange() + 0.75D) * (profile.attackRange() + 0.75D);
        boolean archerReady = this.servant.getServantClass() == ServantClass.ARCHER
                && this.bowAttackCooldown <= 8
                && distanceSquared > 16.0D;
        if (inAttackRange || archerReady || this.servant.hasParryCounter()) {
            lookAtTarget(target);
        } else {
            faceMovementDirection(this.servant.getDeltaMovement());
        }
    }

    private void lookAtTarget(LivingEntity target) {
        this.servant.getLookControl().setLookAt(target, 30.0F, 30.0F);
    }

    /**
     * Skips repathing only while the cooldown runs and a path is still in progress, so a finished
     * path is replaced at once. More than 8 failed attempts stop navigation but keep the target.
     */
    private void moveToCombatPoint(Vec3 destination, double speed, int cooldownTicks) {
        this.pathCooldown--;
        if (this.pathCooldown > 0 && this.navigation.isInProgress()) {
            return;
        }
        this.pathCooldown = adjustedTickDelay(cooldownTicks);
        boolean moving = this.navigation.moveTo(destination.x, destination.y, destination.z, speed);
        if (moving) {
            this.failedPathTicks = 0;
            faceMovementDirection(destination.subtract(this.servant.position()));
        } else {
            this.failedPathTicks++;
            if (this.failedPathTicks > 8) {
                this.navigation.stop();
            }
        }
    }

    /**
     * For a servant at the origin and a target at (5,0,0), away becomes (-1,0,0) after
     * normalizing, so the back offset with backDistance 4.1 is (-4.1,0,0).
     */
    private Vec3 retreatPoint(LivingEntity target, double backDistance, double sideDistance) {
        Vec3 away = horizontal(this.servant.position().subtract(target.position()));
        if (away.lengthSqr() < 0.0001D) {
            away = horizontalLook();
        }
        Vec3 side = perpendicular(away).scale(sideDistance * this.strafeDirection);
        return this.servant.position().add(away.normalize().scale(backDistance)).add(side);
    }

    /**
     * The point stays on a circle of the given radius but is rotated toward the tangent: with
     * radius 3.8 the step ahead is atan(2/3.8), about 28 degrees, so larger radii take smaller
     * angular steps.
     */
    private Vec3 orbitPoint(LivingEntity target, double radius) {
        Vec3 fromTarget = horizontal(this.servant.position().subtract(target.position()));
        if (fromTarget.lengthSqr() < 0.0001D) {
            fromTarget = horizontalLook();
        }
        fromTarget = fromTarget.normalize();

        Vec3 tangent = perpendicular(fromTarget).scale(this.strafeDirection);
        Vec3 desired = fromTarget.scale(radius).add(tangent.scale(2.0D)).normalize().scale(radius);
        return target.position().add(desired);
    }

    /**
     * Converts a horizontal direction to a yaw, atan2(z, x) minus 90 degrees, so +z gives yaw 0;
     * body, head and entity rotation are all set directly.
     */
    private void faceMovementDirection(Vec3 direction) {
        Vec3 horizontal = horizontal(direction);
        if (horizontal.lengthSqr() < 0.0001D) {
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(horizontal.normalize().z, horizontal.normalize().x)) - 90.0D);
        this.servant.setYRot(yaw);
        this.servant.setYHeadRot(yaw);
        this.servant.setYBodyRot(yaw);
    }

    /**
     * Falls back to +z when the servant looks straight up or down.
     */
    private Vec3 horizontalLook() {
        Vec3 look = this.servant.getLookAngle();
        Vec3 horizontal = horizontal(look);
        return horizontal.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
    }

    private static Vec3 horizontal(Vec3 vector) {
        return new Vec3(vector.x, 0.0D, vector.z);
    }

    /**
     * Rotates 90 degrees in the horizontal plane and keeps the length, e.g. (1,0,0) becomes
     * (0,0,1).
     */
    private static Vec3 perpendicular(Vec3 vector) {
        return new Vec3(-vector.z, 0.0D, vector.x);
    }

    /**
     * Applies only with an owner and a FOLLOW order; a null target counts as one to drop.
     */
    private boolean shouldReturnToOwner(LivingEntity target) {
        LivingEntity owner = this.servant.getOwner();
        if (owner == null || this.servant.getOrder() != ServantOrder.FOLLOW) {
            return false;
        }

        if (this.servant.distanceToSqr(owner) <= OWNER_RETURN_DISTANCE * OWNER_RETURN_DISTANCE) {
            return false;
        }
        return target == null || target.distanceToSqr(owner) > OWNER_THREAT_DISTANCE * OWNER_THREAT_DISTANCE;
    }

    private void clearTargetForOwnerFollow() {
        this.servant.setTarget(null);
        this.navigation.stop();
        this.noSightTicks = 0;
        this.failedPathTicks = 0;
        this.servant.recordAiDebug("return_to_master", this.servant.getLastAbilityDesire(), this.servant.getLastNoblePhantasmDesire());
    }

    /**
     * A 1-in-40 chance per call, made only from the three positional movement branches of
     * updateMovement.
     */
    private void maybeFlipStrafe() {
        if (this.servant.getRandom().nextInt(40) == 0) {
            this.strafeDirection *= -1;
        }
    }

    /**
     * Navigation is not stopped here; with the target null, canContinueToUse fails and stop halts
     * it.
     */
    private void abandonUnreachableTarget() {
        this.servant.setTarget(null);
        if (this.servant.getOrder() == ServantOrder.ATTACK_UNTIL_DEATH) {
            this.servant.setOrder(ServantOrder.FOLLOW);
        }
    }
}
