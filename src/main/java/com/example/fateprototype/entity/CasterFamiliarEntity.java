/*
 * Zombie-based minion that is tied to a caster servant and that servant's master by UUIDs set in
 * bindTo, with both IDs written to and read back from save data. On every server-side AI step it
 * puts out any fire and despawns once the caster can no longer be found in its level. Attack
 * permission goes through ServantFamiliarMinions.canFamiliarAttack in both canAttack and
 * doHurtTarget, so a refused target is dropped at the moment of the hit.
 */
package com.example.fateprototype.entity;

import com.example.fateprototype.servant.ability.ServantFamiliarMinions;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CasterFamiliarEntity extends Zombie {
    private static final String CASTER_ID_TAG = "CasterId";
    private static final String MASTER_ID_TAG = "MasterId";

    private UUID casterId;
    private UUID masterId;

    public CasterFamiliarEntity(EntityType<? extends CasterFamiliarEntity> entityType, Level level) {
        super(entityType, level);
        // Killing a familiar gives no experience.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Zombie.createAttributes();
    }

    /**
     * Until this is called, casterId stays null and the despawn check in aiStep never fires.
     */
    public void bindTo(ServantEntity caster, Player master) {
        this.casterId = caster.getUUID();
        this.masterId = master.getUUID();
    }

    public UUID getCasterId() {
        return casterId;
    }

    public Optional<UUID> getMasterId() {
        return Optional.ofNullable(masterId);
    }

    @Override
    protected void registerGoals() {
        // Does not call super, so only these goals are added and the zombie's own goal set,
        // including its target selection, is left out; lower numbers take priority.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The false flag means the attack goal does not keep chasing a target it cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, false));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.78D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs every step, so a burning familiar is put out on each tick.
        clearFire();
        // A familiar whose caster is no longer present in the level despawns.
        if (!level().isClientSide && casterId != null && resolveCaster() == null) {
            discard();
        }
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return ServantFamiliarMinions.canFamiliarAttack(this, target) && super.canAttack(target);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Non-living targets skip this check and fall through to the normal hit.
        if (target instanceof LivingEntity livingTarget
                && !ServantFamiliarMinions.canFamiliarAttack(this, livingTarget)) {
            // Clearing the target stops the melee goal from retrying the same refused victim.
            setTarget(null);
            return false;
        }
        return super.doHurtTarget(target);
    }

    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Null IDs are left out, and readAdditionalSaveData turns a missing tag back into null, so
        // an unbound familiar stays unbound after reload.
        if (casterId != null) {
            tag.putUUID(CASTER_ID_TAG, casterId);
        }
        if (masterId != null) {
            tag.putUUID(MASTER_ID_TAG, masterId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        casterId = tag.hasUUID(CASTER_ID_TAG) ? tag.getUUID(CASTER_ID_TAG) : null;
        masterId = tag.hasUUID(MASTER_ID_TAG) ? tag.getUUID(MASTER_ID_TAG) : null;
    }

    private ServantEntity resolveCaster() {
        if (casterId != null && level() instanceof ServerLevel serverLevel) {
            // Looks only in this server level, so a caster in another dimension counts as gone.
            Entity entity = serverLevel.getEntity(casterId);
            return entity instanceof ServantEntity servant ? servant : null;
        }
        return null;
    }
}
