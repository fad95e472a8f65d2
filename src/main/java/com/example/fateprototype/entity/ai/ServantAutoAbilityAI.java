/*
 * Picks and fires servant abilities automatically for the servant's owner. tick runs only
 * server-side with the feature enabled, a ServerPlayer owner and a living, attackable target, and
 * then only on one tick in eight. On those ticks it builds a Context, asks the servant's class for
 * a Decision (ability, debug intent, desire from 0 to 1, threshold), and works out a separate
 * noble phantasm desire. The noble phantasm is tried first. The class ability then needs no
 * cooldown, desire at or above threshold and a random hesitation roll. Debug state is recorded on
 * each think and overwritten when something fires.
 */
package com.example.fateprototype.entity.ai;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantCombatProfile;
import com.example.fateprototype.servant.ability.ServantAbilities;
import com.example.fateprototype.servant.ability.ServantFamiliarMinions;
import com.example.fateprototype.servant.ability.ServantNoblePhantasms;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ServantAutoAbilityAI {
    private static final int THINK_INTERVAL_TICKS = 8;

    private ServantAutoAbilityAI() {
    }

    /**
     * Returns true only when a noble phantasm or an ability was actually used. The distance
     * arrives squared and is square-rooted for the Context.
     */
    public static boolean tick(ServantEntity servant, ServantCombatProfile profile, LivingEntity target, double distanceSqr, boolean canSee) {
        if (servant.level().isClientSide || !servant.isAutoAbilityAiEnabled()) {
            return false;
        }
        if (!(servant.getOwner() instanceof ServerPlayer master) || target == null || !target.isAlive() || !servant.canAttack(target)) {
            servant.recordAiDebug("idle", 0.0F, 0.0F);
            return false;
        }
        // Servants think on staggered ticks so they don't all decide on the same tick.
        if (((servant.tickCount + servant.getId()) % THINK_INTERVAL_TICKS) != 0) {
            // For example, a servant with id 5 thinks at tickCount 3, 11, 19 and so on.
            return false;
        }

        Context context = new Context(servant, master, target, Math.sqrt(distanceSqr), canSee, profile);
        Decision ability = chooseAbility(context);
        float noblePhantasmDesire = noblePhantasmDesire(context);

        // Recorded before any attempt, so the debug line shows the choice even when nothing fires.
        servant.recordAiDebug(ability.intent(), ability.desire(), noblePhantasmDesire);

        // Tried on every think tick whatever the class decision scored; the desire is passed
        // through for ServantNoblePhantasms to judge.
        if (ServantNoblePhantasms.tryAutoUse(master, servant, noblePhantasmDesire)) {
            servant.recordAiDebug("np:" + servant.getServantClass().name().toLowerCase(Locale.ROOT), ability.desire(), noblePhantasmDesire);
            return true;
        }

        // A null ability name means no ability.
        if (ability.abilityName() == null || servant.getAbilityCooldownTicks() > 0 || ability.desire() < ability.threshold()) {
            return false;
        }
        if (!passesHesitation(servant, ability.desire(), ability.threshold(), context.desperate())) {
            return false;
        }
        if (ServantAbilities.tryAutoUse(master, servant, ability.abilityName())) {
            servant.recordAiDebug("ability:" + ability.abilityName(), ability.desire(), noblePhantasmDesire);
            return true;
        }
        return false;
    }

    private static Decision chooseAbility(Context context) {
        // A switch expression over the enum must cover every constant, so a new servant class will
        // not compile until it gets a case here.
        return switch (context.servant().getServantClass()) {
            case SABER -> saberDecision(context);
            case ARCHER -> archerDecision(context);
            case LANCER -> lancerDecision(context);
            case RIDER -> riderDecision(context);
            case CASTER -> casterDecision(context);
            case ASSASSIN -> assassinDecision(context);
            case BERSERKER -> berserkerDecision(context);
        };
    }

    /**
     * Example: target seen at 5 blocks, posture 0.5, health 0.8, nothing else true gives 0.10 +
     * 0.42 = 0.52, below 0.56; an advancing enemy adds 0.08, giving 0.60, which passes.
     */
    private static Decision saberDecision(Context context) {
        float desire = 0.10F;
        if (context.canSee() && between(context.distance(), 3.2D, 8.5D)) {
            desire += 0.42F;
        }
        if (context.enemyGuardBroken() || context.enemyPostureRatio() <= 0.34F) {
            desire += 0.26F;
        }
        if (context.targetHealthRatio() <= 0.32F) {
            desire += 0.22F;
        }
        if (context.desperate()) {
            desire += 0.10F;
        }
        if (context.enemyAdvancing()) {
            desire += 0.08F;
        }
        return new Decision("dash", context.targetHealthRatio() <= 0.32F ? "saber_finisher" : "saber_engage", clamp(desire), 0.56F);
    }

    private static Decision archerDecision(Context context) {
        float desire = 0.06F;
        if (context.canSee() && between(context.distance(), 7.0D, 22.0D)) {
            desire += 0.50F;
        }
        // This band does not overlap the 7 to 22 range, so up close the score is pushed down. At 4
        // blocks with target health 0.4: 0.06 - 0.26 + 0.18 = -0.02, clamped to 0.
        if (context.distance() < 5.8D) {
            desire -= 0.26F;
        }
        if (context.targetHealthRatio() <= 0.45F || context.enemyPostureRatio() <= 0.45F) {
            desire += 0.18F;
        }
        if (context.masterDanger() || context.desperate()) {
            desire += 0.16F;
        }
        if (context.canSee() && context.longDuel()) {
            desire += 0.08F;
        }
        return new Decision("shot", "archer_range_pressure", clamp(desire), 0.58F);
    }

    private static Decision lancerDecision(Context context) {
        float desire = 0.08F;
        if (context.canSee() && between(context.distance(), 3.0D, 7.8D)) {
            desire += 0.44F;
        }
        if (context.enemyGuardBroken() || context.enemyPostureRatio() <= 0.58F) {
            desire += 0.22F;
        }
        if (context.enemyAdvancing() || context.targetHealthRatio() <= 0.35F) {
            desire += 0.14F;
        }
        if (context.desperate()) {
            desire += 0.10F;
        }
        return new Decision("thrust", "lancer_opening_pierce", clamp(desire), 0.56F);
    }

    private static Decision riderDecision(Context context) {
        float desire = 0.06F;
        double forwardAlignment = lookAlignment(context.servant(), context.target());
        if (context.canSee() && between(context.distance(), 5.4D, 10.5D)) {
            desire += 0.40F;
        }
        // Both vectors are unit length, so this is a cosine; above 0.45 means the target lies
        // within about 63 degrees of where the rider faces.
        if (forwardAlignment > 0.45D) {
            desire += 0.20F;
        }
        if (context.enemyGuardBroken() || context.enemyAdvancing()) {
            desire += 0.16F;
        }
        if (context.masterDanger() || context.desperate()) {
            desire += 0.10F;
        }
        return new Decision("charge", "rider_straight_charge", clamp(desire), 0.61F);
    }

    private static Decision casterDecision(Context context) {
        float barrier = 0.08F;
        if (context.distance() < 7.0D) {
            barrier += 0.28F;
        }
        if (context.healthRatio() <= 0.65F || context.postureRatio() <= 0.55F) {
            barrier += 0.26F;
        }
        if (context.masterDanger()) {
            barrier += 0.16F;
        }
        if (context.desperate()) {
            barrier += 0.18F;
        }

        int familiarCount = ServantFamiliarMinions.activeCount(context.servant());
        // At four or more familiars the base and the sight bonus drop out, but the other bonuses
        // still apply, so summon can reach 0.54 and still win.
        float summon = familiarCount >= 4 ? 0.0F : 0.24F;
        if (context.canSee() && context.distance() <= 16.0D && familiarCount < 4) {
            summon += 0.34F;
        }
        if (context.longDuel() || context.targetHealthRatio() >= 0.45F) {
            summon += 0.18F;
        }
        if (context.masterDanger() || context.desperate()) {
            summon += 0.24F;
        }
        if (context.distance() < 9.0D || context.enemyAdvancing()) {
            summon += 0.12F;
        }

        float circle = 0.18F;
        if (context.canSee() && context.distance() <= 16.0D) {
            circle += 0.28F;
        }
        if (between(context.distance(), 3.5D, 10.5D)) {
            circle += 0.18F;
        }
        if (context.enemyPostureRatio() <= 0.70F || context.longDuel()) {
            circle += 0.12F;
        }
        if (context.desperate()) {
            circle += 0.10F;
        }

        Decision best = new Decision("circle", "caster_territory_pressure", clamp(circle), 0.48F);
        Decision barrierDecision = new Decision("barrier", "caster_barrier_kite", clamp(barrier), 0.52F);
        Decision summonDecision = new Decision("summon", "caster_familiar_screen", clamp(summon), 0.52F);
        // Winner is the highest desire, not the largest margin over threshold; the >= lets barrier
        // beat circle on a tie and summon beat both.
        if (barrierDecision.desire() >= best.desire()) {
            best = barrierDecision;
        }
        if (summonDecision.desire() >= best.desire()) {
            best = summonDecision;
        }
        return best;
    }

    private static Decision assassinDecision(Context context) {
        float desire = 0.08F;
        boolean flankOpening = flankOpening(context.servant(), context.target());
        if (context.canSee() && context.distance() <= 10.0D) {
            desire += 0.28F;
        }
        if (flankOpening) {
            desire += 0.24F;
        }
        if (context.enemyGuardBroken() || context.enemyPostureRatio() <= 0.45F) {
            desire += 0.20F;
        }
        if (context.desperate() || context.healthRatio() <= 0.45F) {
            desire += 0.24F;
        }
        return new Decision("backstab", "assassin_vanish_flank", clamp(desire), 0.56F);
    }

    private static Decision berserkerDecision(Context context) {
        float desire = 0.06F;
        // The two rage bonuses apply only while not already raging.
        if (!context.servant().isBerserkerRaging() && (context.desperate() || context.healthRatio() <= 0.55F)) {
            desire += 0.34F;
        }
        if (!context.servant().isBerserkerRaging() && context.postureRatio() <= 0.48F) {
            desire += 0.24F;
        }
        if (context.distance() <= 5.2D && (context.targetHealthRatio() >= 0.45F || context.enemyAdvancing())) {
            desire += 0.18F;
        }
        if (context.longDuel()) {
            desire += 0.12F;
        }
        return new Decision("rage", "berserker_pressure_rage", clamp(desire), 0.58F);
    }

    /**
     * Stays at the 0.05 floor while on cooldown, short of prana or unable to see the target.
     * Example after 300 combat ticks with guard broken and master in danger: 0.05 + 0.34 + 0.24 =
     * 0.63.
     */
    private static float noblePhantasmDesire(Context context) {
        float desire = 0.05F;
        if (context.servant().getNoblePhantasmCooldownTicks() > 0) {
            return desire;
        }
        if (MasterData.getPrana(context.master()) < ServantNoblePhantasms.pranaCost()) {
            return desire;
        }
        if (!context.canSee()) {
            return desire;
        }

        if (context.desperate()) {
            desire += 0.28F;
        }
        if (context.enemyGuardBroken()) {
            desire += 0.34F;
        }
        if (context.enemyPostureRatio() <= 0.26F) {
            desire += 0.20F;
        }
        if (context.longDuel()) {
            desire += 0.18F;
        }
        if (context.masterDanger()) {
            desire += 0.24F;
        }
        if (context.targetHealthRatio() <= 0.30F) {
            desire += 0.18F;
        }
        if (context.enemyNpThreat()) {
            desire += 0.14F;
        }
        // Early in a fight (under 280 ticks) the desire is held back unless the enemy's guard is
        // broken or the servant is desperate.
        if (!context.enemyGuardBroken() && !context.desperate() && context.servant().getCombatTicks() < 280) {
            desire -= 0.20F;
        }
        return clamp(desire);
    }

    // Random roll whose odds grow with how far desire exceeds the threshold, capped at 86%.
    private static boolean passesHesitation(ServantEntity servant, float desire, float threshold, boolean desperate) {
        // Example: desire 0.70 at threshold 0.56 gives 0.20 + 0.14 × 1.35 ≈ 0.389, or about 0.509
        // when desperate. Without desperation the 0.86 cap is reached once desire exceeds
        // threshold by about 0.49.
        float normalized = 0.20F + Math.max(0.0F, desire - threshold) * 1.35F;
        if (desperate) {
            normalized += 0.12F;
        }
        return servant.getRandom().nextFloat() < Math.min(0.86F, normalized);
    }

    private static boolean between(double value, double min, double max) {
        return value >= min && value <= max;
    }

    private static float ratio(float value, float max) {
        // A non-positive maximum counts as full (1.0), which avoids dividing by zero.
        return max <= 0.0F ? 1.0F : Math.max(0.0F, Math.min(1.0F, value / max));
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static double lookAlignment(LivingEntity from, LivingEntity to) {
        Vec3 look = horizontal(from.getLookAngle());
        Vec3 toTarget = horizontal(to.position().subtract(from.position()));
        return look.dot(toTarget);
    }

    private static boolean flankOpening(LivingEntity servant, LivingEntity target) {
        Vec3 targetLook = horizontal(target.getLookAngle());
        Vec3 targetToServant = horizontal(servant.position().subtract(target.position()));
        // Below 0.20 the servant is outside roughly 78 degrees of the target's facing, so it is
        // beside or behind the target.
        return targetLook.dot(targetToServant) < 0.20D;
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
        // Near-zero vectors, such as a straight-up look or shared positions, fall back to +Z
        // instead of normalizing zero.
        return horizontal.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
    }

    private record Decision(String abilityName, String intent, float desire, float threshold) {
    }

    /**
     * Every derived value is recomputed on each call, not cached.
     */
    private record Context(
            ServantEntity servant,
            ServerPlayer master,
            LivingEntity target,
            double distance,
            boolean canSee,
            ServantCombatProfile profile) {
        float healthRatio() {
            return ratio(servant.getHealth(), servant.getMaxHealth());
        }

        float postureRatio() {
            return ratio(servant.getPosture(), servant.getMaxPosture());
        }

        float targetHealthRatio() {
            return ratio(target.getHealth(), target.getMaxHealth());
        }

        float enemyPostureRatio() {
            // Targets that are not servants count as full posture and never guard-broken.
            return target instanceof ServantEntity enemyServant
                    ? ratio(enemyServant.getPosture(), enemyServant.getMaxPosture())
                    : 1.0F;
        }

        boolean enemyGuardBroken() {
            return target instanceof ServantEntity enemyServant && enemyServant.isGuardBroken();
        }

        boolean desperate() {
            return servant.isDesperate();
        }

        boolean longDuel() {
            // 28 × 20 = 560 ticks, about 28 seconds at 20 ticks per second.
            return servant.getCombatTicks() > 28 * 20;
        }

        boolean masterDanger() {
            // 42.25 is 6.5 squared: the master is in danger at 38% health or less, or when the
            // target is within 6.5 blocks of the master.
            return ratio(master.getHealth(), master.getMaxHealth()) <= 0.38F || target.distanceToSqr(master) <= 42.25D;
        }

        boolean enemyAdvancing() {
            Vec3 toServant = servant.position().subtract(target.position());
            Vec3 horizontal = new Vec3(toServant.x, 0.0D, toServant.z);
            if (horizontal.lengthSqr() < 0.0001D) {
                return false;
            }
            // The target's velocity component toward the servant must exceed 0.045 blocks per
            // tick; shared positions count as not advancing.
            return target.getDeltaMovement().dot(horizontal.normalize()) > 0.045D;
        }

        boolean enemyNpThreat() {
            // Only servant targets can pose this threat: noble phantasm off cooldown, over 160
            // combat ticks and a line of sight to this servant.
            return target instanceof ServantEntity enemyServant
                    && enemyServant.getNoblePhantasmCooldownTicks() <= 0
                    && enemyServant.getCombatTicks() > 160
                    && enemyServant.hasLineOfSight(servant);
        }
    }
}
