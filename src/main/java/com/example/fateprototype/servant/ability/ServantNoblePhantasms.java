/*
 * Runs a servant's noble phantasm for its master from a key press (tryUse), a command (use) or the
 * servant's own AI (tryAutoUse). All three go through activate, which checks spirit form, combat
 * lock and cooldown, takes prana, dispatches on the servant class and adds the prana back if the
 * chosen ability returns false. The manual paths then spend one command spell. Lancer, Rider,
 * Caster, Assassin and Berserker resolve within that call. Saber and Archer only start a sequence,
 * stored in a static map keyed by servant UUID, which onServerTick advances each tick and drops
 * when it ends or the servant is gone.
 */
package com.example.fateprototype.servant.ability;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantClass;
import com.example.fateprototype.servant.ServantTargeting;
import com.example.fateprototype.servant.visual.ServantVisualEffect;
import com.example.fateprototype.servant.visual.ServantVisualEffects;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "fateprototype")
public final class ServantNoblePhantasms {
    /**
     * Prana taken by every activation; activate adds it back in full when the class ability
     * returns false.
     */
    private static final float PRANA_COST = 72.0F;
    /**
     * Cooldown written on a successful cast; at 20 ticks per second 1,200 ticks is 60 seconds,
     * which formatTicks shows as "60.0".
     */
    private static final int COOLDOWN_TICKS = 1_200;
    /**
     * Range in blocks for findTarget, and also the distance limit for the caster's field center;
     * it is compared squared, so 24 becomes 576.
     */
    private static final double TARGET_RANGE = 24.0;
    /**
     * Excalibur geometry: the beam runs 34 blocks from just below the servant's eye, hits entities
     * whose center is within 5.5 blocks of its axis, and breaks blocks within a tapered radius
     * based on 4.35.
     */
    private static final double EXCALIBUR_LENGTH = 34.0;
    private static final double EXCALIBUR_RADIUS = 5.5;
    private static final double EXCALIBUR_BLOCK_RADIUS = 4.35;
    /**
     * Blocks whose centers project less than 6 blocks along the beam are never broken, which
     * leaves the ground under and around the caster intact.
     */
    private static final double EXCALIBUR_BLOCK_SAFE_ORIGIN_DISTANCE = 6.0;
    /**
     * Hard cap on destroyed blocks per beam; the scan stops as soon as this many breaks have
     * succeeded.
     */
    private static final int EXCALIBUR_MAX_BLOCK_BREAKS = 2_200;
    /**
     * Blocks with a destroy speed above this, or with a negative one, are left standing.
     */
    private static final float EXCALIBUR_MAX_BREAK_HARDNESS = 18.0F;
    private static final float EXCALIBUR_DAMAGE = 32.0F;
    private static final float EXCALIBUR_POSTURE_DAMAGE = 72.0F;
    /**
     * Timeline in ticks of ExcaliburSequence.age: charge visuals before 32, the release swing and
     * sound at 34, damage and block breaking at 39, and removal of the entry once age reaches 58.
     */
    private static final int EXCALIBUR_CHARGE_TICKS = 32;
    private static final int EXCALIBUR_RELEASE_TICK = 34;
    private static final int EXCALIBUR_DAMAGE_TICK = 39;
    private static final int EXCALIBUR_END_TICKS = 58;
    /**
     * Holds at most one running Excalibur per servant UUID. saberExcalibur refuses a second one
     * while an entry exists, and onServerTick is the only place entries are removed.
     */
    private static final Map<UUID, ExcaliburSequence> ACTIVE_EXCALIBURS = new HashMap<>();
    /**
     * Archer field timeline: the field lasts 180 ticks around a fixed center with radius 8.5, the
     * servant is held in place for the first 28 ticks, and volleys fire at 34 and then every 18
     * ticks.
     */
    private static final double ARCHER_FIELD_RADIUS = 8.5;
    private static final int ARCHER_FIELD_TICKS = 180;
    private static final int ARCHER_PROJECTION_TICKS = 28;
    private static final int ARCHER_FIRST_WAVE_TICK = 34;
    private static final int ARCHER_WAVE_INTERVAL = 18;
    /**
     * Per-hit numbers: a volley does 5.5 damage and 17 posture in a 2.7 box, and a rain impact
     * does 3.5 damage; the rain's posture is passed inline.
     */
    private static final float ARCHER_WAVE_DAMAGE = 5.5F;
    private static final float ARCHER_RAIN_DAMAGE = 3.5F;
    private static final float ARCHER_WAVE_POSTURE = 17.0F;
    /**
     * Holds at most one running archer field per servant UUID, with the same insert-on-cast and
     * remove-in-tick lifecycle as ACTIVE_EXCALIBURS.
     */
    private static final Map<UUID, ArcherProjectionSequence> ACTIVE_ARCHER_FIELDS = new HashMap<>();
    /**
     * Failure sink for the automatic path: messages from activate are dropped, so that path
     * reports nothing to the player.
     */
    private static final Consumer<Component> SILENT_FAILURE = message -> {
    };

    private ServantNoblePhantasms() {
    }

    /**
     * Key-press entry point. It finds the servant bound to this player and requires at least one
     * command spell. Only after activate succeeds does it spend one spell and show the success
     * line. Every message goes to the action bar overlay, because displayClientMessage is called
     * with true.
     */
    public static void tryUse(ServerPlayer player) {
        Optional<ServantEntity> servantResult = MasterData.findBoundServant(player.serverLevel(), player);
        if (servantResult.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.fateprototype.no_servant"), true);
            return;
        }

        ServantEntity servant = servantResult.get();
        int remaining = MasterData.getRemainingCommandSpells(player);
        if (remaining <= 0) {
            player.displayClientMessage(Component.translatable("message.fateprototype.no_command_spells"), true);
            return;
        }
        // activate receives a consumer that forwards its failure text to the same overlay, so the
        // checks here and those inside activate report in one place.
        if (activate(player, servant, component -> player.displayClientMessage(component, true))) {
            MasterData.spendCommandSpell(player);
            // successMessage reads prana after activate has deducted the cost, so the value shown
            // is what remains.
            player.displayClientMessage(successMessage(player, servant).withStyle(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Command entry point for an already resolved player and servant. It returns 1 on success and
     * 0 on any failure, and failures go to the command source instead of the overlay.
     */
    public static int use(CommandSourceStack source, ServerPlayer player, ServantEntity servant) {
        int remaining = MasterData.getRemainingCommandSpells(player);
        if (remaining <= 0) {
            source.sendFailure(Component.translatable("message.fateprototype.no_command_spells"));
            return 0;
        }
        if (!activate(player, servant, source::sendFailure)) {
            return 0;
        }

        MasterData.spendCommandSpell(player);
        // The message is built inside a supplier, so it is only created when sendSuccess actually
        // uses it.
        source.sendSuccess(() -> successMessage(player, servant).withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * AI entry point driven by a desire value. Below 0.66 it never fires. Above that, a random
     * roll must fall at or below a chance that grows with desire and is capped at 0.82.
     */
    public static boolean tryAutoUse(ServerPlayer player, ServantEntity servant, float desire) {
        if (servant == null || desire < 0.66F) {
            return false;
        }
        float clamped = Math.max(0.0F, Math.min(1.0F, desire));
        // Worked numbers: desire 0.66 gives 0.18; desire 0.9 gives 0.18 + 0.24 × 1.7 = 0.588;
        // desire 1.0 or more is clamped to 1.0 and gives 0.758.
        float chance = 0.18F + (clamped - 0.66F) * 1.7F;
        if (servant.getRandom().nextFloat() > Math.min(0.82F, chance)) {
            return false;
        }
        // 自動宣言不扣令咒，只用魔力和冷卻控制節奏。
        return activate(player, servant, SILENT_FAILURE);
    }

    public static float pranaCost() {
        return PRANA_COST;
    }

    public static int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    /**
     * Shared gate for every entry point. The state checks run first, so nothing is charged when
     * they fail. Prana is then taken with trySpendPrana and the class switch runs the ability. If
     * the ability returns false (no target, a sequence already running, no server level), the
     * prana is added back and no cooldown is set.
     */
    private static boolean activate(ServerPlayer player, ServantEntity servant, Consumer<Component> failure) {
        if (servant.isSpiritForm()) {
            failure.accept(Component.translatable("message.fateprototype.noble_phantasm_spirit_form"));
            return false;
        }
        if (servant.isCombatLocked()) {
            failure.accept(Component.translatable("message.fateprototype.noble_phantasm_locked"));
            return false;
        }
        if (servant.getNoblePhantasmCooldownTicks() > 0) {
            failure.accept(Component.translatable(
                    "message.fateprototype.noble_phantasm_cooldown",
                    formatTicks(servant.getNoblePhantasmCooldownTicks())
            ));
            return false;
        }
        // If the player lacks prana, nothing is spent, and the message shows current prana and the
        // cost, both rounded by format, for example "40" against "72".
        if (!MasterData.trySpendPrana(player, PRANA_COST)) {
            failure.accept(Component.translatable(
                    "message.fateprototype.not_enough_prana",
                    format(MasterData.getPrana(player)),
                    format(PRANA_COST)
            ));
            return false;
        }

        // The switch expression covers every ServantClass constant without a default, so a new
        // constant in the enum will not compile until a case is added here.
        boolean used = switch (servant.getServantClass()) {
            case SABER -> saberExcalibur(servant);
            case ARCHER -> archerProjectionField(failure, servant);
            case LANCER -> lancerGaeBolg(failure, servant);
            case RIDER -> riderBellerophon(servant);
            case CASTER -> casterTerritory(player, servant);
            case ASSASSIN -> assassinTsubameGaeshi(failure, servant);
            case BERSERKER -> berserkerNineLives(servant);
        };
        if (!used) {
            MasterData.addPrana(player, PRANA_COST);
            return false;
        }

        // The cooldown is set only here, after the ability has accepted.
        servant.setNoblePhantasmCooldownTicks(COOLDOWN_TICKS);
        return true;
    }

    /**
     * Starts the Saber beam instead of resolving it. It aims, freezes and slows the servant, plays
     * the charge cues and registers an ExcaliburSequence whose damage lands at age 39 in
     * tickExcaliburSequence. It returns false, so the prana is refunded, when the servant is not
     * on a server level or already has a beam running.
     */
    private static boolean saberExcalibur(ServantEntity servant) {
        if (!(servant.level() instanceof ServerLevel level) || ACTIVE_EXCALIBURS.containsKey(servant.getUUID())) {
            return false;
        }

        // The origin sits 0.15 below the eye. tickExcaliburSequence recomputes it the same way
        // every tick, so the beam starts wherever the servant has drifted to.
        Vec3 origin = servant.getEyePosition().add(0.0, -0.15, 0.0);
        Vec3 direction = aimDirection(servant, EXCALIBUR_LENGTH);
        // aimDirection can give a near-zero vector when the target's eye coincides with the
        // servant's, so the beam falls back to +Z before normalizing.
        if (direction.lengthSqr() < 0.0001) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        direction = direction.normalize();
        faceDirection(servant, direction);
        servant.swing(InteractionHand.MAIN_HAND, true);
        servant.getNavigation().stop();
        servant.setDeltaMovement(Vec3.ZERO);
        servant.triggerNoblePhantasmAnimation(EXCALIBUR_END_TICKS);
        // Slowness lasts 58 − 34 + 27 = 51 ticks at amplifier 6, with particles and icon hidden,
        // so the servant stays nearly rooted through the release and damage ticks.
        servant.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN,
                EXCALIBUR_END_TICKS - EXCALIBUR_RELEASE_TICK + 27,
                6,
                false,
                false,
                false
        ));
        // The direction is fixed here; later ticks turn the servant toward it but never re-aim.
        ACTIVE_EXCALIBURS.put(servant.getUUID(), new ExcaliburSequence(direction));
        ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.EXCALIBUR_CHARGE,
                servant.position().add(0.0, servant.getBbHeight() * 0.55, 0.0), origin.add(0.0, 1.1, 0.0), 1.0F);
        spawnExcaliburChargeParticles(level, servant, origin, direction, 0);
        level.playSound(null, servant.getX(), servant.getY(), servant.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.35F);
        level.playSound(null, servant.getX(), servant.getY(), servant.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.75F, 0.72F);
        return true;
    }

    /**
     * Advances every running Excalibur and archer field once per server tick. Each entry is looked
     * up by UUID across all levels and dropped if the servant is missing, dead, in spirit form or
     * not on a server level. Otherwise its age is raised before its tick method runs, so the first
     * tick sees age 1.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips the per-level lookups entirely when nothing is running.
        if (ACTIVE_EXCALIBURS.isEmpty() && ACTIVE_ARCHER_FIELDS.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, ExcaliburSequence>> iterator = ACTIVE_EXCALIBURS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ExcaliburSequence> entry = iterator.next();
            ServantEntity servant = findServant(server, entry.getKey());
            if (servant == null || !servant.isAlive() || servant.isSpiritForm() || !(servant.level() instanceof ServerLevel level)) {
                // Removal goes through the iterator so the map can shrink while it is being
                // walked.
                iterator.remove();
                continue;
            }

            ExcaliburSequence sequence = entry.getValue();
            sequence.age++;
            tickExcaliburSequence(level, servant, sequence);
            // The tick at age 58 still runs before the entry is removed.
            if (sequence.age >= EXCALIBUR_END_TICKS) {
                iterator.remove();
            }
        }

        Iterator<Map.Entry<UUID, ArcherProjectionSequence>> archerIterator = ACTIVE_ARCHER_FIELDS.entrySet().iterator();
        while (archerIterator.hasNext()) {
            Map.Entry<UUID, ArcherProjectionSequence> entry = archerIterator.next();
            ServantEntity servant = findServant(server, entry.getKey());
            if (servant == null || !servant.isAlive() || servant.isSpiritForm() || !(servant.level() instanceof ServerLevel level)) {
                archerIterator.remove();
                continue;
            }

            ArcherProjectionSequence sequence = entry.getValue();
            sequence.age++;
            tickArcherProjectionField(level, servant, sequence);
            // Same pattern here: the tick at age 180 runs, and then the field is removed.
            if (sequence.age >= ARCHER_FIELD_TICKS) {
                archerIterator.remove();
            }
        }
    }

    /**
     * Runs one tick of the beam, keyed on age. Up to age 39 the servant is held and turned toward
     * the stored direction. Charge effects play on ages 5, 10, …, 30. The release swing and sounds
     * play at 34, and at 39 the beam hurts entities, breaks blocks and spawns its effects.
     */
    private static void tickExcaliburSequence(ServerLevel level, ServantEntity servant, ExcaliburSequence sequence) {
        if (sequence.age <= EXCALIBUR_DAMAGE_TICK) {
            servant.getNavigation().stop();
            // Horizontal motion is cut to 12% each tick and vertical motion is zeroed, which stops
            // walking without a teleport.
            servant.setDeltaMovement(servant.getDeltaMovement().multiply(0.12, 0.0, 0.12));
            faceDirection(servant, sequence.direction);
        }

        Vec3 origin = servant.getEyePosition().add(0.0, -0.15, 0.0);
        Vec3 end = origin.add(sequence.direction.scale(EXCALIBUR_LENGTH));
        if (sequence.age < EXCALIBUR_CHARGE_TICKS && sequence.age % 5 == 0) {
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.EXCALIBUR_CHARGE,
                    servant.position().add(0.0, servant.getBbHeight() * 0.55, 0.0), origin.add(0.0, 1.1, 0.0), 0.82F);
            spawnExcaliburChargeParticles(level, servant, origin, sequence.direction, sequence.age);
        }
        if (sequence.age == EXCALIBUR_RELEASE_TICK) {
            servant.swing(InteractionHand.MAIN_HAND, true);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.EXCALIBUR_RELEASE,
                    origin, end, 1.2F);
            level.playSound(null, servant.getX(), servant.getY(), servant.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 0.92F);
            level.playSound(null, servant.getX(), servant.getY(), servant.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9F, 0.62F);
        }
        // Block breaking follows entity damage, so entities are hit before the terrain around them
        // changes. The explosion sound is louder (1.25 against 0.95) when at least one block
        // broke.
        if (sequence.age == EXCALIBUR_DAMAGE_TICK) {
            damageExcaliburLine(servant, origin, sequence.direction);
            int brokenBlocks = destroyExcaliburBlocks(level, origin, sequence.direction);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.EXCALIBUR_BEAM,
                    origin, end, 2.35F);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.EXCALIBUR_IMPACT,
                    origin, end, 2.05F);
            spawnExcaliburBeamParticles(level, origin, end);
            level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.15F, 0.55F);
            level.playSound(null, end.x, end.y, end.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, brokenBlocks > 0 ? 1.25F : 0.95F, 1.18F);
            level.playSound(null, end.x, end.y, end.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.55F, 1.8F);
        }
    }

    /**
     * Hits each valid target whose center lies inside a cylinder of radius 5.5 around the beam,
     * from 0.5 behind the origin to 0.75 past the 34-block end. The box only narrows the entity
     * query. The projection onto direction, which must be unit length, and the perpendicular
     * distance decide the hit.
     */
    private static void damageExcaliburLine(ServantEntity servant, Vec3 origin, Vec3 direction) {
        // The box is widened by only 2 vertically, so for a level beam, entities more than about 2
        // blocks above or below its line are never gathered.
        AABB area = new AABB(origin, origin.add(direction.scale(EXCALIBUR_LENGTH)))
                .inflate(EXCALIBUR_RADIUS, 2.0, EXCALIBUR_RADIUS);
        for (LivingEntity target : servant.level().getEntitiesOfClass(LivingEntity.class, area, target -> isAbilityTarget(servant, target))) {
            Vec3 targetPoint = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            Vec3 toTarget = targetPoint.subtract(origin);
            double along = toTarget.dot(direction);
            if (along < -0.5 || along > EXCALIBUR_LENGTH + 0.75) {
                continue;
            }

            Vec3 closest = origin.add(direction.scale(along));
            if (targetPoint.distanceToSqr(closest) > EXCALIBUR_RADIUS * EXCALIBUR_RADIUS) {
                continue;
            }

            // Example: an enemy servant at 30 of 100 posture (ratio 0.3) takes 32 + 5 = 37, and a
            // guard-broken one takes 42. The ratio is read before damagePosture below, so this
            // hit's own posture damage does not affect its bonus.
            float damage = EXCALIBUR_DAMAGE;
            if (target instanceof ServantEntity enemyServant) {
                float postureRatio = enemyServant.getPosture() / enemyServant.getMaxPosture();
                if (enemyServant.isGuardBroken()) {
                    damage += 10.0F;
                } else if (postureRatio <= 0.35F) {
                    damage += 5.0F;
                }
                enemyServant.damagePosture(EXCALIBUR_POSTURE_DAMAGE, servant);
            }

            target.hurt(servant.damageSources().mobAttack(servant), damage);
            // knockback gets the vector from target to servant, which pushes the target away from
            // the servant.
            target.knockback(1.05, servant.getX() - target.getX(), servant.getZ() - target.getZ());
        }
    }

    /**
     * Breaks blocks in a tapering cylinder along the beam and returns how many broke. It walks
     * every position in the beam's padded bounding box, roughly 45 by 11 by 11 for a beam along
     * one axis. It keeps those whose center projects between 6 and 34.75 along the axis and lies
     * within the local radius, and it stops at 2,200 breaks.
     */
    private static int destroyExcaliburBlocks(ServerLevel level, Vec3 origin, Vec3 direction) {
        Vec3 end = origin.add(direction.scale(EXCALIBUR_LENGTH));
        double padding = EXCALIBUR_BLOCK_RADIUS + 1.0;
        BlockPos min = BlockPos.containing(
                Math.min(origin.x, end.x) - padding,
                Math.min(origin.y, end.y) - padding,
                Math.min(origin.z, end.z) - padding
        );
        BlockPos max = BlockPos.containing(
                Math.max(origin.x, end.x) + padding,
                Math.max(origin.y, end.y) + padding,
                Math.max(origin.z, end.z) + padding
        );

        int broken = 0;
        for (BlockPos scannedPos : BlockPos.betweenClosed(min, max)) {
            if (broken >= EXCALIBUR_MAX_BLOCK_BREAKS) {
                break;
            }

            // betweenClosed reuses one mutable position while iterating, so an immutable copy is
            // taken before the position is used.
            BlockPos pos = scannedPos.immutable();
            Vec3 center = Vec3.atCenterOf(pos);
            Vec3 toBlock = center.subtract(origin);
            double along = toBlock.dot(direction);
            if (along < EXCALIBUR_BLOCK_SAFE_ORIGIN_DISTANCE || along > EXCALIBUR_LENGTH + 0.75) {
                continue;
            }

            Vec3 closest = origin.add(direction.scale(along));
            // The radius stays at the full 4.35 up to 25.16 along the beam and then narrows
            // linearly. At along 30: taper = 1 − 4.84 / 8.84 ≈ 0.452, radius = 4.35 × (0.84 +
            // 0.452 × 0.16) ≈ 3.97. Past 34 the taper clamps to 0, giving 4.35 × 0.84 ≈ 3.65.
            double taper = 1.0 - Math.max(0.0, along - (EXCALIBUR_LENGTH - 8.84)) / 8.84;
            double radius = Math.max(2.45, EXCALIBUR_BLOCK_RADIUS * (0.84 + Math.max(0.0, taper) * 0.16));
            if (center.distanceToSqr(closest) > radius * radius) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (!canExcaliburDestroy(level, pos, state)) {
                continue;
            }

            // destroyBlock with false drops no items. Only breaks that actually happen count
            // toward the cap, and every fourth one spawns debris particles.
            if (level.destroyBlock(pos, false)) {
                broken++;
                if (broken % 4 == 0) {
                    spawnExcaliburBreakParticles(level, center);
                }
            }
        }
        return broken;
    }

    /**
     * Decides whether the beam may break one block. It refuses air, anything holding a fluid
     * (waterlogged blocks included) and the listed blocks; any other block breaks only when its
     * destroy speed is between 0 and 18 inclusive.
     */
    private static boolean canExcaliburDestroy(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }
        if (state.is(Blocks.BEDROCK)
                || state.is(Blocks.OBSIDIAN)
                || state.is(Blocks.CRYING_OBSIDIAN)
                || state.is(Blocks.REINFORCED_DEEPSLATE)
                || state.is(Blocks.END_PORTAL_FRAME)
                || state.is(Blocks.END_PORTAL)
                || state.is(Blocks.END_GATEWAY)
                || state.is(Blocks.NETHER_PORTAL)
                || state.is(Blocks.BARRIER)
                || state.is(Blocks.COMMAND_BLOCK)
                || state.is(Blocks.CHAIN_COMMAND_BLOCK)
                || state.is(Blocks.REPEATING_COMMAND_BLOCK)
                || state.is(Blocks.STRUCTURE_BLOCK)
                || state.is(Blocks.STRUCTURE_VOID)
                || state.is(Blocks.JIGSAW)) {
            return false;
        }

        // Unbreakable blocks report a negative destroy speed, which the lower bound excludes.
        float hardness = state.getDestroySpeed(level, pos);
        return hardness >= 0.0F && hardness <= EXCALIBUR_MAX_BREAK_HARDNESS;
    }

    /**
     * Debris burst for broken blocks; about one call in three also adds a single explosion
     * particle.
     */
    private static void spawnExcaliburBreakParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 12, 0.32, 0.28, 0.32, 0.07);
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 9, 0.26, 0.24, 0.26, 0.075);
        if (level.random.nextFloat() < 0.34F) {
            level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Starts the Archer field around the target's feet. It needs a target from findTarget and no
     * field already running for this servant. It then holds and faces the servant, grants brief
     * slowness and resistance, and stores an ArcherProjectionSequence with the target UUID and a
     * fixed center.
     */
    private static boolean archerProjectionField(Consumer<Component> failure, ServantEntity servant) {
        if (ACTIVE_ARCHER_FIELDS.containsKey(servant.getUUID())) {
            return false;
        }
        LivingEntity target = findTarget(servant, TARGET_RANGE).orElse(null);
        if (target == null) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }

        // The center is captured once, so the field stays where the target stood even if the
        // target moves away.
        Vec3 center = target.position();
        Vec3 servantCenter = servant.position().add(0.0, servant.getBbHeight() * 0.55, 0.0);
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        servant.swing(InteractionHand.MAIN_HAND, true);
        servant.getNavigation().stop();
        servant.setDeltaMovement(Vec3.ZERO);
        servant.triggerNoblePhantasmAnimation(EXCALIBUR_END_TICKS);
        servant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ARCHER_PROJECTION_TICKS + 12, 4, false, false, false));
        servant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, ARCHER_PROJECTION_TICKS + 16, 0, false, false, false));
        faceDirection(servant, targetCenter.subtract(servantCenter));
        ACTIVE_ARCHER_FIELDS.put(servant.getUUID(), new ArcherProjectionSequence(target.getUUID(), center));

        if (servant.level() instanceof ServerLevel level) {
            Vec3 visualCenter = center.add(0.0, 0.65, 0.0);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.ARCHER_PROJECTION_FIELD,
                    servantCenter, visualCenter, 1.2F);
            spawnArcherProjectionParticles(level, center, 0);
            level.playSound(null, servant.getX(), servant.getY(), servant.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8F, 1.55F);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.65F);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 0.85F, 0.72F);
        }
        return true;
    }

    /**
     * Runs one tick of the field. The locked target is resolved again every tick, and during the
     * first 28 ticks the servant is held and turned toward it. Visuals refresh every 10 ticks and
     * the slow-and-posture pulse fires every 20. Volleys fire at ages 34, 52, …, 178 (nine in
     * all), and blade rain falls at 50, 82, 114, 146 and 178.
     */
    private static void tickArcherProjectionField(ServerLevel level, ServantEntity servant, ArcherProjectionSequence sequence) {
        LivingEntity lockedTarget = findArcherFieldTarget(level, servant, sequence).orElse(null);
        if (sequence.age <= ARCHER_PROJECTION_TICKS) {
            servant.getNavigation().stop();
            servant.setDeltaMovement(servant.getDeltaMovement().multiply(0.15, 0.0, 0.15));
            if (lockedTarget != null) {
                faceDirection(servant, lockedTarget.position().subtract(servant.position()));
            }
        }

        // Visual strength drops from 1.1 to 0.78 once the projection phase ends at age 28.
        if (sequence.age % 10 == 0) {
            Vec3 servantCenter = servant.position().add(0.0, servant.getBbHeight() * 0.55, 0.0);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.ARCHER_PROJECTION_FIELD,
                    servantCenter, sequence.center.add(0.0, 0.65, 0.0), sequence.age < ARCHER_PROJECTION_TICKS ? 1.1F : 0.78F);
        }
        if (sequence.age < ARCHER_PROJECTION_TICKS && sequence.age % 6 == 0) {
            spawnArcherProjectionParticles(level, sequence.center, sequence.age);
        }
        if (sequence.age % 20 == 0) {
            applyArcherFieldPressure(servant, sequence.center);
        }
        // wave is incremented before the volley, so the first volley sees wave 1.
        if (sequence.age >= ARCHER_FIRST_WAVE_TICK && (sequence.age - ARCHER_FIRST_WAVE_TICK) % ARCHER_WAVE_INTERVAL == 0) {
            sequence.wave++;
            archerProjectionVolley(level, servant, sequence, lockedTarget);
        }
        if (sequence.age >= 50 && (sequence.age - 50) % 32 == 0) {
            archerBladeRain(level, servant, sequence);
        }
    }

    /**
     * Keeps the originally locked entity while it is a valid target within 12.5 blocks of the
     * field center. Otherwise it picks the valid entity nearest the center from a box reaching 11
     * blocks out on each axis, and returns empty when there is none.
     */
    private static Optional<LivingEntity> findArcherFieldTarget(ServerLevel level, ServantEntity servant, ArcherProjectionSequence sequence) {
        Entity locked = level.getEntity(sequence.targetId);
        if (locked instanceof LivingEntity living
                && isAbilityTarget(servant, living)
                && living.position().distanceToSqr(sequence.center) <= (ARCHER_FIELD_RADIUS + 4.0) * (ARCHER_FIELD_RADIUS + 4.0)) {
            return Optional.of(living);
        }
        return level.getEntitiesOfClass(
                        LivingEntity.class,
                        new AABB(sequence.center, sequence.center).inflate(ARCHER_FIELD_RADIUS + 2.5),
                        target -> isAbilityTarget(servant, target)
                ).stream()
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(sequence.center)));
    }

    /**
     * Fires one volley at the locked target's body (0.42 of its height), or without a target at a
     * random point within 1.75 blocks of the center on each horizontal axis. Blade count is 5 plus
     * the wave number capped at 4: six, seven, eight, then nine from wave four on. The blades are
     * only visual; the damage comes from one damageArea call at the aim point.
     */
    private static void archerProjectionVolley(ServerLevel level, ServantEntity servant, ArcherProjectionSequence sequence, LivingEntity lockedTarget) {
        Vec3 aim = lockedTarget == null
                ? sequence.center.add((servant.getRandom().nextDouble() - 0.5) * 3.5, 0.0, (servant.getRandom().nextDouble() - 0.5) * 3.5)
                : lockedTarget.position().add(0.0, lockedTarget.getBbHeight() * 0.42, 0.0);
        int blades = 5 + Math.min(4, sequence.wave);
        for (int i = 0; i < blades; i++) {
            // Blades are spread evenly around a ring of radius 4.6, 5.3 or 6.0 that turns 0.07
            // radians per tick of age, starting 2.3 to 3.26 blocks above the aim.
            double angle = i * Math.PI * 2.0 / blades + sequence.age * 0.07;
            double radius = 4.6 + (i % 3) * 0.7;
            Vec3 start = aim.add(Math.cos(angle) * radius, 2.3 + (i % 4) * 0.32, Math.sin(angle) * radius);
            Vec3 impact = aim.add((servant.getRandom().nextDouble() - 0.5) * 1.2, 0.0, (servant.getRandom().nextDouble() - 0.5) * 1.2);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.ARCHER_BARRAGE,
                    start, impact, 1.0F);
            spawnLine(level, start, impact, ParticleTypes.ENCHANTED_HIT, 6, 0.025);
        }
        damageArea(servant, aim, 2.7, ARCHER_WAVE_DAMAGE, ARCHER_WAVE_POSTURE, 0.18);
        level.playSound(null, aim.x, aim.y, aim.z, SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.95F, 0.78F + sequence.wave * 0.03F);
        level.playSound(null, aim.x, aim.y, aim.z, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.45F, 1.45F);
        if (sequence.wave % 2 == 0) {
            // The glass sound plays only on even waves.
            level.playSound(null, aim.x, aim.y, aim.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.32F, 1.85F);
        }
    }

    /**
     * Drops five blades at random points within 82% of the field radius (about 7 blocks) of the
     * center. Each impact runs its own damageArea of half-width 1.35 with 10 posture.
     */
    private static void archerBladeRain(ServerLevel level, ServantEntity servant, ArcherProjectionSequence sequence) {
        int impacts = 5;
        for (int i = 0; i < impacts; i++) {
            double angle = servant.getRandom().nextDouble() * Math.PI * 2.0;
            double radius = servant.getRandom().nextDouble() * ARCHER_FIELD_RADIUS * 0.82;
            Vec3 impact = sequence.center.add(Math.cos(angle) * radius, 0.18, Math.sin(angle) * radius);
            Vec3 start = impact.add((servant.getRandom().nextDouble() - 0.5) * 1.6, 6.2 + i * 0.18, (servant.getRandom().nextDouble() - 0.5) * 1.6);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.ARCHER_BLADE_RAIN,
                    start, impact, 0.92F);
            damageArea(servant, impact, 1.35, ARCHER_RAIN_DAMAGE, 10.0F, 0.08);
            spawnLine(level, start, impact, ParticleTypes.CRIT, 5, 0.035);
        }
        level.playSound(null, sequence.center.x, sequence.center.y, sequence.center.z, SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 0.7F, 1.2F);
    }

    private static void applyArcherFieldPressure(ServantEntity servant, Vec3 center) {
        for (LivingEntity target : servant.level().getEntitiesOfClass(
                LivingEntity.class,
                new AABB(center, center).inflate(ARCHER_FIELD_RADIUS),
                target -> isAbilityTarget(servant, target)
        )) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 32, 0, false, false, false));
            if (target instanceof ServantEntity enemyServant) {
                enemyServant.damagePosture(5.0F, servant);
            }
        }
    }

    /**
     * Field particles widen slowly with age: spread = 0.3 × min(8.5, 3 + age × 0.018 + 1.4), which
     * gives 1.32 at age 0 and about 1.45 at age 24.
     */
    private static void spawnArcherProjectionParticles(ServerLevel level, Vec3 center, int age) {
        double radius = 3.0 + age * 0.018;
        double spread = Math.min(ARCHER_FIELD_RADIUS, radius + 1.4) * 0.30;
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y + 0.85, center.z, 26, spread, 0.52, spread, 0.03);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y + 0.95, center.z, 18, spread * 0.82, 0.46, spread * 0.82, 0.045);
        level.sendParticles(ParticleTypes.CRIT, center.x, center.y + 1.05, center.z, 14, spread * 0.62, 0.42, spread * 0.62, 0.035);
    }

    /**
     * Lancer strike, resolved at once. With a target from findTarget, the servant lunges toward it
     * horizontally, and the target takes 26 damage and light knockback, plus 58 posture after the
     * damage if it is a servant. A spark line is drawn between the two. Without a target it
     * reports the failure and returns false.
     */
    private static boolean lancerGaeBolg(Consumer<Component> failure, ServantEntity servant) {
        LivingEntity target = findTarget(servant, TARGET_RANGE).orElse(null);
        if (target == null) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }

        Vec3 origin = servant.position().add(0.0, servant.getBbHeight() * 0.55, 0.0);
        Vec3 targetPoint = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
        servant.swing(InteractionHand.MAIN_HAND, true);
        servant.setDeltaMovement(horizontalDirection(servant, target).scale(0.9).add(0.0, 0.12, 0.0));
        // Flags the servant's changed velocity so the lunge is synced rather than waiting for
        // regular motion updates.
        servant.hasImpulse = true;
        target.hurt(servant.damageSources().mobAttack(servant), 26.0F);
        target.knockback(0.62, servant.getX() - target.getX(), servant.getZ() - target.getZ());
        if (target instanceof ServantEntity enemyServant) {
            enemyServant.damagePosture(58.0F, servant);
        }

        if (servant.level() instanceof ServerLevel level) {
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.NOBLE_PHANTASM,
                    origin, targetPoint, 1.2F);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.SLASH_TRAIL,
                    origin, targetPoint, 1.3F);
            spawnLine(level, origin, targetPoint, ParticleTypes.ELECTRIC_SPARK, 26, 0.05);
            level.playSound(null, targetPoint.x, targetPoint.y, targetPoint.z, SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1.0F, 0.65F);
        }
        return true;
    }

    /**
     * Rider charge. It aims at a target if findTarget finds one within 14, otherwise along the
     * look vector. It launches the servant at 1.75 along that direction plus a small lift, and
     * damages a 14-block line of radius 2.3 for 18 damage, 34 posture and 1.15 knockback. It
     * always returns true.
     */
    private static boolean riderBellerophon(ServantEntity servant) {
        Vec3 origin = servant.position().add(0.0, servant.getBbHeight() * 0.5, 0.0);
        Vec3 direction = aimDirection(servant, 14.0);
        Vec3 end = origin.add(direction.scale(14.0));
        servant.swing(InteractionHand.MAIN_HAND, true);
        servant.setDeltaMovement(direction.scale(1.75).add(0.0, 0.15, 0.0));
        servant.hasImpulse = true;
        // The line is measured from the starting position in the same call, not along the path the
        // servant then travels.
        damageLine(servant, origin, direction, 14.0, 2.3, 18.0F, 34.0F, 1.15);

        if (servant.level() instanceof ServerLevel level) {
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.NOBLE_PHANTASM,
                    origin, end, 1.25F);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.DASH_TRAIL,
                    origin, end, 1.45F);
            spawnLine(level, origin, end, ParticleTypes.CLOUD, 24, 0.18);
            level.playSound(null, servant.getX(), servant.getY(), servant.getZ(), SoundEvents.HORSE_GALLOP, SoundSource.PLAYERS, 1.1F, 0.75F);
            level.playSound(null, end.x, end.y, end.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.65F, 1.6F);
        }
        return true;
    }

    /**
     * Caster field. It is centered on the servant's current AI target when that target is within
     * 24 blocks and visible, otherwise on the servant itself. It damages every valid target in a
     * 6-block box, gives the servant Regeneration II and Resistance II for 160 ticks, and buffs
     * the master. It always returns true.
     */
    private static boolean casterTerritory(ServerPlayer player, ServantEntity servant) {
        // Unlike findTarget, this takes getTarget as it is, without the isAbilityTarget check or a
        // search for another entity.
        Vec3 center = Optional.ofNullable(servant.getTarget())
                .filter(target -> servant.distanceToSqr(target) <= TARGET_RANGE * TARGET_RANGE && servant.hasLineOfSight(target))
                .map(LivingEntity::position)
                .orElse(servant.position());
        servant.swing(InteractionHand.MAIN_HAND, true);
        damageArea(servant, center, 6.0, 14.0F, 30.0F, 0.20);
        servant.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 160, 1));
        servant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 1));
        applyCasterMasterNobleBuff(player, servant);
        if (servant.level() instanceof ServerLevel level) {
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.NOBLE_PHANTASM,
                    center.add(0.0, 0.7, 0.0), center, 1.2F);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.MAGIC_CIRCLE,
                    center.add(0.0, 0.5, 0.0), center, 1.45F);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y + 0.85, center.z, 46, 1.9, 0.8, 1.9, 0.035);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.0F, 0.9F);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.7F);
        }
        return true;
    }

    /**
     * Gives the master Strength III, Resistance II, Speed II, Regeneration III and Absorption IV,
     * each with particles hidden and the icon shown, plus a magic circle effect at the master.
     */
    private static void applyCasterMasterNobleBuff(ServerPlayer master, ServantEntity caster) {
        // 11 × 60 + 20 = 680 ticks, which is 34 seconds at 20 ticks per second.
        int durationTicks = 11 * 60 + 20;
        master.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, durationTicks, 2, false, false, true));
        master.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, durationTicks, 1, false, false, true));
        master.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, durationTicks, 1, false, false, true));
        master.addEffect(new MobEffectInstance(MobEffects.REGENERATION, durationTicks, 2, false, false, true));
        master.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, durationTicks, 3, false, false, true));
        if (caster.level() instanceof ServerLevel level) {
            Vec3 masterCenter = master.position().add(0.0, master.getBbHeight() * 0.45, 0.0);
            ServantVisualEffects.send(level, caster.getServantClass(), ServantVisualEffect.MAGIC_CIRCLE,
                    masterCenter, masterCenter, 1.2F);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, masterCenter.x, masterCenter.y, masterCenter.z, 42, 0.68, 0.74, 0.68, 0.045);
        }
    }

    /**
     * Assassin strike. It teleports the servant 1.25 blocks behind the target, based on the
     * target's horizontal facing, at the target's own height. It then grants Invisibility and
     * Speed II for 100 ticks and deals 24 damage, plus 46 posture to a servant. Without a target
     * it reports the failure and returns false.
     */
    private static boolean assassinTsubameGaeshi(Consumer<Component> failure, ServantEntity servant) {
        LivingEntity target = findTarget(servant, TARGET_RANGE).orElse(null);
        if (target == null) {
            failure.accept(Component.translatable("message.fateprototype.no_ability_target"));
            return false;
        }

        Vec3 behind = horizontalLook(target);
        Vec3 destination = target.position().subtract(behind.scale(1.25));
        // The start point is captured before the teleport, so the vanish effect runs from where
        // the servant was to the target.
        Vec3 origin = servant.position().add(0.0, servant.getBbHeight() * 0.55, 0.0);
        servant.teleportTo(destination.x, target.getY(), destination.z);
        servant.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0));
        servant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1));
        servant.swing(InteractionHand.MAIN_HAND, true);
        target.hurt(servant.damageSources().mobAttack(servant), 24.0F);
        if (target instanceof ServantEntity enemyServant) {
            enemyServant.damagePosture(46.0F, servant);
        }

        Vec3 targetPoint = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
        if (servant.level() instanceof ServerLevel level) {
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.VANISH,
                    origin, targetPoint, 1.2F);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.NOBLE_PHANTASM,
                    origin, targetPoint, 1.0F);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.SLASH_TRAIL,
                    servant.position().add(0.0, 1.0, 0.0), targetPoint, 1.25F);
            spawnLine(level, servant.position().add(0.0, 1.0, 0.0), targetPoint, ParticleTypes.SWEEP_ATTACK, 3, 0.02);
            level.playSound(null, targetPoint.x, targetPoint.y, targetPoint.z, SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0F, 0.85F);
            level.playSound(null, targetPoint.x, targetPoint.y, targetPoint.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.65F, 1.8F);
        }
        return true;
    }

    /**
     * Berserker burst centered on the servant. It starts the rage state and Strength II for 160
     * ticks, then hits every valid target in a 5.2-block box for 20 damage, 42 posture and 0.82
     * knockback, with nine particle spokes. It always returns true.
     */
    private static boolean berserkerNineLives(ServantEntity servant) {
        Vec3 center = servant.position().add(0.0, servant.getBbHeight() * 0.45, 0.0);
        servant.startBerserkerRage();
        servant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 160, 1));
        servant.swing(InteractionHand.MAIN_HAND, true);
        damageArea(servant, center, 5.2, 20.0F, 42.0F, 0.82);
        if (servant.level() instanceof ServerLevel level) {
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.NOBLE_PHANTASM,
                    center, center, 1.35F);
            ServantVisualEffects.send(level, servant.getServantClass(), ServantVisualEffect.RAGE_AURA,
                    center, center, 1.65F);
            // Nine spokes 40 degrees apart, each 4.5 blocks long and rising 0.25.
            for (int i = 0; i < 9; i++) {
                double angle = i * Math.PI * 2.0 / 9.0;
                Vec3 end = center.add(Math.cos(angle) * 4.5, 0.25, Math.sin(angle) * 4.5);
                spawnLine(level, center, end, ParticleTypes.CRIT, 8, 0.08);
            }
            level.playSound(null, center.x, center.y, center.z, SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.05F, 0.85F);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.75F, 1.55F);
        }
        return true;
    }

    /**
     * Shared line hit used by the rider. It uses the same cylinder test as damageExcaliburLine,
     * reaching 0.5 behind the origin and 0.5 past the end, with a box widened 1.6 vertically.
     * Posture is applied after damage, with no posture bonus.
     */
    private static void damageLine(ServantEntity servant, Vec3 origin, Vec3 direction, double length, double radius, float damage, float postureDamage, double knockback) {
        AABB area = new AABB(origin, origin.add(direction.scale(length))).inflate(radius, 1.6, radius);
        for (LivingEntity target : servant.level().getEntitiesOfClass(LivingEntity.class, area, target -> isAbilityTarget(servant, target))) {
            Vec3 targetPoint = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            Vec3 toTarget = targetPoint.subtract(origin);
            double along = toTarget.dot(direction);
            if (along < -0.5 || along > length + 0.5) {
                continue;
            }
            Vec3 closest = origin.add(direction.scale(along));
            if (targetPoint.distanceToSqr(closest) > radius * radius) {
                continue;
            }
            target.hurt(servant.damageSources().mobAttack(servant), damage);
            target.knockback(knockback, servant.getX() - target.getX(), servant.getZ() - target.getZ());
            if (target instanceof ServantEntity enemyServant) {
                enemyServant.damagePosture(postureDamage, servant);
            }
        }
    }

    /**
     * Hits every valid target whose box touches a cube of half-width radius around center, not a
     * sphere. For radius 6 the cube's corners lie about 10.4 blocks from center. Posture is
     * applied after damage.
     */
    private static void damageArea(ServantEntity servant, Vec3 center, double radius, float damage, float postureDamage, double knockback) {
        for (LivingEntity target : servant.level().getEntitiesOfClass(
                LivingEntity.class,
                new AABB(center, center).inflate(radius),
                target -> isAbilityTarget(servant, target)
        )) {
            target.hurt(servant.damageSources().mobAttack(servant), damage);
            target.knockback(knockback, servant.getX() - target.getX(), servant.getZ() - target.getZ());
            if (target instanceof ServantEntity enemyServant) {
                enemyServant.damagePosture(postureDamage, servant);
            }
        }
    }

    /**
     * Picks an ability target within range. The servant's current target wins if it is valid, in
     * range and visible; otherwise it takes the nearest entity that passes the same three checks,
     * or returns empty.
     */
    private static Optional<LivingEntity> findTarget(ServantEntity servant, double range) {
        LivingEntity current = servant.getTarget();
        if (current != null
                && isAbilityTarget(servant, current)
                && servant.distanceToSqr(current) <= range * range
                && servant.hasLineOfSight(current)) {
            return Optional.of(current);
        }
        // The box query only pre-filters; the squared distance check trims it to a sphere of the
        // given range.
        return servant.level()
                .getEntitiesOfClass(LivingEntity.class, servant.getBoundingBox().inflate(range), target -> isAbilityTarget(servant, target) && servant.distanceToSqr(target) <= range * range && servant.hasLineOfSight(target))
                .stream()
                .min(Comparator.comparingDouble(servant::distanceToSqr));
    }

    /**
     * A valid target is alive, is not the servant itself, is allowed by ServantTargeting and can
     * be attacked by the servant. Every damage pass and target search here goes through this
     * check.
     */
    private static boolean isAbilityTarget(ServantEntity servant, LivingEntity target) {
        return target.isAlive()
                && target != servant
                && ServantTargeting.isAllowedServantTarget(servant, target)
                && servant.canAttack(target);
    }

    /**
     * Returns the unit vector from the servant's eye toward a found target's eye, else the
     * servant's look vector, else +Z when the look vector is near zero.
     */
    private static Vec3 aimDirection(ServantEntity servant, double range) {
        LivingEntity target = findTarget(servant, range).orElse(null);
        if (target != null) {
            return target.getEyePosition().subtract(servant.getEyePosition()).normalize();
        }
        Vec3 look = servant.getLookAngle();
        return look.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : look.normalize();
    }

    /**
     * Horizontal unit vector from one entity to another, falling back to the first entity's
     * horizontal look when both stand at the same x and z.
     */
    private static Vec3 horizontalDirection(LivingEntity from, LivingEntity to) {
        Vec3 direction = to.position().subtract(from.position());
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        return horizontal.lengthSqr() < 0.0001 ? horizontalLook(from) : horizontal.normalize();
    }

    /**
     * Look vector flattened to the horizontal plane. Looking straight up or down leaves almost
     * nothing, so it falls back to +Z.
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        return horizontal.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : horizontal.normalize();
    }

    /**
     * Sets entity, head and body yaw together so all three agree; pitch is left as it was.
     */
    private static void faceDirection(ServantEntity servant, Vec3 direction) {
        float yaw = yawFromDirection(direction);
        servant.setYRot(yaw);
        servant.setYHeadRot(yaw);
        servant.setYBodyRot(yaw);
    }

    private static float yawFromDirection(Vec3 direction) {
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        if (horizontal.lengthSqr() < 0.0001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        // Converts to game yaw, where 0 faces +Z. +Z gives atan2(1, 0) = 90, minus 90 = 0; +X
        // gives 0 − 90 = −90.
        return (float) (Math.toDegrees(Math.atan2(horizontal.normalize().z, horizontal.normalize().x)) - 90.0);
    }

    /**
     * Charge visuals: a dense line from the body center to a point just ahead of the origin, plus
     * bursts at the origin. The end-rod count grows with age, from 18 at age 0 to 48 from age 30.
     */
    private static void spawnExcaliburChargeParticles(ServerLevel level, ServantEntity servant, Vec3 origin, Vec3 direction, int age) {
        Vec3 center = servant.position().add(0.0, servant.getBbHeight() * 0.55, 0.0);
        spawnLine(level, center.add(0.0, 0.15, 0.0), origin.add(direction.scale(1.1)).add(0.0, 1.0, 0.0), ParticleTypes.END_ROD, 82, 0.1);
        level.sendParticles(ParticleTypes.END_ROD, origin.x, origin.y + 0.75, origin.z, Math.min(48, 18 + age), 0.34, 0.44, 0.34, 0.06);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, origin.x, origin.y + 0.65, origin.z, 24, 0.32, 0.42, 0.32, 0.06);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, origin.x, origin.y + 0.75, origin.z, 22, 0.38, 0.36, 0.38, 0.045);
    }

    /**
     * Beam visuals from origin to end, a cloud trail 0.45 lower, and an impact burst at the end.
     */
    private static void spawnExcaliburBeamParticles(ServerLevel level, Vec3 origin, Vec3 end) {
        spawnLine(level, origin, end, ParticleTypes.END_ROD, 170, 0.2);
        spawnLine(level, origin, end, ParticleTypes.ELECTRIC_SPARK, 120, 0.26);
        spawnLine(level, origin, end, ParticleTypes.ENCHANTED_HIT, 100, 0.24);
        spawnLine(level, origin.add(0.0, -0.45, 0.0), end.add(0.0, -0.45, 0.0), ParticleTypes.CLOUD, 54, 0.42);
        level.sendParticles(ParticleTypes.EXPLOSION, end.x, end.y, end.z, 3, 0.42, 0.3, 0.42, 0.0);
        level.sendParticles(ParticleTypes.END_ROD, end.x, end.y + 0.2, end.z, 70, 1.15, 0.68, 1.15, 0.075);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, end.x, end.y + 0.2, end.z, 54, 0.95, 0.58, 0.95, 0.09);
    }

    /**
     * Looks the UUID up in each server level and returns the first ServantEntity found, or null,
     * which onServerTick treats as the end of the sequence.
     */
    private static ServantEntity findServant(MinecraftServer server, UUID servantId) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(servantId);
            if (entity instanceof ServantEntity servant) {
                return servant;
            }
        }
        return null;
    }

    /**
     * Spreads count particles evenly from start to end, both ends included; count 1 puts one
     * particle at start, and 0 sends none. Each particle is sent separately with the given spread.
     */
    private static void spawnLine(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle, int count, double spread) {
        for (int i = 0; i < count; i++) {
            double step = count <= 1 ? 0.0 : i / (double) (count - 1);
            Vec3 point = start.lerp(end, step);
            level.sendParticles(particle, point.x, point.y, point.z, 1, spread, spread, spread, 0.025);
        }
    }

    /**
     * Success text with the ability name and the master's prana as read when the message is built.
     */
    private static MutableComponent successMessage(ServerPlayer player, ServantEntity servant) {
        return Component.translatable(
                "message.fateprototype.noble_phantasm_used",
                displayName(servant.getServantClass()),
                format(MasterData.getPrana(player))
        );
    }

    /**
     * A fixed name per class, passed as a literal argument rather than a translation key.
     */
    private static String displayName(ServantClass servantClass) {
        return switch (servantClass) {
            case SABER -> "Excalibur";
            case ARCHER -> "Unlimited Blade Works";
            case LANCER -> "Gae Bolg";
            case RIDER -> "Bellerophon";
            case CASTER -> "Territory Creation";
            case ASSASSIN -> "Tsubame Gaeshi";
            case BERSERKER -> "Nine Lives";
        };
    }

    /**
     * Converts ticks to seconds with one decimal, using Locale.ROOT so the separator is always a
     * dot: 1,200 gives "60.0" and 30 gives "1.5".
     */
    private static String formatTicks(int ticks) {
        return String.format(Locale.ROOT, "%.1f", ticks / 20.0F);
    }

    /**
     * Rounds to a whole number with no decimals; for example, 71.6 gives "72".
     */
    private static String format(float value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    /**
     * State of one running beam: the direction fixed at cast and the age advanced by onServerTick.
     */
    private static final class ExcaliburSequence {
        private final Vec3 direction;
        private int age;

        private ExcaliburSequence(Vec3 direction) {
            this.direction = direction;
        }
    }

    /**
     * State of one running field: the target locked at cast, the fixed center, the age advanced by
     * onServerTick and the number of volleys fired.
     */
    private static final class ArcherProjectionSequence {
        private final UUID targetId;
        private final Vec3 center;
        private int age;
        private int wave;

        private ArcherProjectionSequence(UUID targetId, Vec3 center) {
            this.targetId = targetId;
            this.center = center;
        }
    }
}
