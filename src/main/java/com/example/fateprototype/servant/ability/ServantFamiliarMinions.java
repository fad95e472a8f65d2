/*
 * Spawns short-lived helper mobs for a caster servant and keeps them in a static map that a
 * per-tick handler walks to steer, expire and clean them up. summon tops the caster's roster up to
 * the cap and records each familiar with its caster, first target and expiry tick. onServerTick
 * looks each familiar and its caster up across all levels. It dismisses familiars whose caster is
 * gone or whose time has run out, reassigns targets, and applies close-range slowness and posture
 * damage. The drop and experience handlers strip loot from mapped familiars, and canFamiliarAttack
 * answers whether a given target is allowed.
 */
package com.example.fateprototype.servant.ability;

import com.example.fateprototype.entity.CasterFamiliarEntity;
import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.registry.ModEntityTypes;
import com.example.fateprototype.servant.ServantTargeting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "fateprototype")
public final class ServantFamiliarMinions {
    /**
     * Cap on tracked familiars per caster; summon only fills the gap, so with 1 already active it
     * spawns 3.
     */
    private static final int MAX_ACTIVE_PER_CASTER = 4;
    /**
     * Lifetime bounds in ticks, 900 to 1200, which is 45 to 60 seconds at 20 ticks per second.
     */
    private static final int MIN_LIFETIME_TICKS = 20 * 45;
    private static final int MAX_LIFETIME_TICKS = 20 * 60;
    // Active familiars keyed by their entity UUID.
    private static final Map<UUID, FamiliarData> FAMILIARS = new HashMap<>();

    private ServantFamiliarMinions() {
    }

    /**
     * Returns false without spawning off the server, when the caster's current target fails
     * isValidTarget, or when the cap is reached; otherwise returns true even if every create call
     * gave null and nothing spawned.
     */
    public static boolean summon(ServerPlayer master, ServantEntity caster) {
        if (!(caster.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        LivingEntity target = caster.getTarget();
        if (!isValidTarget(caster, target)) {
            return false;
        }

        int active = activeCount(caster);
        if (active >= MAX_ACTIVE_PER_CASTER) {
            return false;
        }

        int toSpawn = MAX_ACTIVE_PER_CASTER - active;
        for (int i = 0; i < toSpawn; i++) {
            CasterFamiliarEntity familiar = ModEntityTypes.CASTER_FAMILIAR.get().create(serverLevel);
            if (familiar == null) {
                continue;
            }

            // Spreads familiars evenly on a 1.4-block circle around the caster plus up to 0.45 rad
            // of jitter; with toSpawn 4, i = 1 gives a base angle of pi/2.
            double angle = (Math.PI * 2.0 * i / Math.max(1, toSpawn)) + caster.getRandom().nextDouble() * 0.45D;
            Vec3 spawn = caster.position().add(Math.cos(angle) * 1.4D, 0.15D, Math.sin(angle) * 1.4D);
            familiar.moveTo(spawn.x, spawn.y, spawn.z, caster.getYRot(), 0.0F);
            familiar.bindTo(caster, master);
            familiar.setPersistenceRequired();
            familiar.setCustomName(Component.literal("Caster Familiar"));
            familiar.setCustomNameVisible(false);
            familiar.setCanPickUpLoot(false);
            familiar.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
            // A zero drop chance keeps the iron sword out of death loot, alongside onLivingDrops
            // clearing drops.
            familiar.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            configureFamiliarStats(familiar);
            familiar.setTarget(target);
            // Speed II (amplifier 1) for 60 seconds, with ambient, particles and icon all turned
            // off.
            familiar.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 60, 1, false, false, false));
            serverLevel.addFreshEntity(familiar);

            // nextInt(301) yields 0 to 300, so the lifetime lands in 900 to 1200 ticks inclusive;
            // it is stored as an absolute game time.
            int lifetime = MIN_LIFETIME_TICKS + caster.getRandom().nextInt(MAX_LIFETIME_TICKS - MIN_LIFETIME_TICKS + 1);
            FAMILIARS.put(familiar.getUUID(), new FamiliarData(caster.getUUID(), target.getUUID(), serverLevel.getGameTime() + lifetime));
            serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, spawn.x, spawn.y + 0.45D, spawn.z, 18, 0.28D, 0.25D, 0.28D, 0.05D);
        }

        Vec3 center = caster.position().add(0.0D, caster.getBbHeight() * 0.5D, 0.0D);
        serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 0.85F, 1.15F);
        return true;
    }

    /**
     * Counts map entries rather than live entities, so a familiar that died stays counted until
     * the next tick prunes its entry.
     */
    public static int activeCount(ServantEntity caster) {
        int count = 0;
        UUID casterId = caster.getUUID();
        for (FamiliarData data : FAMILIARS.values()) {
            if (data.casterId.equals(casterId)) {
                count++;
            }
        }
        return count;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (FAMILIARS.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        // Expiry for every familiar is compared against the overworld clock.
        long gameTime = server.overworld().getGameTime();
        // An explicit iterator lets entries be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, FamiliarData>> iterator = FAMILIARS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, FamiliarData> entry = iterator.next();
            Entity entity = findEntity(server, entry.getKey());
            // Familiar not found in any loaded level, or dead: only the entry is dropped, since
            // there is nothing left to discard.
            if (!(entity instanceof CasterFamiliarEntity familiar) || !familiar.isAlive()) {
                iterator.remove();
                continue;
            }

            FamiliarData data = entry.getValue();
            Entity casterEntity = findEntity(server, data.casterId);
            // Caster missing, dead, or lifetime reached: the familiar is removed from the world
            // with a poof and untracked.
            if (!(casterEntity instanceof ServantEntity caster) || !caster.isAlive() || gameTime >= data.expireAt) {
                dismiss(familiar);
                iterator.remove();
                continue;
            }

            // The stored targetId is never rewritten, so a fallback to the caster's current target
            // is re-resolved on every tick.
            LivingEntity target = resolveTarget(server, caster, data.targetId);
            if (target == null) {
                // With no valid target the familiar idles but stays tracked until its caster
                // disappears or it expires.
                familiar.setTarget(null);
                continue;
            }

            // Reference comparison avoids calling setTarget every tick when nothing changed.
            if (familiar.getTarget() != target) {
                familiar.setTarget(target);
            }

            // Once per second, familiars in close range slow the target and wear down a servant's posture.
            if (familiar.tickCount % 20 == 0 && familiar.distanceToSqr(target) <= 3.2D * 3.2D) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
                if (target instanceof ServantEntity enemyServant) {
                    enemyServant.damagePosture(4.0F, caster);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Works because entries are removed only on a later tick, after the familiar is found dead
        // or missing.
        if (FAMILIARS.containsKey(event.getEntity().getUUID())) {
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (FAMILIARS.containsKey(event.getEntity().getUUID())) {
            event.setDroppedExperience(0);
        }
    }

    /**
     * Health is set after the new base so it fills the raised 100 maximum instead of being clamped
     * to the old one.
     */
    private static void configureFamiliarStats(CasterFamiliarEntity familiar) {
        double finalMaxHealth = 100.0D;
        AttributeInstance maxHealth = familiar.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(finalMaxHealth);
            familiar.setHealth((float) finalMaxHealth);
        }

        AttributeInstance attackDamage = familiar.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.setBaseValue(6.0D);
        }

        AttributeInstance movementSpeed = familiar.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.setBaseValue(0.31D);
        }

        AttributeInstance followRange = familiar.getAttribute(Attributes.FOLLOW_RANGE);
        if (followRange != null) {
            followRange.setBaseValue(32.0D);
        }
    }

    /**
     * Rejects the familiar itself, its caster and the caster's owner, and anything at all while
     * the caster is missing, dead or in spirit form; the caster is looked up only in the
     * familiar's own level.
     */
    public static boolean canFamiliarAttack(CasterFamiliarEntity familiar, LivingEntity target) {
        if (familiar == null || target == null || !target.isAlive() || target == familiar) {
            return false;
        }
        UUID casterId = familiar.getCasterId();
        if (casterId == null || !(familiar.level() instanceof ServerLevel level)) {
            return false;
        }
        Entity entity = level.getEntity(casterId);
        if (!(entity instanceof ServantEntity caster) || !caster.isAlive() || caster.isSpiritForm()) {
            return false;
        }
        LivingEntity owner = caster.getOwner();
        if (target == caster || target == owner) {
            return false;
        }
        return isValidTarget(caster, target);
    }

    /**
     * Prefers the target recorded at summon time, searched across all levels, then the caster's
     * present target; null if neither passes isValidTarget.
     */
    private static LivingEntity resolveTarget(MinecraftServer server, ServantEntity caster, UUID targetId) {
        Entity storedTarget = findEntity(server, targetId);
        if (storedTarget instanceof LivingEntity livingTarget && isValidTarget(caster, livingTarget)) {
            return livingTarget;
        }

        LivingEntity currentTarget = caster.getTarget();
        return isValidTarget(caster, currentTarget) ? currentTarget : null;
    }

    /**
     * Shared filter for summon, per-tick retargeting and canFamiliarAttack; null is rejected
     * before any other check.
     */
    private static boolean isValidTarget(ServantEntity caster, LivingEntity target) {
        return target != null
                && target.isAlive()
                && target != caster
                && ServantTargeting.isAllowedServantTarget(caster, target)
                && caster.canAttack(target);
    }

    /**
     * Linear search over every level; the first match wins, and null means the entity is not
     * loaded anywhere.
     */
    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * discard removes the entity without a death, so no drop or experience events fire for
     * dismissed familiars.
     */
    private static void dismiss(CasterFamiliarEntity familiar) {
        if (familiar.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.POOF, familiar.getX(), familiar.getY() + 0.35D, familiar.getZ(), 12, 0.22D, 0.18D, 0.22D, 0.03D);
        }
        familiar.discard();
    }

    /**
     * expireAt is an absolute game tick, not a remaining duration.
     */
    private record FamiliarData(UUID casterId, UUID targetId, long expireAt) {
    }
}
