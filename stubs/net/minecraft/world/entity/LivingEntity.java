// Stand-in for Minecraft's LivingEntity (fateprototype's plain host): health, attributes, effects, equipment, damage, death and movement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float yHeadRot;
    public float yBodyRot;
    public float attackAnim;
    private int swingTime;
    private boolean swinging;
    public int hurtTime;
    public int deathTime;
    public int invulnerableTime;
    protected float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private float absorptionAmount;
    protected boolean dead;
    private float walkPosition;
    private float walkSpeed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    /** The attribute's base value with the effects that change it. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        // A type without this attribute falls back to the attribute's default here; Minecraft
        // throws for an attribute the entity's type never registered.
        double value = instance == null ? attribute.value().getDefaultValue() : instance.getValue();
        // Effects are applied inline here, whereas in Minecraft Speed, Slowness, Strength and
        // Weakness act as modifiers on the attribute instance, so getAttribute(...).getValue()
        // there includes them and here it does not.
        if (attribute == Attributes.MOVEMENT_SPEED) {
            value *= 1.0D + 0.2D * effectLevel(MobEffects.MOVEMENT_SPEED);
            value *= Math.max(0.0D, 1.0D - 0.15D * effectLevel(MobEffects.MOVEMENT_SLOWDOWN));
        } else if (attribute == Attributes.ATTACK_DAMAGE) {
            value = Math.max(0.0D, value + 3.0D * effectLevel(MobEffects.DAMAGE_BOOST) - 4.0D * effectLevel(MobEffects.WEAKNESS));
        }
        return value;
    }

    private int effectLevel(Holder<MobEffect> effect) {
        MobEffectInstance instance = activeEffects.get(effect);
        return instance == null ? 0 : instance.getAmplifier() + 1;
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /**
     * No MobEffectEvent is posted here, so other code cannot veto an effect as it can under
     * NeoForge.
     */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current != null && (current.getAmplifier() > effect.getAmplifier()
                || current.getAmplifier() == effect.getAmplifier() && current.getDuration() >= effect.getDuration())) {
            return false;
        }
        activeEffects.put(effect.getEffect(), effect);
        if (effect.getEffect() == MobEffects.ABSORPTION) {
            absorptionAmount = Math.max(absorptionAmount, 4.0F * (effect.getAmplifier() + 1));
        }
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    private void tickEffects() {
        MobEffectInstance regeneration = activeEffects.get(MobEffects.REGENERATION);
        if (regeneration != null && tickCount % Math.max(1, 50 >> regeneration.getAmplifier()) == 0) {
            heal(1.0F);
        }
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (!hasEffect(MobEffects.ABSORPTION)) {
            absorptionAmount = 0.0F;
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    /**
     * Only local state is set; Minecraft's server also sends an animation packet to clients
     * tracking the entity.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public float walkPosition() {
        return walkPosition;
    }

    public float walkSpeed() {
        return walkSpeed;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            lastHurtMob = living;
            lastHurtMobTimestamp = tickCount;
        }
    }

    /** True when the line between both eyes crosses no solid block. */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level() || entity.distanceToSqr(this) > 128.0D * 128.0D) {
            return false;
        }
        return level().isPathClear(getEyePosition(), entity.getEyePosition());
    }

    /**
     * Minecraft also refuses a player target on Peaceful difficulty; this stub checks only
     * canBeSeenAsEnemy.
     */
    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return isAlive() && !isSpectator();
    }

    public boolean attackable() {
        return true;
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Minecraft also skips damage the entity is invulnerable to and lets a raised shield block
        // it; neither is checked here.
        if (level().isClientSide || isRemoved() || isDeadOrDying() || !attackable()) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        float damage;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            damage = amount - lastHurt;
            lastHurt = amount;
        } else {
            damage = amount;
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        damage = getDamageAfterMagicAbsorb(source, getDamageAfterArmorAbsorb(source, damage));
        float absorbed = Math.min(absorptionAmount, damage);
        absorptionAmount -= absorbed;
        setHealth(getHealth() - (damage - absorbed));

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity livingAttacker) {
            setLastHurtByMob(livingAttacker);
            knockback(0.4D, attacker.getX() - getX(), attacker.getZ() - getZ());
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** The stand-in gives no armour points, so armour takes nothing off. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        return amount;
    }

    /**
     * Enchantment protection is not counted; only Resistance reduces damage here.
     */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        return amount * Math.max(0.0F, 1.0F - 0.2F * effectLevel(MobEffects.DAMAGE_RESISTANCE));
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    /**
     * Knockback resistance does not scale the push and no LivingKnockBackEvent is posted, unlike
     * Minecraft under NeoForge.
     */
    public void knockback(double strength, double x, double z) {
        if (strength <= 0.0D || x * x + z * z < 1.0E-5D) {
            return;
        }
        hasImpulse = true;
        Vec3 push = new Vec3(x, 0.0D, z).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0D - push.x, onGround ? Math.min(0.4D, motion.y / 2.0D + strength) : motion.y, motion.z / 2.0D - push.z);
    }

    /**
     * Unlike NeoForge, no LivingDeathEvent is posted, so death cannot be cancelled, and experience
     * is written to the level's record instead of spawning orbs.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            List<ItemEntity> drops = new ArrayList<>();
            dropCustomDeathLoot(source, drops);
            LivingDropsEvent dropsEvent = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops));
            if (!dropsEvent.isCanceled()) {
                drops.forEach(serverLevel::addFreshEntity);
            }
            LivingExperienceDropEvent xpEvent = NeoForge.EVENT_BUS.post(
                    new LivingExperienceDropEvent(this, getExperienceReward()));
            if (!xpEvent.isCanceled() && xpEvent.getDroppedExperience() > 0) {
                serverLevel.record("experience " + xpEvent.getDroppedExperience() + " from " + getName().getString());
            }
            serverLevel.record("death " + getName().getString() + " (" + source.getMsgId() + ")");
        }
    }

    protected void dropCustomDeathLoot(DamageSource source, List<ItemEntity> drops) {
    }

    protected int getExperienceReward() {
        return 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDeadOrDying() && !level().isClientSide) {
            tickDeath();
            return;
        }
        aiStep();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
        double dx = getX() - xo;
        double dz = getZ() - zo;
        float moved = (float) Math.min(1.0D, Math.sqrt(dx * dx + dz * dz) * 4.0D);
        walkSpeed += (moved - walkSpeed) * 0.4F;
        walkPosition += walkSpeed;
    }

    protected void tickDeath() {
        if (++deathTime >= 20) {
            remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() {
        if (level().isClientSide) {
            return;
        }
        tickEffects();
        if (!isImmobile()) {
            serverAiStep();
        }
        travel();
    }

    protected void serverAiStep() {
    }

    /** Moves by the current motion with gravity, stopping on solid ground and slowing by friction. */
    protected void travel() {
        Vec3 motion = getDeltaMovement();
        if (noPhysics) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        double x = getX() + motion.x;
        double z = getZ() + motion.z;
        // A blocked horizontal step cancels both x and z movement together, whereas Minecraft
        // resolves each axis separately so an entity slides along a wall.
        if (!level().noCollision(this, getBoundingBox().move(motion.x, 0.0D, motion.z))) {
            x = getX();
            z = getZ();
        }
        double y = getY() + motion.y;
        double floor = level().floorBelow(x, getY() + 0.5D, z);
        double motionY = motion.y;
        if (y <= floor) {
            y = floor;
            motionY = 0.0D;
            onGround = true;
        } else {
            onGround = false;
        }
        setPos(x, y, z);
        if (!isNoGravity() && !onGround) {
            motionY -= 0.08D;
        }
        double friction = onGround ? 0.546D : 0.91D;
        setDeltaMovement(motion.x * friction, motionY * 0.98D, motion.z * friction);
    }

    @Override
    public void syncFrom(Entity source) {
        super.syncFrom(source);
        if (source instanceof LivingEntity living) {
            living.attributes.forEach((attribute, instance) -> {
                AttributeInstance own = attributes.get(attribute);
                if (own != null) {
                    own.setBaseValue(instance.getBaseValue());
                }
            });
            equipment.clear();
            living.equipment.forEach((slot, stack) -> equipment.put(slot, stack.copy()));
            activeEffects.clear();
            activeEffects.putAll(living.activeEffects);
            yHeadRot = living.yHeadRot;
            yBodyRot = living.yBodyRot;
            if (living.swinging && !swinging) {
                swing(InteractionHand.MAIN_HAND);
            }
        }
    }
}
