/*
 * Runs each servant class's special ability, either from a player command or automatically. Both
 * entry points check the servant's state and cooldown, then lowercase the name and check it
 * against the servant's class. They then take the master's prana and dispatch on the class. If the
 * ability reports failure, the prana is given back and no cooldown starts. Each ability method
 * finds a target where it needs one and applies damage, knockback, posture damage or effects, then
 * emits visuals and a sound. Switch tables give the prana cost, cooldown and display name for each
 * class, and for Caster also for each ability name.
 */
package com.example.fateprototype.servant.ability;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantClass;
import com.example.fateprototype.servant.ServantTargeting;
import com.example.fateprototype.servant.visual.ServantVisualEffect;
import com.example.fateprototype.servant.visual.ServantVisualEffects;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder; the private constructor stops instances, and all state lives on the servant
 * entity and the master's data.
 */
public final class ServantAbilities {
    /**
     * Used only by the magic circle to decide whether to centre on the current target; it is
     * compared squared, so 18 blocks becomes 324.
     */
    private static final double TARGET_RANGE = 18.0D;
    /**
     * Failure sink for automatic use, where ability failure messages are dropped instead of shown
     * to anyone.
     */
    private static final Consumer<Component> SILENT_FAILURE = message -> {
    };

    private ServantAbilities() {
    }

    /**
     * Returns 1 on success and 0 on any failure, as a command result. Cheap state checks run
     * before the class check and before any prana is spent. Prana is taken before the ability runs
     * and refunded if the ability returns false, so a Caster summon that fails gets its 40 prana
     * back and no cooldown.
     */
    public static int use(CommandSourceStack source, ServerPlayer player, ServantEntity servant, String rawName) {
        if (servant.isSpiritForm()) {
            source.sendFailure(Component.translatable("message.fateprototype.servant_ability_spirit_form"));
            return 0;
        }
        if (servant.isCombatLocked()) {
            source.sendFailure(Component.translatable("message.fateprototype.servant_ability_locked"));
            return 0;
        }
        if (servant.getAbilityCooldownTicks() > 0) {
            // The remaining cooldown is shown in seconds, so 90 ticks appears as "4.5".
            source.sendFailure(Component.translatable("message.fateprototype.servant_ability_cooldown", formatTicks(servant.getAbilityCooldownTicks())));
            return 0;
        }

        // Lowercasing lets "DASH" or "Dash" match the lowercase names in matchesClassAbility and
        // the Caster branches.
        String abilityName = normalizeAbilityName(rawName);
        ServantClass servantClass = servant.getServantClass();
        if (!matchesClassAbility(servantClass, abilityName)) {
            // The error suggests the class's default name, which matchesClassAbility always
            // accepts for that class.
            source.sendFailure(Component.translatable("message.fateprototype.servant_ability_wrong_class", defaultAbilityName(servantClass)));
            return 0;
        }

        float cost = pranaCost(servantClass, abilityName);
        // When trySpendPrana returns false, the ability is not run at all and the message shows
        // current prana against the cost.
        if (!MasterData.trySpendPrana(player, cost)) {
            source.sendFailure(Component.translatable("message.fateprototype.not_enough_prana", format(MasterData.getPrana(player)), format(cost)));
            return 0;
        }

        // Passing the command source's failure method lets ability-specific messages, such as a
        // missing target or bow, reach the command sender.
        boolean used = useAbility(source::sendFailure, player, servant, abilityName);
        if (!used) {
            // Refund of exactly the amount taken above, for abilities that returned false after
            // prana was spent.
            MasterData.addPrana(player, cost);
            return 0;
        }

        // The cooldown starts only after a successful use, so failed attempts can be retried at
        // once.
        servant.setAbilityCooldownTicks(cooldownTicks(servantClass, abilityName));
        // Prana is read again after spending, so the message shows the balance that remains.
        source.sendSuccess(() -> Component.translatable("message.fateprototype.servant_ability_used", displayName(servantClass, abilityName), format(MasterData.getPrana(player))).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    /**
     * Silent version of use with the same order of gates and refund rule. It sends no messages and
     * returns only whether the ability fired.
     */
    public static boolean tryAutoUse(ServerPlayer player, ServantEntity servant, String rawName) {
        if (servant.isSpiritForm() || servant.isCombatLocked() || servant.getAbilityCooldownTicks() > 0) {
            return false;
        }

        String abilityName = normalizeAbilityName(rawName);
        ServantClass servantClass = servant.getServantClass();
        if (!matchesClassAbility(servantClass, abilityName)) {
            return false;
        }

        float cost = pranaCost(servantClass, abilityName);
        if (!MasterData.trySpendPrana(player, cost)) {
            return false;
        }

        if (!useAbility(SILENT_FAILURE, player, servant, abilityName)) {
            MasterData.addPrana(player, cost);
            return false;
        }

        servant.setAbilityCooldownTicks(cooldownTicks(servantClass, abilityName));
        return true;
    }

    /**
     * Each name returned here is in that class's accepted list in matchesClassAbility.
     */
    public static String defaultAbilityName(ServantClass servantClass) {
        return switch (servantClass) {
            case SABER -> "dash";
            case ARCHER -> "shot";
            case LANCER -> "thrust";
            case RIDER -> "charge";
            case CASTER -> "summon";
            case ASSASSIN -> "backstab";
            case BERSERKER -> "rage";
        };
    }

    /**
     * The effect is chosen by the servant's class; for every class except Caster, the name only
     * mattered for validation. For Caster, "summon" and "barrier" pick their abilities and any
     * other accepted name ("circle", "caster", "auto", "default", "class") falls to the circle.
     */
    private static boolean useAbility(Consumer<Component> failure, ServerPlayer player, ServantEntity servant, String abilityName) {
        return switch (servant.getServantClass()) {
            case SABER -> saberDash(failure, servant);
            case ARCHER -> archerShot(failure, servant);
            case LANCER -> lancerThrust(failure, servant);
            case RIDER -> riderCharge(failure, servant);
            case CASTER -> abilityName.equals("summon") ? casterSummon(failure, player, servant) : abilityName.equals("barrier") ? casterBarrier(player, servant) : casterCircle(player, servant);
            case ASSASSIN -> assassinBackstab(failure, servant);
            case BERSERKER -> berserkerRage(servant);
        };
    }

    /**
     * Needs a valid target within 8 blocks. It launches the servant toward the target and deals
     * 6.5 damage at once, without waiting for the servant to arrive. Enemy servants also take 9
     * posture damage.
     */
    private static boolean saberDash(Consumer<Component> failure, ServantEntity servant) {
        LivingEntity target = findTarget(servant, 8.0D).orElse(null);
        if (target == null) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }

        Vec3 direction = horizontalDirection(servant, target);
        // Horizontal speed 1.15 toward the target plus a small 0.12 lift; hasImpulse flags the new
        // velocity as changed.
        servant.setDeltaMovement(direction.scale(1.15D).add(0.0D, 0.12D, 0.0D));
        servant.hasImpulse = true;
        servant.swing(InteractionHand.MAIN_HAND, true);
        target.hurt(servant.damageSources().mobAttack(servant), 6.5F);
        if (target instanceof ServantEntity enemyServant) {
            enemyServant.damagePosture(9.0F, servant);
        }
        ServantVisualEffects.emitBetween(servant, target, ServantVisualEffect.DASH_TRAIL, 1.15F);
        ServantVisualEffects.emitBetween(servant, target, ServantVisualEffect.SLASH_TRAIL, 1.1F);
        spawnLine(servant, target, ParticleTypes.ELECTRIC_SPARK, 10);
        play(servant, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, 1.18F);
        return true;
    }

    /**
     * Longest range of the targeted abilities at 22 blocks. The target is found before
     * equipArcherWeapon is called, so with no target the weapon is never swapped in.
     */
    private static boolean archerShot(Consumer<Component> failure, ServantEntity servant) {
        LivingEntity target = findTarget(servant, 22.0D).orElse(null);
        if (target == null) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }
        if (!servant.equipArcherWeapon(true)) {
            failure.accept(Component.translatable("message.fateprototype.archer_bow_missing"));
            return false;
        }

        Vec3 start = servant.getEyePosition();
        // Aims slightly below the target's eyes.
        Vec3 targetPoint = target.getEyePosition().add(0.0D, -0.08D, 0.0D);
        Vec3 direction = targetPoint.subtract(start);
        // The servant's main-hand item is passed as the firing weapon, which is why the bow must
        // be equipped first.
        Arrow arrow = new Arrow(servant.level(), servant, new ItemStack(Items.ARROW), servant.getItemBySlot(EquipmentSlot.MAINHAND));
        // Ability arrows cannot be picked up, so repeated use does not hand out arrows.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        arrow.setBaseDamage(10.0D);
        arrow.setCritArrow(true);
        // Raises the aim by 5% of the horizontal distance to offset arrow drop; a target 20 blocks
        // away gets +1.0 added to y. Speed is 3.05 and spread is 0.45.
        arrow.shoot(direction.x, direction.y + Math.sqrt(direction.horizontalDistanceSqr()) * 0.05D, direction.z, 3.05F, 0.45F);
        servant.level().addFreshEntity(arrow);
        servant.swing(InteractionHand.MAIN_HAND, true);
        ServantVisualEffects.emitBetween(servant, target, ServantVisualEffect.ARCHER_SHOT, 1.25F);
        spawnLine(servant, target, ParticleTypes.CRIT, 14);
        play(servant, SoundEvents.ARROW_SHOOT, 1.0F, 0.72F);
        return true;
    }

    /**
     * Short-range strike within 7.5 blocks. It has the highest posture damage here, 26 against
     * enemy servants, plus 7.5 damage and a light knockback.
     */
    private static boolean lancerThrust(Consumer<Component> failure, ServantEntity servant) {
        LivingEntity target = findTarget(servant, 7.5D).orElse(null);
        if (target == null) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }

        Vec3 direction = horizontalDirection(servant, target);
        servant.setDeltaMovement(direction.scale(0.9D).add(0.0D, 0.08D, 0.0D));
        servant.hasImpulse = true;
        servant.swing(InteractionHand.MAIN_HAND, true);
        target.hurt(servant.damageSources().mobAttack(servant), 7.5F);
        // Passing servant minus target position pushes the target away from the servant.
        target.knockback(0.48D, servant.getX() - target.getX(), servant.getZ() - target.getZ());
        if (target instanceof ServantEntity enemyServant) {
            enemyServant.damagePosture(26.0F, servant);
        }
        ServantVisualEffects.emitBetween(servant, target, ServantVisualEffect.DASH_TRAIL, 1.0F);
        ServantVisualEffects.emitBetween(servant, target, ServantVisualEffect.SLASH_TRAIL, 1.2F);
        spawnLine(servant, target, ParticleTypes.SWEEP_ATTACK, 3);
        spawnLine(servant, target, ParticleTypes.ELECTRIC_SPARK, 8);
        play(servant, SoundEvents.TRIDENT_HIT, 0.9F, 1.45F);
        return true;
    }

    /**
     * Charge within 9 blocks. It has the fastest lunge (1.35) and the strongest knockback (0.95),
     * with 6.5 damage and 18 posture damage.
     */
    private static boolean riderCharge(Consumer<Component> failure, ServantEntity servant) {
        LivingEntity target = findTarget(servant, 9.0D).orElse(null);
        if (target == null) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }

        Vec3 direction = horizontalDirection(servant, target);
        servant.setDeltaMovement(direction.scale(1.35D).add(0.0D, 0.10D, 0.0D));
        servant.hasImpulse = true;
        servant.swing(InteractionHand.MAIN_HAND, true);
        target.hurt(servant.damageSources().mobAttack(servant), 6.5F);
        target.knockback(0.95D, servant.getX() - target.getX(), servant.getZ() - target.getZ());
        if (target instanceof ServantEntity enemyServant) {
            enemyServant.damagePosture(18.0F, servant);
        }
        ServantVisualEffects.emitBetween(servant, target, ServantVisualEffect.DASH_TRAIL, 1.25F);
        spawnLine(servant, target, ParticleTypes.CLOUD, 8);
        spawnLine(servant, target, ParticleTypes.CRIT, 8);
        play(servant, SoundEvents.HORSE_GALLOP, 1.0F, 1.05F);
        return true;
    }

    /**
     * Needs no target and always returns true. It hits targets in a box around the centre for 3
     * magic damage, 4 seconds of Slowness and 3 seconds of Weakness. It grants the caster
     * Resistance and 8 posture, then buffs the master for 360 ticks.
     */
    private static boolean casterCircle(ServerPlayer player, ServantEntity servant) {
        // Centered on the current target when it is close and visible, otherwise on the caster itself.
        Vec3 center = Optional.ofNullable(servant.getTarget())
            .filter(candidate -> servant.distanceToSqr(candidate) <= TARGET_RANGE * TARGET_RANGE && servant.hasLineOfSight(candidate))
            .map(Entity::position)
            .orElse(servant.position());

        // Particles and visual packets are only sent from a server level; on a client level only
        // the hits and effects below run.
        if (servant.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y + 0.65D, center.z, 24, 1.2D, 0.45D, 1.2D, 0.025D);
        }
        if (servant.level() instanceof ServerLevel serverLevel) {
            ServantVisualEffects.send(serverLevel, servant.getServantClass(), ServantVisualEffect.MAGIC_CIRCLE, center.add(0.0D, 0.55D, 0.0D), center.add(0.0D, 0.55D, 0.0D), 1.0F);
        }

        // inflate(3.8) makes a cube 7.6 blocks wide, so corners reach further than 3.8 blocks.
        // isAbilityTarget already excludes the caster itself.
        List<LivingEntity> targets = servant.level().getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(3.8D), candidate -> isAbilityTarget(servant, candidate));
        for (LivingEntity target : targets) {
            // The servant is both the direct and the indirect source of this magic damage.
            target.hurt(servant.damageSources().indirectMagic(servant, servant), 3.0F);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
            if (target instanceof ServantEntity enemyServant) {
                enemyServant.damagePosture(18.0F, servant);
            }
        }

        servant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 0));
        servant.recoverPosture(8.0F);

        applyCasterMasterBuff(player, servant, 360);
        play(servant, SoundEvents.ENCHANTMENT_TABLE_USE, 0.9F, 1.25F);
        return true;
    }

    /**
     * Defensive spell that always returns true. The caster gets Resistance II and Absorption II
     * for 160 ticks and recovers 24 posture. Valid targets within 2.8 blocks are pushed away and
     * slowed for 2 seconds, and the master is buffed for 440 ticks.
     */
    private static boolean casterBarrier(ServerPlayer player, ServantEntity servant) {
        servant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 1));
        servant.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 160, 1));
        servant.recoverPosture(24.0F);

        // The effect is centred at 42% of the caster's height, roughly mid-body.
        Vec3 center = servant.position().add(0.0D, servant.getBbHeight() * 0.42D, 0.0D);
        if (servant.level() instanceof ServerLevel serverLevel) {
            ServantVisualEffects.send(serverLevel, servant.getServantClass(), ServantVisualEffect.MAGIC_CIRCLE, center, center, 1.15F);
            serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y + 0.35D, center.z, 26, 0.9D, 0.45D, 0.9D, 0.03D);
        }
        List<LivingEntity> targets = servant.level().getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(2.8D), candidate -> isAbilityTarget(servant, candidate));
        for (LivingEntity target : targets) {
            target.knockback(0.42D, servant.getX() - target.getX(), servant.getZ() - target.getZ());
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
        }
        applyCasterMasterBuff(player, servant, 440);
        play(servant, SoundEvents.AMETHYST_BLOCK_CHIME, 0.9F, 0.75F);
        return true;
    }

    /**
     * Success depends on ServantFamiliarMinions.summon. Its failure reuses the no-target message,
     * and the master buff of 520 ticks applies only on success.
     */
    private static boolean casterSummon(Consumer<Component> failure, ServerPlayer player, ServantEntity servant) {
        if (!ServantFamiliarMinions.summon(player, servant)) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }

        applyCasterMasterBuff(player, servant, 520);
        play(servant, SoundEvents.EVOKER_PREPARE_SUMMON, 0.95F, 1.10F);
        return true;
    }

    /**
     * Four effects at amplifier 1 (level II) and Absorption at amplifier 2 (level III), not
     * ambient, with particles hidden but the icon shown. A null or dead master gets neither
     * effects nor visuals. Durations of 360, 440 and 520 ticks are 18, 22 and 26 seconds.
     */
    private static void applyCasterMasterBuff(ServerPlayer master, ServantEntity caster, int durationTicks) {
        if (master == null || !master.isAlive()) {
            return;
        }
        master.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, durationTicks, 1, false, false, true));
        master.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, durationTicks, 1, false, false, true));
        master.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, durationTicks, 1, false, false, true));
        master.addEffect(new MobEffectInstance(MobEffects.REGENERATION, durationTicks, 1, false, false, true));
        master.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, durationTicks, 2, false, false, true));
        if (caster.level() instanceof ServerLevel serverLevel) {
            Vec3 center = master.position().add(0.0D, master.getBbHeight() * 0.45D, 0.0D);
            ServantVisualEffects.send(serverLevel, caster.getServantClass(), ServantVisualEffect.MAGIC_CIRCLE, center, center, 0.82F);
            serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y, center.z, 24, 0.55D, 0.62D, 0.55D, 0.035D);
        }
    }

    /**
     * Within 10 blocks, teleports the servant 1.35 blocks behind the target and strikes for 8
     * damage and 20 posture damage. The servant also gets 4 seconds of Invisibility and Speed II.
     */
    private static boolean assassinBackstab(Consumer<Component> failure, ServantEntity servant) {
        LivingEntity target = findTarget(servant, 10.0D).orElse(null);
        if (target == null) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }

        // Teleport behind the target's horizontal facing direction.
        Vec3 targetLook = target.getLookAngle();
        Vec3 behind = new Vec3(targetLook.x, 0.0D, targetLook.z);
        // When the target looks almost straight up or down, its flattened look is near zero. The
        // direction from target to servant is used instead, which puts the servant on the far side
        // of the target.
        if (behind.lengthSqr() < 0.0001D) {
            behind = horizontalDirection(target, servant);
        } else {
            behind = behind.normalize();
        }
        Vec3 destination = target.position().subtract(behind.scale(1.35D));
        // The target's Y is used so the servant lands at the target's height, not its own.
        servant.teleportTo(destination.x, target.getY(), destination.z);
        servant.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 80, 0));
        servant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 80, 1));
        servant.swing(InteractionHand.MAIN_HAND, true);
        target.hurt(servant.damageSources().mobAttack(servant), 8.0F);
        if (target instanceof ServantEntity enemyServant) {
            enemyServant.damagePosture(20.0F, servant);
        }
        ServantVisualEffects.emitBetween(servant, target, ServantVisualEffect.VANISH, 1.0F);
        ServantVisualEffects.emitBetween(servant, target, ServantVisualEffect.SLASH_TRAIL, 0.9F);
        if (servant.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.POOF, servant.getX(), servant.getY() + servant.getBbHeight() * 0.5D, servant.getZ(), 16, 0.28D, 0.38D, 0.28D, 0.04D);
        }
        play(servant, SoundEvents.ENDERMAN_TELEPORT, 0.65F, 1.65F);
        return true;
    }

    private static boolean berserkerRage(ServantEntity servant) {
        servant.startBerserkerRage();
        servant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1));
        servant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0));
        servant.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
        if (servant.level() instanceof ServerLevel serverLevel) {
            Vec3 center = servant.position().add(0.0D, servant.getBbHeight() * 0.58D, 0.0D);
            ServantVisualEffects.send(serverLevel, servant.getServantClass(), ServantVisualEffect.RAGE_AURA, center, center, 1.25F);
            serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, 30, 0.45D, 0.35D, 0.45D, 0.16D);
            serverLevel.sendParticles(ParticleTypes.ANGRY_VILLAGER, center.x, center.y + 0.25D, center.z, 4, 0.35D, 0.2D, 0.35D, 0.02D);
        }
        play(servant, SoundEvents.RAVAGER_ROAR, 0.95F, 1.15F);
        return true;
    }

    /**
     * The current target is kept if it is valid, within range and in line of sight. Otherwise the
     * nearest entity that passes the same checks is chosen, or empty if none does.
     */
    private static Optional<LivingEntity> findTarget(ServantEntity servant, double range) {
        LivingEntity current = servant.getTarget();
        if (current != null && isAbilityTarget(servant, current) && servant.distanceToSqr(current) <= range * range && servant.hasLineOfSight(current)) {
            return Optional.of(current);
        }
        // The box from inflate is a cube, so the squared-distance check trims it to a sphere of
        // the given radius before the closest one is picked.
        return servant.level().getEntitiesOfClass(LivingEntity.class, servant.getBoundingBox().inflate(range), target -> isAbilityTarget(servant, target) && servant.distanceToSqr(target) <= range * range && servant.hasLineOfSight(target)).stream().min(Comparator.comparingDouble(servant::distanceToSqr));
    }

    /**
     * Excludes dead entities, the servant itself, targets ServantTargeting disallows and targets
     * the servant's canAttack rejects.
     */
    private static boolean isAbilityTarget(ServantEntity servant, LivingEntity target) {
        return target.isAlive() && target != servant && ServantTargeting.isAllowedServantTarget(servant, target) && servant.canAttack(target);
    }

    /**
     * "auto", "default" and "class" pass for every class. For Caster they then act as the circle
     * in the dispatch, cost, cooldown and display tables.
     */
    private static boolean matchesClassAbility(ServantClass servantClass, String abilityName) {
        if (abilityName.equals("auto") || abilityName.equals("default") || abilityName.equals("class")) {
            return true;
        }
        return switch (servantClass) {
            case SABER -> abilityName.equals("saber") || abilityName.equals("dash") || abilityName.equals("slash");
            case ARCHER -> abilityName.equals("archer") || abilityName.equals("shot") || abilityName.equals("snipe");
            case LANCER -> abilityName.equals("lancer") || abilityName.equals("thrust") || abilityName.equals("pierce");
            case RIDER -> abilityName.equals("rider") || abilityName.equals("charge");
            case CASTER -> abilityName.equals("caster") || abilityName.equals("circle") || abilityName.equals("barrier") || abilityName.equals("summon");
            case ASSASSIN -> abilityName.equals("assassin") || abilityName.equals("backstab") || abilityName.equals("vanish");
            case BERSERKER -> abilityName.equals("berserker") || abilityName.equals("rage");
        };
    }

    private static String normalizeAbilityName(String rawName) {
        return rawName.toLowerCase(Locale.ROOT);
    }

    /**
     * The ability name changes the result only for Caster, with the same summon, barrier,
     * else-circle split as the dispatch.
     */
    private static String displayName(ServantClass servantClass, String abilityName) {
        return switch (servantClass) {
            case SABER -> "Dash Slash";
            case ARCHER -> "Sniper Shot";
            case LANCER -> "Piercing Thrust";
            case RIDER -> "Rider Charge";
            case CASTER -> abilityName.equals("summon") ? "Familiar Summon" : abilityName.equals("barrier") ? "Caster Barrier" : "Magic Circle";
            case ASSASSIN -> "Backstab";
            case BERSERKER -> "Rage";
        };
    }

    /**
     * Prana cost per use. Caster splits by name: summon 40, barrier 28, anything else 24.
     */
    private static float pranaCost(ServantClass servantClass, String abilityName) {
        return switch (servantClass) {
            case SABER -> 20.0F;
            case ARCHER -> 22.0F;
            case LANCER -> 22.0F;
            case RIDER -> 20.0F;
            case CASTER -> abilityName.equals("summon") ? 40.0F : abilityName.equals("barrier") ? 28.0F : 24.0F;
            case ASSASSIN -> 18.0F;
            case BERSERKER -> 24.0F;
        };
    }

    /**
     * Cooldown in ticks at 20 per second; Caster summon's 1000 ticks is 50 seconds, and Assassin's
     * 160 is 8 seconds.
     */
    private static int cooldownTicks(ServantClass servantClass, String abilityName) {
        return switch (servantClass) {
            case SABER -> 240;
            case ARCHER -> 200;
            case LANCER -> 200;
            case RIDER -> 200;
            case CASTER -> abilityName.equals("summon") ? 1000 : abilityName.equals("barrier") ? 320 : 240;
            case ASSASSIN -> 160;
            case BERSERKER -> 360;
        };
    }

    /**
     * Flat unit vector from one entity to the other. If they are within 0.01 blocks horizontally
     * (squared length under 0.0001), it returns from's look vector, which can still point up or
     * down.
     */
    private static Vec3 horizontalDirection(LivingEntity from, LivingEntity to) {
        Vec3 direction = to.position().subtract(from.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        if (horizontal.lengthSqr() < 0.0001D) {
            return from.getLookAngle();
        }
        return horizontal.normalize();
    }

    /**
     * Places count particles evenly from the servant to the target, both at 55% of their heights.
     * With count 3 the steps are 0, 0.5 and 1. A count of 1 gives one particle at the start, and 0
     * gives none.
     */
    private static void spawnLine(ServantEntity servant, LivingEntity target, ParticleOptions particle, int count) {
        if (!(servant.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 start = servant.position().add(0.0D, servant.getBbHeight() * 0.55D, 0.0D);
        Vec3 end = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
        for (int i = 0; i < count; i++) {
            double step = count <= 1 ? 0.0D : i / (double) (count - 1);
            Vec3 point = start.lerp(end, step);
            serverLevel.sendParticles(particle, point.x, point.y, point.z, 1, 0.06D, 0.04D, 0.06D, 0.02D);
        }
    }

    private static void play(ServantEntity servant, SoundEvent sound, float volume, float pitch) {
        // A null player makes the sound play for all nearby listeners, in the players sound
        // category.
        servant.level().playSound(null, servant.getX(), servant.getY(), servant.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Ticks to seconds at 20 per second with one decimal, so 30 becomes "1.5".
     */
    private static String formatTicks(int ticks) {
        return String.format(Locale.ROOT, "%.1f", ticks / 20.0F);
    }

    /**
     * Rounds to a whole number for messages, so 23.6 prana shows as "24".
     */
    private static String format(float value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }
}
