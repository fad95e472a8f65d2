/*
 * Drives a tamed combat companion whose class, order and state flags are synced to clients as
 * entity data, so the server decides and the client only animates. On the server each aiStep runs
 * owner-distance checks, then the posture, parry and cooldown timers, then order-specific
 * targeting. Incoming damage passes through a parry roll, a guard-break vulnerability multiplier
 * and a downed state that catches the first lethal hit and allows one revive by healing. Spirit
 * form overrides nearly everything: the entity is invisible, has no physics and is pinned to its
 * owner. One-shot animations are sent as counters that the server increments and clients turn into
 * local countdowns.
 */
package com.example.fateprototype.entity;

import com.example.fateprototype.duel.DuelManager;
import com.example.fateprototype.duel.TeamDuelManager;
import com.example.fateprototype.entity.ai.ServantCombatGoal;
import com.example.fateprototype.entity.ai.ServantFollowOwnerGoal;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.menu.ServantInventoryMenu;
import com.example.fateprototype.registry.ModItems;
import com.example.fateprototype.servant.ServantClass;
import com.example.fateprototype.servant.ServantInventoryContainer;
import com.example.fateprototype.servant.ServantLoadouts;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.ServantParryProfile;
import com.example.fateprototype.servant.ServantRoster;
import com.example.fateprototype.servant.ServantTargeting;
import com.example.fateprototype.servant.visual.ServantVisualEffect;
import com.example.fateprototype.servant.visual.ServantVisualEffects;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A tamable mob with its own state machine layered over the base goal AI, whose targeting is all
 * filtered through the setTarget and canAttack overrides below.
 */
public class ServantEntity extends TamableAnimal {
    /**
     * The class is stored as an enum ordinal and read back with a bounds check, so an unknown
     * number falls back to SABER instead of throwing.
     */
    private static final EntityDataAccessor<Integer> SERVANT_CLASS =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ORDER =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.INT);
    /**
     * The trigger values only ever grow by one; their worth is the change itself, since each
     * change fires onSyncedDataUpdated on clients and restarts the matching animation countdown.
     */
    private static final EntityDataAccessor<Integer> PARRY_ANIMATION_TRIGGER =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STAGGER_ANIMATION_TRIGGER =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> GUARD_BREAK_ANIMATION_TRIGGER =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> NOBLE_PHANTASM_ANIMATION_TRIGGER =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SUMMON_REVEAL_TRIGGER =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.INT);
    /**
     * Synced so that the client applies the same invisibility and no-physics flags and hides the
     * name without its own copy of the server logic.
     */
    private static final EntityDataAccessor<Boolean> SPIRIT_FORM =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DOWNED =
            SynchedEntityData.defineId(ServantEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Save-tag keys; on load each is read only when present, so older saves keep defaults for any
     * missing entry.
     */
    private static final String SERVANT_CLASS_TAG = "ServantClass";
    private static final String ORDER_TAG = "Order";
    private static final String GUARD_X_TAG = "GuardX";
    private static final String GUARD_Y_TAG = "GuardY";
    private static final String GUARD_Z_TAG = "GuardZ";
    private static final String GUARD_RADIUS_TAG = "GuardRadius";
    private static final String STORAGE_TAG = "Storage";
    private static final String NOBLE_PHANTASM_COOLDOWN_TAG = "NoblePhantasmCooldown";
    private static final String AUTO_ABILITY_AI_TAG = "AutoAbilityAi";
    private static final String SPIRIT_FORM_TAG = "SpiritForm";
    private static final String DOWNED_TAG = "Downed";
    private static final String DOWNED_TICKS_TAG = "DownedTicks";
    private static final String DOWNED_REVIVE_USED_TAG = "DownedReviveUsed";
    /**
     * Lies inside the 4 to 32 range that every guard-radius setter and loader clamps to.
     */
    private static final int DEFAULT_GUARD_RADIUS = 12;
    /**
     * Conflict scans run once per this many ticks and look inside a box inflated by
     * CONFLICT_SCAN_RANGE blocks around the servant.
     */
    private static final int CONFLICT_SCAN_INTERVAL = 5;
    private static final double CONFLICT_SCAN_RANGE = 40.0;
    /**
     * Client animation lengths in ticks; GUARD_BREAK_TICKS serves both as the server movement lock
     * and as the client stagger animation length.
     */
    private static final int PARRY_ANIMATION_TICKS = 10;
    private static final int PARRY_STUN_ANIMATION_TICKS = 9;
    private static final int NOBLE_PHANTASM_ANIMATION_TICKS = 58;
    private static final int SUMMON_REVEAL_TICKS = 60;
    private static final int GUARD_BREAK_TICKS = 14;
    private static final int GUARD_BREAK_VULNERABILITY_TICKS = 32;
    /**
     * A guard break grants the full 42 ticks of control immunity; being parried grants half, 21
     * ticks.
     */
    private static final int CONTROL_IMMUNITY_TICKS = 42;
    private static final int POSTURE_REGEN_DELAY_TICKS = 45;
    private static final int PARRY_COUNTER_TICKS = 9;
    private static final int HEAVY_HIT_REACTION_COOLDOWN_TICKS = 14;
    /**
     * How long a target set through trySetMasterCombatTarget stays exempt from the order-based
     * target filters.
     */
    private static final int MASTER_COMBAT_TARGET_TICKS = 240;
    private static final int BERSERKER_RAGE_TICKS = 200;
    /**
     * Ticks a downed servant waits for healing before it dies; 240 ticks is twelve seconds at the
     * normal 20 ticks per second.
     */
    private static final int DOWNED_MAX_TICKS = 240;
    /**
     * Desperation starts at 30% health, while the speed, attack-interval and parry tweaks use
     * their own separate 35% threshold.
     */
    private static final float DESPERATION_HEALTH_RATIO = 0.30F;
    /**
     * Beyond 20 blocks from the owner a target is dropped unless it stands within 9 blocks of the
     * owner.
     */
    private static final double OWNER_RETURN_PRIORITY_DISTANCE = 20.0;
    private static final double OWNER_THREAT_PRIORITY_DISTANCE = 9.0;
    private static final double PROTECT_MASTER_SCAN_RANGE = 18.0;
    private static final double DEFENSIVE_SCAN_RANGE = 24.0;

    /**
     * Extra item storage that is saved under STORAGE_TAG, exposed through createInventoryContainer
     * and searched when an Archer swaps weapons.
     */
    private final SimpleContainer storage = new SimpleContainer(ServantInventoryContainer.STORAGE_SLOTS);
    private BlockPos guardPosition = BlockPos.ZERO;
    private int guardRadius = DEFAULT_GUARD_RADIUS;
    private int guardScanCooldown;
    private int patrolMoveCooldown;
    private int servantConflictScanCooldown;
    private int lostSightTicks;
    private int parryCooldownTicks;
    private int parryStunTicks;
    private int clientParryAnimationTicks;
    private int clientParryStunAnimationTicks;
    private int clientNoblePhantasmAnimationTicks;
    private int clientSummonRevealTicks;
    /**
     * Integer.MIN_VALUE means the client has not yet observed any summon trigger value, which
     * hasPendingClientSummonRevealStart relies on.
     */
    private int clientSummonRevealTrigger = Integer.MIN_VALUE;
    /**
     * A negative posture marks it as not yet initialized; ensurePostureInitialized replaces it
     * with the class maximum on first use.
     */
    private float posture = -1.0F;
    private int postureRegenDelayTicks;
    private int guardBreakTicks;
    private int guardBreakVulnerabilityTicks;
    private int controlImmunityTicks;
    private int parryCounterTicks;
    private int heavyHitReactionCooldownTicks;
    private int abilityCooldownTicks;
    private int noblePhantasmCooldownTicks;
    private int noblePhantasmCastingTicks;
    private int downedTicks;
    private boolean downedReviveUsed;
    private int berserkerRageTicks;
    private int combatTicks;
    private int dangerReactionTicks;
    private float lastAbilityDesire;
    private float lastNoblePhantasmDesire;
    /**
     * Debug snapshot of the last AI decision, written through recordAiDebug and read through the
     * getters.
     */
    private String lastAiIntent = "idle";
    /**
     * Paired with masterCombatTargetTicks: the id counts only while the tick counter is positive.
     */
    private UUID masterCombatTargetId;
    private int masterCombatTargetTicks;
    private boolean autoAbilityAiEnabled = true;
    private boolean wasDesperate;

    public ServantEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Registers SABER health as the default; applyClassMaxHealth rebases MAX_HEALTH once the real
     * class is set or loaded.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, ServantClass.SABER.maxHealth())
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ATTACK_SPEED, 1.4D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new ServantCombatGoal(this));
        this.goalSelector.addGoal(3, new ServantFollowOwnerGoal(this, 1.1D, 5.0F, 2.0F));
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 0.85D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Scans for entities that ServantTargeting::isHostileMob accepts, requiring line of sight
        // but not a reachable path.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                this,
                LivingEntity.class,
                10,
                true,
                false,
                ServantTargeting::isHostileMob
        ));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SERVANT_CLASS, ServantClass.SABER.ordinal());
        builder.define(ORDER, ServantOrder.FOLLOW.ordinal());
        builder.define(PARRY_ANIMATION_TRIGGER, 0);
        builder.define(STAGGER_ANIMATION_TRIGGER, 0);
        builder.define(GUARD_BREAK_ANIMATION_TRIGGER, 0);
        builder.define(NOBLE_PHANTASM_ANIMATION_TRIGGER, 0);
        builder.define(SUMMON_REVEAL_TRIGGER, 0);
        builder.define(SPIRIT_FORM, false);
        builder.define(DOWNED, false);
    }

    public ServantClass getServantClass() {
        int id = this.entityData.get(SERVANT_CLASS);
        ServantClass[] classes = ServantClass.values();
        return id >= 0 && id < classes.length ? classes[id] : ServantClass.SABER;
    }

    public void setServantClass(ServantClass servantClass) {
        this.entityData.set(SERVANT_CLASS, servantClass.ordinal());
        // Renaming and rescaling health happen on every call, including when a save is loaded.
        this.setCustomName(Component.translatable(servantClass.translationKey()));
        this.setCustomNameVisible(true);
        // Keeps the current health fraction while switching to the class maximum, so a half-health
        // servant stays at half health.
        this.applyClassMaxHealth(servantClass);
    }

    public void applyDefaultLoadout() {
        ServantLoadouts.equip(this, getServantClass());
    }

    public ServantOrder getOrder() {
        return ServantOrder.byId(this.entityData.get(ORDER));
    }

    /**
     * RETREAT clears the target after the order is stored, and from then on the setTarget override
     * refuses any non-null target.
     */
    public void setOrder(ServantOrder order) {
        this.entityData.set(ORDER, order.ordinal());
        if (order == ServantOrder.RETREAT) {
            this.setTarget(null);
        }
    }

    public boolean isSpiritForm() {
        return this.entityData.get(SPIRIT_FORM);
    }

    public boolean isDowned() {
        return this.entityData.get(DOWNED);
    }

    /**
     * Reports 0 whenever the flag is off, even if the field still holds an older count.
     */
    public int getDownedTicks() {
        return isDowned() ? downedTicks : 0;
    }

    public void setSpiritForm(boolean spiritForm) {
        setSpiritForm(spiritForm, true);
    }

    /**
     * Returns early on no change so effects are not replayed; entering spirit form forces FOLLOW,
     * drops the target and freezes motion, while leaving it only plays particles. Loading passes
     * playEffects false.
     */
    private void setSpiritForm(boolean spiritForm, boolean playEffects) {
        if (isSpiritForm() == spiritForm) {
            return;
        }

        this.entityData.set(SPIRIT_FORM, spiritForm);
        applySpiritFormFlags();
        if (spiritForm) {
            setOrder(ServantOrder.FOLLOW);
            setTarget(null);
            getNavigation().stop();
            setDeltaMovement(Vec3.ZERO);
            if (playEffects) {
                spawnSpiritFormParticles(true);
            }
            return;
        }

        if (playEffects) {
            spawnSpiritFormParticles(false);
        }
    }

    /**
     * Places the servant 1.7 blocks behind the player along the horizontal look direction at the
     * player's own height. Looking straight up or down leaves a near-zero horizontal vector, so +Z
     * is used and the servant lands 1.7 blocks toward -Z.
     */
    public void materializeNear(Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        if (horizontal.lengthSqr() < 0.0001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }

        Vec3 position = player.position().subtract(horizontal.normalize().scale(1.7));
        this.teleportTo(position.x, player.getY(), position.z);
        setOrder(ServantOrder.FOLLOW);
        setTarget(null);
    }

    public void setGuardArea(BlockPos position, int radius) {
        this.guardPosition = position.immutable();
        // Clamp example: a radius of 50 becomes 32 and a radius of 1 becomes 4.
        this.guardRadius = Math.max(4, Math.min(radius, 32));
        // Resetting the sight and patrol counters makes the new area take effect on the next tick
        // instead of waiting out old timers.
        this.lostSightTicks = 0;
        this.patrolMoveCooldown = 0;
        setTarget(null);
        setOrder(ServantOrder.GUARD_AREA);
    }

    /**
     * Same setup as setGuardArea, but the PATROL_AREA order makes the servant wander random points
     * instead of holding the centre.
     */
    public void setPatrolArea(BlockPos position, int radius) {
        this.guardPosition = position.immutable();
        this.guardRadius = Math.max(4, Math.min(radius, 32));
        this.lostSightTicks = 0;
        this.patrolMoveCooldown = 0;
        setTarget(null);
        setOrder(ServantOrder.PATROL_AREA);
    }

    public BlockPos getGuardPosition() {
        return guardPosition;
    }

    public int getGuardRadius() {
        return guardRadius;
    }

    public MenuProvider createInventoryMenuProvider() {
        return new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("container.fateprototype.servant_inventory");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
                // The menu is built on the server around this entity; mobInteract writes the
                // entity id into the opening buffer so the client side can find the same entity.
                return ServantInventoryMenu.server(containerId, inventory, ServantEntity.this);
            }
        };
    }

    /**
     * Each call wraps the same storage in a new ServantInventoryContainer together with the
     * entity.
     */
    public Container createInventoryContainer() {
        return new ServantInventoryContainer(this, storage);
    }

    /**
     * Only an Archer can swap. Ranged mode prefers the class bow and otherwise takes any BowItem,
     * while melee mode accepts only the paired blades; the result says whether the main hand holds
     * the wanted item afterwards.
     */
    public boolean equipArcherWeapon(boolean ranged) {
        if (getServantClass() != ServantClass.ARCHER) {
            return false;
        }

        if (ranged) {
            return equipSpecificArcherWeapon(ModItems.ARCHER_BOW.get()) || equipAnyArcherBow();
        }

        return equipSpecificArcherWeapon(ModItems.KANSHOU_BAKUYA.get());
    }

    /**
     * Searches the main hand, then the off hand, then storage, and takes the first match; a
     * storage swap puts the old main-hand item into the freed slot, so no stack is dropped.
     */
    private boolean equipSpecificArcherWeapon(Item desired) {
        if (getItemBySlot(EquipmentSlot.MAINHAND).is(desired)) {
            return true;
        }

        if (getItemBySlot(EquipmentSlot.OFFHAND).is(desired)) {
            // A swap rather than a move, so whatever was in the main hand ends up in the off hand.
            swapEquipmentSlots(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
            return true;
        }

        int storedSlot = findStoredItem(desired);
        if (storedSlot < 0) {
            return false;
        }

        swapMainHandWithStorage(storedSlot);
        return getItemBySlot(EquipmentSlot.MAINHAND).is(desired);
    }

    private boolean equipAnyArcherBow() {
        if (isArcherBow(getItemBySlot(EquipmentSlot.MAINHAND))) {
            return true;
        }

        if (isArcherBow(getItemBySlot(EquipmentSlot.OFFHAND))) {
            swapEquipmentSlots(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
            return true;
        }

        int storedSlot = findStoredBow();
        if (storedSlot < 0) {
            return false;
        }

        swapMainHandWithStorage(storedSlot);
        return isArcherBow(getItemBySlot(EquipmentSlot.MAINHAND));
    }

    /**
     * Returns the lowest matching slot index, or -1 when storage holds no such item.
     */
    private int findStoredItem(Item item) {
        for (int i = 0; i < storage.getContainerSize(); i++) {
            if (storage.getItem(i).is(item)) {
                return i;
            }
        }

        return -1;
    }

    private int findStoredBow() {
        for (int i = 0; i < storage.getContainerSize(); i++) {
            if (isArcherBow(storage.getItem(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Any BowItem qualifies, including bows outside this mod.
     */
    private static boolean isArcherBow(ItemStack stack) {
        return stack.getItem() instanceof BowItem;
    }

    private void swapEquipmentSlots(EquipmentSlot first, EquipmentSlot second) {
        // Both stacks are copied before either slot is set, so writing the first slot cannot
        // disturb the stack still to be written into the second.
        ItemStack firstStack = getItemBySlot(first).copy();
        ItemStack secondStack = getItemBySlot(second).copy();
        setItemSlot(first, secondStack);
        setItemSlot(second, firstStack);
    }

    private void swapMainHandWithStorage(int storageSlot) {
        ItemStack mainHand = getItemBySlot(EquipmentSlot.MAINHAND).copy();
        ItemStack stored = storage.getItem(storageSlot).copy();
        setItemSlot(EquipmentSlot.MAINHAND, stored);
        storage.setItem(storageSlot, mainHand);
        // Marks the storage changed so listeners see the swap.
        storage.setChanged();
    }

    @Override
    public void aiStep() {
        // Flags are reapplied every tick on both sides, so a missed sync update cannot leave a
        // visible or colliding spirit.
        applySpiritFormFlags();
        // Spirit form skips super.aiStep entirely, so neither goals nor movement run while the
        // server keeps the servant on its owner.
        if (isSpiritForm()) {
            if (!this.level().isClientSide) {
                tickSpiritForm();
            }
            return;
        }

        super.aiStep();
        // A downed servant still runs the base step so gravity and physics apply, but none of the
        // combat or order logic.
        if (isDowned()) {
            if (!this.level().isClientSide) {
                tickDowned();
            }
            return;
        }

        // Clients only advance local animation timers; all targeting and combat state is decided
        // on the server.
        if (this.level().isClientSide) {
            syncClientSummonRevealTrigger();
            tickClientParryAnimations();
            tickClientSummonReveal();
            return;
        }

        // The owner-return check runs first so a dropped target is already gone before the timers
        // and order handlers look at getTarget.
        tickOwnerReturnPriority();
        tickCombatState();
        tickParryTimers();
        tickServantConflictTargeting();
        // FOLLOW and RETREAT have no handler here and are left to the registered goals.
        if (getOrder() == ServantOrder.ATTACK_UNTIL_DEATH) {
            tickAttackUntilDeath();
        } else if (getOrder() == ServantOrder.GUARD_AREA) {
            tickGuardArea();
        } else if (getOrder() == ServantOrder.PATROL_AREA) {
            tickPatrolArea();
        } else if (getOrder() == ServantOrder.PROTECT_MASTER) {
            tickProtectMaster();
        } else if (getOrder() == ServantOrder.HOLD_FIRE) {
            tickHoldFire();
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        if (isSpiritForm() || isDowned()) {
            return false;
        }

        if (getOrder() == ServantOrder.RETREAT) {
            return false;
        }

        ServantOrder order = getOrder();
        if (isMasterCombatTarget(target)) {
            return isValidMasterCombatTarget(target);
        }

        if (!ServantTargeting.isAllowedServantTarget(this, target)) {
            return false;
        }

        // HOLD_FIRE accepts only defensive targets, meaning things already attacking the servant
        // or its owner.
        if (order == ServantOrder.HOLD_FIRE && !isDefensiveTarget(target)) {
            return false;
        }

        if (order == ServantOrder.PROTECT_MASTER && !isProtectMasterTarget(target) && !isDefensiveTarget(target)) {
            return false;
        }

        // Area orders accept intruders inside the area or enemy servants going after the owner or
        // this servant.
        if ((order == ServantOrder.GUARD_AREA || order == ServantOrder.PATROL_AREA)
                && !isValidGuardTarget(target)
                && !isOwnerDefenseTarget(target)) {
            return false;
        }

        return super.canAttack(target);
    }

    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        if (isSpiritForm()) {
            return false;
        }

        if (isDowned()) {
            return false;
        }

        if (tryParry(damageSource, amount)) {
            return false;
        }

        float adjustedAmount = guardBreakVulnerabilityTicks > 0 ? amount * 1.28F : amount;
        // The expected damage after armor and magic absorption is worked out first; during
        // invulnerability frames only the part above lastHurt counts, the same partial-damage rule
        // the base hurt uses.
        float takenAmount = getDamageAfterMagicAbsorb(damageSource, getDamageAfterArmorAbsorb(damageSource,
                this.invulnerableTime > 10 ? adjustedAmount - this.lastHurt : adjustedAmount));
        // If that damage would empty health plus absorption and the one revive is unused, the hit
        // becomes a downed state at 1 health; for example 12 damage against 10 health enters
        // downed instead of killing. Once the revive is used, lethal hits go through.
        if (!this.level().isClientSide && takenAmount >= this.getHealth() + this.getAbsorptionAmount()
                && !downedReviveUsed) {
            enterDowned();
            return true;
        }

        // The adjusted amount goes to the base class, which applies armor itself, and posture and
        // knockback reactions follow only when the base hurt succeeds.
        boolean hurt = super.hurt(damageSource, adjustedAmount);
        if (hurt) {
            applyPosturePressure(damageSource, adjustedAmount);
            maybeReactToHeavyHit(damageSource, adjustedAmount);
        }
        return hurt;
    }

    @Override
    public void heal(float amount) {
        super.heal(amount);
        if (!this.level().isClientSide && isDowned() && this.getHealth() >= downedReviveHealth()) {
            reviveFromDowned();
        }
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || isCombatLocked() || isSpiritForm() || isDowned();
    }

    @Override
    public boolean isPickable() {
        return !isSpiritForm() && super.isPickable();
    }

    @Override
    public boolean isPushable() {
        return !isSpiritForm() && super.isPushable();
    }

    @Override
    public boolean canBeCollidedWith() {
        return !isSpiritForm() && super.canBeCollidedWith();
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !isSpiritForm() && !isDowned() && super.canBeSeenAsEnemy();
    }

    @Override
    public boolean attackable() {
        return !isSpiritForm() && !isDowned() && super.attackable();
    }

    @Override
    public boolean shouldShowName() {
        return !isSpiritForm()
                && clientSummonRevealTicks <= 0
                && !hasPendingClientSummonRevealStart()
                && super.shouldShowName();
    }

    /**
     * Refused in spirit form, under RETREAT or for an invalid target. The call uses
     * super.setTarget, so the order filters in the override are skipped and validity rests on
     * isValidMasterCombatTarget alone; the exemption lasts 240 ticks.
     */
    public boolean trySetMasterCombatTarget(LivingEntity target, String intent) {
        if (isSpiritForm() || getOrder() == ServantOrder.RETREAT || !isValidMasterCombatTarget(target)) {
            return false;
        }

        this.masterCombatTargetId = target.getUUID();
        this.masterCombatTargetTicks = MASTER_COMBAT_TARGET_TICKS;
        super.setTarget(target);
        this.lostSightTicks = 0;
        recordAiDebug(intent, lastAbilityDesire, lastNoblePhantasmDesire);
        return true;
    }

    /**
     * Matches by UUID and only while the window is open, so forgetMasterCombatTarget takes effect
     * at once even before the id is cleared.
     */
    private boolean isMasterCombatTarget(LivingEntity target) {
        return target != null && this.masterCombatTargetTicks > 0 && this.masterCombatTargetId != null
                && this.masterCombatTargetId.equals(target.getUUID());
    }

    /**
     * Excludes dead entities, this servant, its owner, downed servants, players in creative or
     * spectator mode and anything TeamDuelManager marks as friendly fire.
     */
    private boolean isValidMasterCombatTarget(LivingEntity target) {
        LivingEntity owner = getOwner();
        return target != null
                && target.isAlive()
                && target != this
                && target != owner
                && !(target instanceof ServantEntity servant && servant.isDowned())
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()))
                && !TeamDuelManager.isFriendlyFire(this, target);
    }

    @Override
    public void setTarget(LivingEntity target) {
        if (target != null && getOrder() == ServantOrder.RETREAT) {
            return;
        }

        if (target != null && !canAttack(target)) {
            super.setTarget(null);
            return;
        }

        super.setTarget(target);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!this.level().isClientSide && isOwnedBy(player)) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(createInventoryMenuProvider(), buffer -> buffer.writeVarInt(getId()));
            }
            return InteractionResult.CONSUME;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (!this.level().isClientSide) {
            return;
        }

        if (PARRY_ANIMATION_TRIGGER.equals(key)) {
            clientParryAnimationTicks = PARRY_ANIMATION_TICKS;
        } else if (STAGGER_ANIMATION_TRIGGER.equals(key)) {
            clientParryStunAnimationTicks = Math.max(PARRY_STUN_ANIMATION_TICKS, clientParryStunAnimationTicks);
        } else if (GUARD_BREAK_ANIMATION_TRIGGER.equals(key)) {
            clientParryStunAnimationTicks = Math.max(GUARD_BREAK_TICKS, clientParryStunAnimationTicks);
        } else if (NOBLE_PHANTASM_ANIMATION_TRIGGER.equals(key)) {
            clientNoblePhantasmAnimationTicks = NOBLE_PHANTASM_ANIMATION_TICKS;
        } else if (SUMMON_REVEAL_TRIGGER.equals(key)) {
            // The trigger value is recorded here so that syncClientSummonRevealTrigger sees no
            // change and does not restart the reveal.
            clientSummonRevealTrigger = this.entityData.get(SUMMON_REVEAL_TRIGGER);
            startClientSummonReveal();
        } else if (SPIRIT_FORM.equals(key)) {
            applySpiritFormFlags();
        }
    }

    public boolean isParryStunned() {
        return parryStunTicks > 0;
    }

    public boolean isGuardBroken() {
        return guardBreakTicks > 0;
    }

    /**
     * Being combat locked blocks movement through isImmobile and stops the servant from parrying.
     */
    public boolean isCombatLocked() {
        return isParryStunned() || isGuardBroken() || isNoblePhantasmCasting() || isDowned();
    }

    public boolean hasParryCounter() {
        return parryCounterTicks > 0;
    }

    public void consumeParryCounter() {
        parryCounterTicks = 0;
    }

    /**
     * Initializes posture on first read, so callers never see the -1 sentinel.
     */
    public float getPosture() {
        ensurePostureInitialized();
        return posture;
    }

    /**
     * The switch has no default, so it must name every class constant; Berserker has the deepest
     * posture pool at 132 and Caster the shallowest at 76.
     */
    public float getMaxPosture() {
        return switch (getServantClass()) {
            case SABER -> 110.0F;
            case ARCHER -> 82.0F;
            case LANCER -> 104.0F;
            case RIDER -> 115.0F;
            case CASTER -> 76.0F;
            case ASSASSIN -> 86.0F;
            case BERSERKER -> 132.0F;
        };
    }

    public int getAbilityCooldownTicks() {
        return abilityCooldownTicks;
    }

    /**
     * Never shortens a running cooldown: asking for 20 ticks while 50 remain keeps 50.
     */
    public void setAbilityCooldownTicks(int abilityCooldownTicks) {
        this.abilityCooldownTicks = Math.max(this.abilityCooldownTicks, abilityCooldownTicks);
    }

    public int getNoblePhantasmCooldownTicks() {
        return noblePhantasmCooldownTicks;
    }

    public void setNoblePhantasmCooldownTicks(int noblePhantasmCooldownTicks) {
        this.noblePhantasmCooldownTicks = Math.max(this.noblePhantasmCooldownTicks, noblePhantasmCooldownTicks);
    }

    /**
     * The server extends the casting lock to at least durationTicks, while clients always play the
     * fixed 58-tick animation started by the counter change.
     */
    public void triggerNoblePhantasmAnimation(int durationTicks) {
        if (!this.level().isClientSide) {
            noblePhantasmCastingTicks = Math.max(noblePhantasmCastingTicks, durationTicks);
        }
        this.entityData.set(NOBLE_PHANTASM_ANIMATION_TRIGGER,
                this.entityData.get(NOBLE_PHANTASM_ANIMATION_TRIGGER) + 1);
    }

    public void triggerSummonReveal() {
        this.entityData.set(SUMMON_REVEAL_TRIGGER, this.entityData.get(SUMMON_REVEAL_TRIGGER) + 1);
    }

    public boolean isNoblePhantasmCasting() {
        return noblePhantasmCastingTicks > 0;
    }

    public boolean isAutoAbilityAiEnabled() {
        return autoAbilityAiEnabled;
    }

    public void setAutoAbilityAiEnabled(boolean autoAbilityAiEnabled) {
        this.autoAbilityAiEnabled = autoAbilityAiEnabled;
    }

    /**
     * Zero health is excluded so a dead entity is not desperate; with 100 maximum health, 30 is
     * desperate and 31 is not.
     */
    public boolean isDesperate() {
        return this.getHealth() > 0.0F && this.getHealth() / this.getMaxHealth() <= DESPERATION_HEALTH_RATIO;
    }

    public int getCombatTicks() {
        return combatTicks;
    }

    public boolean isReactingToDanger() {
        return dangerReactionTicks > 0;
    }

    public void startDangerReaction(int ticks) {
        dangerReactionTicks = Math.max(dangerReactionTicks, ticks);
    }

    /**
     * Stores the intent and both desire values for the debug getters; nothing in the entity acts
     * on them.
     */
    public void recordAiDebug(String intent, float abilityDesire, float noblePhantasmDesire) {
        lastAiIntent = intent;
        lastAbilityDesire = abilityDesire;
        lastNoblePhantasmDesire = noblePhantasmDesire;
    }

    public String getLastAiIntent() {
        return lastAiIntent;
    }

    public float getLastAbilityDesire() {
        return lastAbilityDesire;
    }

    public float getLastNoblePhantasmDesire() {
        return lastNoblePhantasmDesire;
    }

    /**
     * Server only and capped at the class maximum; a non-positive amount is ignored.
     */
    public void recoverPosture(float amount) {
        if (this.level().isClientSide || amount <= 0.0F) {
            return;
        }

        ensurePostureInitialized();
        posture = Math.min(getMaxPosture(), posture + amount);
    }

    public boolean isBerserkerRaging() {
        return berserkerRageTicks > 0;
    }

    /**
     * Resets the rage to the full 200 ticks instead of adding to what remains.
     */
    public void startBerserkerRage() {
        berserkerRageTicks = BERSERKER_RAGE_TICKS;
    }

    /**
     * The desperation bonus needs health at or below 30%, and the low-health branch starts at or
     * below 35%. A Lancer at 25% gets 0.92 × 1.10 = 1.012, a Caster at 33% gets 0.92, and a
     * Berserker below 35% gets 1.12, or 1.22 while raging.
     */
    public double getCombatMoveSpeedMultiplier() {
        double desperationBonus = switch (getServantClass()) {
            case ARCHER -> isDesperate() ? 1.10D : 1.0D;
            case CASTER -> isDesperate() ? 1.14D : 1.0D;
            case LANCER -> isDesperate() ? 1.10D : 1.0D;
            case ASSASSIN -> isDesperate() ? 1.10D : 1.0D;
            case BERSERKER -> isDesperate() ? 1.08D : 1.0D;
            default -> 1.0D;
        };

        if (this.getHealth() / this.getMaxHealth() > 0.35F) {
            return isBerserkerRaging() ? 1.08D * desperationBonus : desperationBonus;
        }

        return getServantClass() == ServantClass.BERSERKER
                ? (isBerserkerRaging() ? 1.22D : 1.12D)
                : 0.92D * desperationBonus;
    }

    /**
     * With a base of 20 ticks: a Berserker at or below 35% health attacks every floor(15.6) = 15
     * ticks, other classes at low health every ceil(22.8) = 23 ticks, and a raging Berserker above
     * 35% every floor(16.4) = 16 ticks. The floor of 6 caps how fast the Berserker paths can get.
     */
    public int adjustAttackInterval(int baseInterval) {
        if (this.getHealth() / this.getMaxHealth() <= 0.35F && getServantClass() == ServantClass.BERSERKER) {
            return Math.max(6, Mth.floor(baseInterval * 0.78F));
        }
        if (this.getHealth() / this.getMaxHealth() <= 0.35F) {
            return Mth.ceil(baseInterval * 1.14F);
        }
        return isBerserkerRaging() ? Math.max(6, Mth.floor(baseInterval * 0.82F)) : baseInterval;
    }

    /**
     * Refills posture and clears every combat timer and the master target, but leaves the ability
     * and Noble Phantasm cooldowns and any casting lock running.
     */
    public void resetCombatState() {
        ensurePostureInitialized();
        posture = getMaxPosture();
        postureRegenDelayTicks = 0;
        guardBreakTicks = 0;
        guardBreakVulnerabilityTicks = 0;
        controlImmunityTicks = 0;
        parryCooldownTicks = 0;
        parryStunTicks = 0;
        parryCounterTicks = 0;
        heavyHitReactionCooldownTicks = 0;
        combatTicks = 0;
        dangerReactionTicks = 0;
        lastAbilityDesire = 0.0F;
        lastNoblePhantasmDesire = 0.0F;
        lastAiIntent = "idle";
        berserkerRageTicks = 0;
        forgetMasterCombatTarget();
        this.getNavigation().stop();
    }

    public void forgetMasterCombatTarget() {
        // Only the tick count is cleared; tickMasterCombatTarget nulls the id on its next run.
        masterCombatTargetTicks = 0;
    }

    /**
     * Server only, and ignored for non-positive amounts or a dying servant. Multipliers stack in
     * order: a desperate, raging Berserker turns 10 into 10 × 1.18 × 1.20 = 14.16.
     */
    public void damagePosture(float amount, LivingEntity attacker) {
        if (this.level().isClientSide || amount <= 0.0F || this.isDeadOrDying()) {
            return;
        }

        ensurePostureInitialized();
        if (isDesperate() && getServantClass() == ServantClass.SABER) {
            amount *= 0.86F;
        }
        if (controlImmunityTicks > 0) {
            amount *= 0.65F;
        }
        if (isDesperate() && getServantClass() == ServantClass.BERSERKER) {
            amount *= 1.18F;
        }
        if (isBerserkerRaging()) {
            amount *= 1.20F;
        }
        posture = Math.max(0.0F, posture - amount);
        // Every posture hit restarts the 45-tick delay before regeneration in tickCombatState.
        postureRegenDelayTicks = POSTURE_REGEN_DELAY_TICKS;

        // Guard break fires only on the hit that empties posture and not while already broken;
        // control immunity inside triggerGuardBreak can turn it into a partial refill.
        if (posture <= 0.0F && !isGuardBroken()) {
            triggerGuardBreak(attacker);
        }
    }

    /**
     * Each pulse follows sin(πt) over its duration, starting and ending at 0 with a peak of 1
     * halfway through.
     */
    public float getParryAnimationScale(float partialTick) {
        return animationPulse(clientParryAnimationTicks, partialTick, PARRY_ANIMATION_TICKS);
    }

    public float getParryStunAnimationScale(float partialTick) {
        return animationPulse(clientParryStunAnimationTicks, partialTick, PARRY_STUN_ANIMATION_TICKS);
    }

    /**
     * The charge rises along a quarter sine over the first 58% of progress, stays at 1, then fades
     * linearly from 70% to 100%; progress 0.29 gives about 0.707 and progress 0.85 gives 0.5.
     */
    public float getNoblePhantasmAnimationScale(float partialTick) {
        if (clientNoblePhantasmAnimationTicks <= 0) {
            return 0.0F;
        }

        float progress = getNoblePhantasmAnimationProgress(partialTick);
        float charge = progress < 0.58F
                ? Mth.sin((progress / 0.58F) * (float) Math.PI * 0.5F)
                : 1.0F;
        float fade = progress < 0.70F
                ? 1.0F
                : Mth.clamp(1.0F - ((progress - 0.70F) / 0.30F), 0.0F, 1.0F);
        return charge * fade;
    }

    /**
     * Subtracting partialTick smooths the value between ticks; with 29 of 58 ticks left and
     * partialTick 0 the progress is 0.5.
     */
    public float getNoblePhantasmAnimationProgress(float partialTick) {
        if (clientNoblePhantasmAnimationTicks <= 0) {
            return 0.0F;
        }

        float remaining = Mth.clamp((clientNoblePhantasmAnimationTicks - partialTick)
                / NOBLE_PHANTASM_ANIMATION_TICKS, 0.0F, 1.0F);
        return 1.0F - remaining;
    }

    /**
     * With no reveal running the servant counts as fully revealed (1.0) unless a reveal is still
     * pending, which holds it at 0 so it does not flash visible first.
     */
    public float getSummonRevealProgress(float partialTick) {
        if (clientSummonRevealTicks <= 0) {
            return hasPendingClientSummonRevealStart() ? 0.0F : 1.0F;
        }

        float remaining = Mth.clamp((clientSummonRevealTicks - partialTick) / SUMMON_REVEAL_TICKS, 0.0F, 1.0F);
        return 1.0F - remaining;
    }

    /**
     * Pending means the client has not yet recorded any trigger while the synced counter shows a
     * reveal was already requested, the case where an entity arrives with a nonzero counter.
     */
    private boolean hasPendingClientSummonRevealStart() {
        return this.level().isClientSide
                && clientSummonRevealTrigger == Integer.MIN_VALUE
                && this.entityData.get(SUMMON_REVEAL_TRIGGER) > 0;
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    public void die(DamageSource damageSource) {
        LivingEntity owner = getOwner();
        super.die(damageSource);
        if (this.level() instanceof ServerLevel serverLevel && getOwnerUUID() != null) {
            ServantRoster.get(serverLevel.getServer()).unregister(getOwnerUUID(), getUUID(), getServantClass());
        }
        if (owner instanceof Player player) {
            MasterData.clearServant(player, this);
            DuelManager.stopDuel(player.getUUID());
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(SERVANT_CLASS_TAG, getServantClass().ordinal());
        tag.putInt(ORDER_TAG, getOrder().ordinal());
        tag.putInt(GUARD_X_TAG, guardPosition.getX());
        tag.putInt(GUARD_Y_TAG, guardPosition.getY());
        tag.putInt(GUARD_Z_TAG, guardPosition.getZ());
        tag.putInt(GUARD_RADIUS_TAG, guardRadius);
        tag.putBoolean(AUTO_ABILITY_AI_TAG, autoAbilityAiEnabled);
        tag.put(STORAGE_TAG, storage.createTag(this.registryAccess()));
        tag.putBoolean(SPIRIT_FORM_TAG, isSpiritForm());
        tag.putBoolean(DOWNED_TAG, isDowned());
        tag.putInt(DOWNED_TICKS_TAG, downedTicks);
        tag.putBoolean(DOWNED_REVIVE_USED_TAG, downedReviveUsed);
        tag.putInt(NOBLE_PHANTASM_COOLDOWN_TAG, noblePhantasmCooldownTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Out-of-range class ids are clamped to the nearest valid index, and setServantClass also
        // renames and rescales health; without a stored class, health is still rebased for the
        // default Saber.
        if (tag.contains(SERVANT_CLASS_TAG)) {
            int id = tag.getInt(SERVANT_CLASS_TAG);
            ServantClass[] classes = ServantClass.values();
            setServantClass(classes[Math.max(0, Math.min(id, classes.length - 1))]);
        } else {
            applyClassMaxHealth(getServantClass());
        }
        if (tag.contains(ORDER_TAG)) {
            setOrder(ServantOrder.byId(tag.getInt(ORDER_TAG)));
        }
        // The guard position is read only when the radius key is present, since both are always
        // written together.
        if (tag.contains(GUARD_RADIUS_TAG)) {
            guardPosition = new BlockPos(tag.getInt(GUARD_X_TAG), tag.getInt(GUARD_Y_TAG), tag.getInt(GUARD_Z_TAG));
            guardRadius = Math.max(4, Math.min(tag.getInt(GUARD_RADIUS_TAG), 32));
        }
        if (tag.contains(STORAGE_TAG)) {
            storage.fromTag(tag.getList(STORAGE_TAG, Tag.TAG_COMPOUND), this.registryAccess());
        }
        if (tag.contains(SPIRIT_FORM_TAG)) {
            // Loading toggles spirit form without particles or sound; because setSpiritForm also
            // forces FOLLOW, a saved spirit-form servant comes back following even after ORDER_TAG
            // was read.
            setSpiritForm(tag.getBoolean(SPIRIT_FORM_TAG), false);
        }
        if (tag.contains(DOWNED_TAG)) {
            // The downed flag is set directly, so loading neither replays the downed effects nor
            // resets the timer.
            this.entityData.set(DOWNED, tag.getBoolean(DOWNED_TAG));
            downedTicks = Math.max(0, tag.getInt(DOWNED_TICKS_TAG));
        }
        if (tag.contains(DOWNED_REVIVE_USED_TAG)) {
            downedReviveUsed = tag.getBoolean(DOWNED_REVIVE_USED_TAG);
        }
        if (tag.contains(AUTO_ABILITY_AI_TAG)) {
            autoAbilityAiEnabled = tag.getBoolean(AUTO_ABILITY_AI_TAG);
        }
        if (tag.contains(NOBLE_PHANTASM_COOLDOWN_TAG)) {
            noblePhantasmCooldownTicks = Math.max(0, tag.getInt(NOBLE_PHANTASM_COOLDOWN_TAG));
        }
    }

    /**
     * Skips work when the attribute is missing or already matches. Health keeps its fraction: 20
     * of 40 becomes 50 of 100, never below 1. Posture is then initialized, or clamped to the new
     * class maximum.
     */
    private void applyClassMaxHealth(ServantClass servantClass) {
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null || maxHealth.getBaseValue() == servantClass.maxHealth()) {
            return;
        }

        float oldMaxHealth = Math.max(1.0F, getMaxHealth());
        float healthRatio = Math.max(0.0F, Math.min(1.0F, getHealth() / oldMaxHealth));
        maxHealth.setBaseValue(servantClass.maxHealth());
        setHealth(Math.max(1.0F, getMaxHealth() * healthRatio));
        posture = posture < 0.0F ? getMaxPosture() : Math.max(0.0F, Math.min(posture, getMaxPosture()));
    }

    private void tickCombatState() {
        ensurePostureInitialized();
        // Runs first so an expired or changed master target is cleared before anything below reads
        // the target.
        tickMasterCombatTarget();
        if (getTarget() != null && getTarget().isAlive()) {
            combatTicks++;
        } else {
            combatTicks = 0;
        }

        // Posture regrows only after the 45-tick delay and never during a guard break: 1.35 per
        // tick with no target, 0.55 with one, so an idle Saber refills from 0 to 110 in about 82
        // ticks.
        if (postureRegenDelayTicks > 0) {
            postureRegenDelayTicks--;
        } else if (!isGuardBroken() && posture < getMaxPosture()) {
            float regen = getTarget() == null ? 1.35F : 0.55F;
            posture = Math.min(getMaxPosture(), posture + regen);
        }

        // Navigation is stopped on each locked tick because the goals may start a path again
        // between ticks.
        if (guardBreakTicks > 0) {
            guardBreakTicks--;
            this.getNavigation().stop();
        }
        if (guardBreakVulnerabilityTicks > 0) {
            guardBreakVulnerabilityTicks--;
        }
        if (controlImmunityTicks > 0) {
            controlImmunityTicks--;
        }
        if (parryCounterTicks > 0) {
            parryCounterTicks--;
        }
        if (heavyHitReactionCooldownTicks > 0) {
            heavyHitReactionCooldownTicks--;
        }
        if (abilityCooldownTicks > 0) {
            abilityCooldownTicks--;
        }
        if (noblePhantasmCooldownTicks > 0) {
            noblePhantasmCooldownTicks--;
        }
        if (noblePhantasmCastingTicks > 0) {
            noblePhantasmCastingTicks--;
            this.getNavigation().stop();
            // While casting, horizontal speed is cut to 15% and vertical speed set to zero every
            // tick, holding the servant in place.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.15D, 0.0D, 0.15D));
        }
        if (dangerReactionTicks > 0) {
            dangerReactionTicks--;
        }
        tickDesperationState();
        if (berserkerRageTicks > 0) {
            berserkerRageTicks--;
        }
        tickCombatAura();
    }

    /**
     * Health goes to 1 and the target is cleared before the order becomes RETREAT, and
     * resetCombatState wipes posture and parry timers so no stun carries into the downed state.
     * The 240-tick countdown starts here.
     */
    private void enterDowned() {
        this.entityData.set(DOWNED, true);
        downedTicks = DOWNED_MAX_TICKS;
        this.setHealth(1.0F);
        this.setTarget(null);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        resetCombatState();
        setOrder(ServantOrder.RETREAT);

        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
            serverLevel.sendParticles(ParticleTypes.SOUL, center.x, center.y, center.z,
                    18, 0.32D, 0.30D, 0.32D, 0.02D);
            serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR, center.x, center.y + 0.15D, center.z,
                    8, 0.24D, 0.20D, 0.24D, 0.02D);
            this.level().playSound(null, center.x, center.y, center.z, SoundEvents.WITHER_HURT,
                    SoundSource.PLAYERS, 0.55F, 1.55F);
        }
    }

    private void tickDowned() {
        // Keeps health at least 1 so the entity does not die by other means while downed.
        if (this.getHealth() <= 0.0F) {
            this.setHealth(1.0F);
        }
        this.setTarget(null);
        this.getNavigation().stop();
        // Horizontal drift keeps 35% per tick but vertical speed is left alone, so a downed
        // servant still falls.
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.35D, 1.0D, 0.35D));
        if (downedTicks > 0) {
            downedTicks--;
        }
        // Ability and Noble Phantasm cooldowns keep counting while downed, because tickCombatState
        // does not run then.
        if (abilityCooldownTicks > 0) {
            abilityCooldownTicks--;
        }
        if (noblePhantasmCooldownTicks > 0) {
            noblePhantasmCooldownTicks--;
        }
        // The soul particles appear once every 20 ticks.
        if (tickCount % 20 == 0 && this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.35D, 0.0D);
            serverLevel.sendParticles(ParticleTypes.SOUL, center.x, center.y, center.z,
                    4, 0.18D, 0.14D, 0.18D, 0.01D);
        }
        // When the timer runs out the flag is cleared first and then die runs with generic damage,
        // which performs the roster and owner cleanup.
        if (downedTicks <= 0) {
            this.entityData.set(DOWNED, false);
            this.setHealth(0.0F);
            this.die(this.damageSources().generic());
        }
    }

    /**
     * Marking the revive as used means the next lethal hit skips the downed state and kills
     * normally.
     */
    private void reviveFromDowned() {
        this.entityData.set(DOWNED, false);
        downedTicks = 0;
        downedReviveUsed = true;
        setOrder(ServantOrder.FOLLOW);
        resetCombatState();

        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, center.x, center.y, center.z,
                    18, 0.35D, 0.30D, 0.35D, 0.02D);
            serverLevel.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z,
                    10, 0.24D, 0.28D, 0.24D, 0.02D);
            this.level().playSound(null, center.x, center.y, center.z, SoundEvents.TOTEM_USE,
                    SoundSource.PLAYERS, 0.65F, 1.35F);
        }
    }

    /**
     * Revive health is 8% of maximum, kept between 8 and 24: 200 maximum needs 16, 50 needs 8 and
     * 400 needs 24.
     */
    private float downedReviveHealth() {
        return Math.min(24.0F, Math.max(8.0F, this.getMaxHealth() * 0.08F));
    }

    /**
     * Applies only to FOLLOW, HOLD_FIRE and PROTECT_MASTER. A servant 25 blocks from its owner
     * keeps a target standing 5 blocks from the owner but drops one 15 blocks away.
     */
    private void tickOwnerReturnPriority() {
        ServantOrder order = getOrder();
        boolean followsOwner = order == ServantOrder.FOLLOW
                || order == ServantOrder.HOLD_FIRE
                || order == ServantOrder.PROTECT_MASTER;
        if (!followsOwner || isSpiritForm()) {
            return;
        }

        LivingEntity owner = getOwner();
        LivingEntity target = getTarget();
        if (owner == null || target == null) {
            return;
        }

        if (distanceToSqr(owner) <= OWNER_RETURN_PRIORITY_DISTANCE * OWNER_RETURN_PRIORITY_DISTANCE) {
            return;
        }

        boolean targetThreatensOwner = target.isAlive()
                && target.distanceToSqr(owner) <= OWNER_THREAT_PRIORITY_DISTANCE * OWNER_THREAT_PRIORITY_DISTANCE
                && canAttack(target);
        if (targetThreatensOwner) {
            return;
        }

        setTarget(null);
        this.getNavigation().stop();
        recordAiDebug("owner_return_priority", lastAbilityDesire, lastNoblePhantasmDesire);
    }

    /**
     * Counts the exemption window down and ends it early once the current target is gone, dead or
     * no longer the chosen one.
     */
    private void tickMasterCombatTarget() {
        if (masterCombatTargetTicks <= 0) {
            masterCombatTargetId = null;
            return;
        }

        masterCombatTargetTicks--;
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || !isMasterCombatTarget(target)) {
            masterCombatTargetId = null;
            masterCombatTargetTicks = 0;
        }
    }

    /**
     * Clamps to the valid range and starts the regen delay so the value holds for 45 ticks.
     */
    public void setPostureForDebug(float value) {
        ensurePostureInitialized();
        posture = Math.max(0.0F, Math.min(value, getMaxPosture()));
        postureRegenDelayTicks = POSTURE_REGEN_DELAY_TICKS;
    }

    /**
     * The sound plays only on the tick desperation begins. Auras pulse every 14 ticks, and class
     * buffs are reapplied every 40 ticks with durations of 45 to 55 ticks, so they overlap and
     * never lapse while desperate.
     */
    private void tickDesperationState() {
        boolean desperate = isDesperate();
        if (!desperate) {
            wasDesperate = false;
            return;
        }

        if (!wasDesperate) {
            wasDesperate = true;
            Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
            this.level().playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.PLAYERS, 0.55F, 0.75F);
        }

        if (this.tickCount % 14 == 0) {
            ServantVisualEffects.emit(this,
                    getServantClass() == ServantClass.BERSERKER
                            ? ServantVisualEffect.RAGE_AURA
                            : ServantVisualEffect.DESPERATION,
                    0.95F);
        }

        if (this.tickCount % 40 != 0) {
            return;
        }

        switch (getServantClass()) {
            case SABER -> {
                recoverPosture(9.0F);
                this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, 0));
            }
            case LANCER -> {
                recoverPosture(5.0F);
                this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 0));
            }
            case ARCHER -> this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 1));
            case RIDER -> this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 0));
            case CASTER -> {
                recoverPosture(7.0F);
                this.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 55, 0));
            }
            case ASSASSIN -> {
                this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 1));
                // Assassins have a 35% chance per 40-tick pulse to gain 35 ticks of invisibility.
                if (this.getRandom().nextFloat() < 0.35F) {
                    this.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 35, 0));
                }
            }
            case BERSERKER -> {
                this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 1));
                this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 45, 0));
            }
            default -> {
            }
        }
    }

    /**
     * Also clamps a posture above the class maximum, which can happen after a class change.
     */
    private void ensurePostureInitialized() {
        if (posture < 0.0F || posture > getMaxPosture()) {
            posture = getMaxPosture();
        }
    }

    /**
     * Holds the servant inert and teleports it to 0.25 blocks above the owner whenever it drifts
     * more than 2 blocks away (squared distance 4); without a live owner it just stays where it
     * is.
     */
    private void tickSpiritForm() {
        setTarget(null);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);

        LivingEntity owner = getOwner();
        if (owner == null || !owner.isAlive()) {
            return;
        }

        Vec3 anchor = owner.position().add(0.0D, 0.25D, 0.0D);
        if (distanceToSqr(owner) > 4.0D) {
            this.teleportTo(anchor.x, anchor.y, anchor.z);
        }
    }

    private void applySpiritFormFlags() {
        boolean spiritForm = isSpiritForm();
        this.setInvisible(spiritForm);
        this.setNoGravity(spiritForm);
        // Setting noPhysics lets the spirit pass through blocks while it is carried along with the
        // owner.
        this.noPhysics = spiritForm;
    }

    /**
     * Server only: dematerializing uses the vanish effect, reverse-portal particles and a higher
     * pitch, while materializing uses the class aura, poof particles and a lower pitch.
     */
    private void spawnSpiritFormParticles(boolean dematerialize) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
        ServantVisualEffects.emit(this,
                dematerialize ? ServantVisualEffect.VANISH : ServantVisualEffect.CLASS_AURA,
                center,
                dematerialize ? 1.0F : 0.75F);
        serverLevel.sendParticles(
                dematerialize ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.POOF,
                center.x,
                center.y,
                center.z,
                24,
                0.35D,
                0.45D,
                0.35D,
                0.05D
        );
        serverLevel.sendParticles(
                ParticleTypes.SMOKE,
                center.x,
                center.y,
                center.z,
                10,
                0.25D,
                0.25D,
                0.25D,
                0.03D
        );
        this.level().playSound(
                null,
                center.x,
                center.y,
                center.z,
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS,
                0.55F,
                dematerialize ? 1.55F : 0.95F
        );
    }

    private void tickClientParryAnimations() {
        if (clientParryAnimationTicks > 0) {
            clientParryAnimationTicks--;
        }
        if (clientParryStunAnimationTicks > 0) {
            clientParryStunAnimationTicks--;
        }
        if (clientNoblePhantasmAnimationTicks > 0) {
            clientNoblePhantasmAnimationTicks--;
        }
    }

    /**
     * Polls the synced counter every client tick as a backup to onSyncedDataUpdated. The first
     * poll always differs from the sentinel, so an entity that arrives with a positive counter
     * replays the reveal; zero means no reveal was ever requested.
     */
    private void syncClientSummonRevealTrigger() {
        int trigger = this.entityData.get(SUMMON_REVEAL_TRIGGER);
        if (trigger == clientSummonRevealTrigger) {
            return;
        }

        clientSummonRevealTrigger = trigger;
        if (trigger > 0) {
            startClientSummonReveal();
        }
    }

    private void startClientSummonReveal() {
        clientSummonRevealTicks = SUMMON_REVEAL_TICKS;
    }

    /**
     * Particles are spawned before the decrement, so the last tick still emits at full progress.
     */
    private void tickClientSummonReveal() {
        if (clientSummonRevealTicks <= 0) {
            return;
        }

        spawnSummonRevealParticles();
        clientSummonRevealTicks--;
    }

    /**
     * A glowing band climbs from the feet to the top as progress rises; with height 1.8 and
     * progress 0.5 it sits 0.98 above the feet. Eleven dust motes ring the band and five more
     * below drift inward and up toward it, with sparkles every other tick and a rod every fifth
     * tick.
     */
    private void spawnSummonRevealParticles() {
        float progress = Mth.clamp(getSummonRevealProgress(0.0F), 0.0F, 1.0F);
        double bandY = this.getY() + 0.08D + this.getBbHeight() * Mth.clamp(progress, 0.08F, 0.98F);
        DustParticleOptions dust = new DustParticleOptions(classParticleColor(getServantClass()), 0.72F);

        for (int i = 0; i < 11; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double radius = 0.24D + this.random.nextDouble() * 0.46D;
            double x = this.getX() + Math.cos(angle) * radius;
            double z = this.getZ() + Math.sin(angle) * radius;
            double y = bandY + this.random.nextGaussian() * 0.055D;
            this.level().addParticle(dust, x, y, z,
                    this.random.nextGaussian() * 0.010D,
                    0.018D + this.random.nextDouble() * 0.024D,
                    this.random.nextGaussian() * 0.010D);
        }

        double lowerLimit = this.getY() + 0.06D;
        double unresolvedHeight = Math.max(0.12D, bandY - lowerLimit);
        for (int i = 0; i < 5; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double radius = 0.34D + this.random.nextDouble() * 0.54D;
            double x = this.getX() + Math.cos(angle) * radius;
            double y = lowerLimit + this.random.nextDouble() * unresolvedHeight;
            double z = this.getZ() + Math.sin(angle) * radius;
            // The upward pull grows with the distance still left to the band but stays between
            // 0.018 and 0.070.
            double pull = Mth.clamp((bandY - y) * 0.035D, 0.018D, 0.070D);
            this.level().addParticle(dust, x, y, z,
                    (this.getX() - x) * 0.020D,
                    pull,
                    (this.getZ() - z) * 0.020D);
        }

        if (clientSummonRevealTicks % 2 == 0) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double radius = 0.18D + this.random.nextDouble() * 0.48D;
            this.level().addParticle(ParticleTypes.ENCHANTED_HIT,
                    this.getX() + Math.cos(angle) * radius,
                    bandY,
                    this.getZ() + Math.sin(angle) * radius,
                    this.random.nextGaussian() * 0.012D,
                    0.020D + this.random.nextDouble() * 0.020D,
                    this.random.nextGaussian() * 0.012D);
        }

        if (clientSummonRevealTicks % 5 == 0) {
            this.level().addParticle(ParticleTypes.END_ROD,
                    this.getX(),
                    bandY,
                    this.getZ(),
                    this.random.nextGaussian() * 0.010D,
                    0.030D,
                    this.random.nextGaussian() * 0.010D);
        }
    }

    /**
     * Unpacks a 0xRRGGBB colour into 0 to 1 channels: 0xFF8000 gives about (1.0, 0.502, 0.0).
     */
    private static Vector3f classParticleColor(ServantClass servantClass) {
        int color = servantClass.hudColor();
        return new Vector3f(
                ((color >> 16) & 255) / 255.0F,
                ((color >> 8) & 255) / 255.0F,
                (color & 255) / 255.0F
        );
    }

    private void tickParryTimers() {
        if (parryCooldownTicks > 0) {
            parryCooldownTicks--;
        }
        // Navigation is stopped every stunned tick so goals cannot restart movement mid-stun.
        if (parryStunTicks > 0) {
            parryStunTicks--;
            this.getNavigation().stop();
        }
    }

    /**
     * Parries are server-only and only against another living servant that DuelManager allows in
     * either direction and that this servant is facing. Indirect hits cut the chance by 35%. A
     * failed roll still costs half the cooldown, at least 8 ticks: 30 becomes 15 and 10 becomes 8.
     */
    private boolean tryParry(DamageSource damageSource, float amount) {
        if (this.level().isClientSide
                || amount <= 0.0F
                || parryCooldownTicks > 0
                || controlImmunityTicks > 0
                || isCombatLocked()
                || this.isDeadOrDying()) {
            return false;
        }

        if (!(damageSource.getEntity() instanceof ServantEntity attacker)
                || attacker == this
                || !attacker.isAlive()
                || (!DuelManager.canAttackServant(attacker, this) && !DuelManager.canAttackServant(this, attacker))) {
            return false;
        }

        if (!isFacingParryThreat(attacker)) {
            return false;
        }

        ServantParryProfile profile = ServantParryProfile.forClass(getServantClass());
        float chance = damageSource.isDirect() ? profile.chance() : profile.chance() * 0.65F;
        // At low health Berserkers parry less often, every other class parries more often.
        if (this.getHealth() / this.getMaxHealth() <= 0.35F) {
            chance *= getServantClass() == ServantClass.BERSERKER ? 0.75F : 1.35F;
        }
        if (this.getRandom().nextFloat() >= chance) {
            parryCooldownTicks = Math.max(8, profile.cooldownTicks() / 2);
            return false;
        }

        // On success the defender gets a 9-tick counter window and retargets the attacker, while
        // the attacker is stunned and pushed back.
        parryCooldownTicks = profile.cooldownTicks();
        parryCounterTicks = PARRY_COUNTER_TICKS;
        this.setTarget(attacker);
        attacker.applyParryStun(this, profile.stunTicks(), profile.knockbackStrength());
        // Posture damage to the attacker: a Saber defender deals 10 plus the damage, others 14
        // plus 1.35 times it; at 8 damage that is 18 against 24.8.
        attacker.damagePosture(getServantClass() == ServantClass.SABER ? 10.0F + amount : 14.0F + amount * 1.35F, this);
        playParryEffects(attacker);
        this.swing(InteractionHand.MAIN_HAND, true);
        triggerParryAnimation();
        attacker.triggerStaggerAnimation();
        return true;
    }

    /**
     * The stun never shortens an existing one, and the half-length control immunity dampens a
     * guard break that follows at once. The knockback vector points toward the defender, which the
     * base knockback turns into a push away from it.
     */
    private void applyParryStun(ServantEntity defender, int stunTicks, double knockbackStrength) {
        parryStunTicks = Math.max(parryStunTicks, stunTicks);
        controlImmunityTicks = Math.max(controlImmunityTicks, CONTROL_IMMUNITY_TICKS / 2);
        this.getNavigation().stop();
        if (canAttack(defender)) {
            this.setTarget(defender);
        }

        knockback(knockbackStrength, defender.getX() - this.getX(), defender.getZ() - this.getZ());
    }

    /**
     * Facing means the horizontal angle between the look direction and the attacker is under about
     * 83 degrees (dot above 0.12); when either vector is nearly vertical or zero the threat counts
     * as faced.
     */
    private boolean isFacingParryThreat(ServantEntity attacker) {
        Vec3 forward = this.getLookAngle();
        Vec3 toAttacker = attacker.position().subtract(this.position());
        Vec3 forwardHorizontal = new Vec3(forward.x, 0.0D, forward.z);
        Vec3 threatHorizontal = new Vec3(toAttacker.x, 0.0D, toAttacker.z);
        if (forwardHorizontal.lengthSqr() < 0.0001 || threatHorizontal.lengthSqr() < 0.0001) {
            return true;
        }

        return forwardHorizontal.normalize().dot(threatHorizontal.normalize()) > 0.12D;
    }

    private void playParryEffects(ServantEntity attacker) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Effects are centred halfway between the two servants at 58% of this servant's height.
        Vec3 impact = this.position().add(attacker.position()).scale(0.5D).add(0.0D, this.getBbHeight() * 0.58D, 0.0D);
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, impact.x, impact.y, impact.z,
                18, 0.28D, 0.18D, 0.28D, 0.08D);
        serverLevel.sendParticles(ParticleTypes.CRIT, impact.x, impact.y, impact.z,
                12, 0.20D, 0.16D, 0.20D, 0.12D);
        serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, impact.x, impact.y, impact.z,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        this.level().playSound(null, impact.x, impact.y, impact.z, SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 0.95F, 1.25F + this.getRandom().nextFloat() * 0.15F);
        this.level().playSound(null, impact.x, impact.y, impact.z, SoundEvents.PLAYER_ATTACK_NODAMAGE,
            SoundSource.PLAYERS, 0.65F, 0.75F + this.getRandom().nextFloat() * 0.20F);
    }

    /**
     * Only hits from a living attacker other than this servant add pressure. Pressure is at least
     * 2, otherwise 1.1 times the damage, then ×1.22 for a raging attacker and ×0.72 for a Saber
     * attacker: 10 damage from a Saber gives 11 × 0.72 = 7.92.
     */
    private void applyPosturePressure(DamageSource damageSource, float amount) {
        if (!(damageSource.getEntity() instanceof LivingEntity attacker) || attacker == this || !attacker.isAlive()) {
            return;
        }

        float pressure = Math.max(2.0F, amount * 1.10F);
        if (damageSource.getEntity() instanceof ServantEntity servantAttacker && servantAttacker.isBerserkerRaging()) {
            pressure *= 1.22F;
        }
        if (damageSource.getEntity() instanceof ServantEntity servantAttacker
                && servantAttacker.getServantClass() == ServantClass.SABER) {
            pressure *= 0.72F;
        }
        damagePosture(pressure, attacker);
    }

    /**
     * Hits of 7 or more from a living source add extra knockback at most once per 14 ticks:
     * strength 0.34 plus 0.025 per damage point, capped at 0.62, so 10 damage gives 0.59.
     */
    private void maybeReactToHeavyHit(DamageSource damageSource, float amount) {
        if (heavyHitReactionCooldownTicks > 0 || amount < 7.0F || !(damageSource.getEntity() instanceof LivingEntity attacker)) {
            return;
        }

        heavyHitReactionCooldownTicks = HEAVY_HIT_REACTION_COOLDOWN_TICKS;
        knockback(0.34D + Math.min(0.28D, amount * 0.025D), attacker.getX() - this.getX(), attacker.getZ() - this.getZ());
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
            serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z,
                    8, 0.20D, 0.16D, 0.20D, 0.08D);
        }
        ServantVisualEffects.emit(this,
                ServantVisualEffect.HEAVY_HIT,
                this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D),
                0.8F);
    }

    /**
     * Within control immunity posture is set back to 28% of maximum and no lock happens. Otherwise
     * the servant is locked for 14 ticks, takes 28% more damage for 32 ticks, becomes immune for
     * 42 ticks and restarts at 32% posture, so a Saber has 35.2.
     */
    private void triggerGuardBreak(LivingEntity attacker) {
        if (controlImmunityTicks > 0) {
            // While control-immune, restore some posture instead of breaking guard again.
            posture = Math.max(1.0F, getMaxPosture() * 0.28F);
            return;
        }

        guardBreakTicks = GUARD_BREAK_TICKS;
        guardBreakVulnerabilityTicks = GUARD_BREAK_VULNERABILITY_TICKS;
        controlImmunityTicks = CONTROL_IMMUNITY_TICKS;
        posture = Math.max(1.0F, getMaxPosture() * 0.32F);
        this.getNavigation().stop();
        // Turns on the attacker when allowed, so the servant is already facing its breaker once
        // the lock ends.
        if (attacker != null && attacker.isAlive() && canAttack(attacker)) {
            this.setTarget(attacker);
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.62D, 0.0D);
            triggerGuardBreakAnimation();
            ServantVisualEffects.emit(this, ServantVisualEffect.GUARD_BREAK, center, 1.0F);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z,
                    28, 0.42D, 0.28D, 0.42D, 0.11D);
            serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z,
                    20, 0.34D, 0.22D, 0.34D, 0.14D);
            this.level().playSound(null, center.x, center.y, center.z, SoundEvents.SHIELD_BREAK,
                    SoundSource.PLAYERS, 1.0F, 0.85F);
            this.level().playSound(null, center.x, center.y, center.z, SoundEvents.ANVIL_HIT,
                    SoundSource.PLAYERS, 0.42F, 1.70F);
        }
    }

    /**
     * The counter bumps are picked up by onSyncedDataUpdated on clients; the values themselves are
     * never read for meaning.
     */
    private void triggerParryAnimation() {
        this.entityData.set(PARRY_ANIMATION_TRIGGER, this.entityData.get(PARRY_ANIMATION_TRIGGER) + 1);
    }

    private void triggerStaggerAnimation() {
        this.entityData.set(STAGGER_ANIMATION_TRIGGER, this.entityData.get(STAGGER_ANIMATION_TRIGGER) + 1);
    }

    private void triggerGuardBreakAnimation() {
        this.entityData.set(GUARD_BREAK_ANIMATION_TRIGGER, this.entityData.get(GUARD_BREAK_ANIMATION_TRIGGER) + 1);
    }

    /**
     * Runs every fifth tick. Intensity is 1.35 in combat or during a guard break and 0.80
     * otherwise, plus 0.15 for Casters, while a Berserker rage replaces it with a fixed 1.45 rage
     * aura.
     */
    private void tickCombatAura() {
        if (this.tickCount % 5 != 0 || isSpiritForm()) {
            return;
        }

        boolean combatAura = getTarget() != null || isGuardBroken();
        float intensity = combatAura ? 1.35F : 0.80F;
        if (getServantClass() == ServantClass.CASTER) {
            intensity += 0.15F;
        }
        ServantVisualEffects.emit(this,
                isBerserkerRaging()
                        ? ServantVisualEffect.RAGE_AURA
                        : ServantVisualEffect.CLASS_AURA,
                isBerserkerRaging() ? 1.45F : intensity);
    }

    private static float animationPulse(int ticks, float partialTick, int duration) {
        if (ticks <= 0) {
            return 0.0F;
        }

        float remaining = Mth.clamp((ticks - partialTick) / duration, 0.0F, 1.0F);
        return Mth.sin((1.0F - remaining) * (float) Math.PI);
    }

    /**
     * The attack-until-death order drops back to FOLLOW once the target is gone, dead or farther
     * than 64 blocks.
     */
    private void tickAttackUntilDeath() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || distanceToSqr(target) > 64.0 * 64.0) {
            setOrder(ServantOrder.FOLLOW);
        }
    }

    private void tickServantConflictTargeting() {
        // The pre-decrement means a zero cooldown scans at once; after a scan the next one comes 5
        // ticks later.
        if (getOrder() == ServantOrder.RETREAT || --servantConflictScanCooldown > 0) {
            return;
        }

        servantConflictScanCooldown = CONFLICT_SCAN_INTERVAL;
        ServantOrder order = getOrder();
        LivingEntity currentTarget = getTarget();
        // A servant target that DuelManager no longer allows is dropped before the order rules
        // run.
        if (currentTarget instanceof ServantEntity enemyServant && !DuelManager.canAttackServant(this, enemyServant)) {
            setTarget(null);
            currentTarget = null;
        }

        // HOLD_FIRE and PROTECT_MASTER keep a target that still fits their rules and otherwise
        // rescan with their own finders, skipping the general servant scan below.
        if (order == ServantOrder.HOLD_FIRE) {
            if (currentTarget != null && currentTarget.isAlive()
                    && (isDefensiveTarget(currentTarget) || isMasterCombatTarget(currentTarget))) {
                return;
            }

            setTarget(null);
            findDefensiveTarget().ifPresent(this::setTarget);
            return;
        }

        if (order == ServantOrder.PROTECT_MASTER) {
            if (currentTarget != null && currentTarget.isAlive()
                    && (isProtectMasterTarget(currentTarget) || isDefensiveTarget(currentTarget)
                    || isMasterCombatTarget(currentTarget))) {
                return;
            }

            setTarget(null);
            findProtectMasterTarget().ifPresent(this::setTarget);
            return;
        }

        // For other orders a servant targeting the owner always overrides the current target, then
        // a living target is kept, and only with no target is the nearest attackable servant in
        // sight picked.
        Optional<ServantEntity> ownerThreat = findOwnerThreateningServant();
        if (ownerThreat.isPresent()) {
            setTarget(ownerThreat.get());
            return;
        }

        if (currentTarget != null && currentTarget.isAlive()) {
            return;
        }

        findServantConflictTarget().ifPresent(this::setTarget);
    }

    private void tickGuardArea() {
        tickAreaTargeting();

        // Walks back to the guard block only when idle and more than 2 blocks from its bottom
        // centre.
        if (getTarget() == null && distanceToSqr(Vec3.atBottomCenterOf(guardPosition)) > 4.0) {
            this.getNavigation().moveTo(
                    guardPosition.getX() + 0.5,
                    guardPosition.getY(),
                    guardPosition.getZ() + 0.5,
                    1.0
            );
        }
    }

    private void tickPatrolArea() {
        tickAreaTargeting();

        if (getTarget() != null) {
            return;
        }

        // A new destination is picked once the cooldown runs out or the current path finishes; the
        // cooldown then resets to between 40 and 99 ticks.
        if (patrolMoveCooldown > 0 && this.getNavigation().isInProgress()) {
            patrolMoveCooldown--;
            return;
        }

        patrolMoveCooldown = 40 + this.getRandom().nextInt(60);
        BlockPos destination = randomPatrolPosition();
        this.getNavigation().moveTo(
                destination.getX() + 0.5,
                destination.getY(),
                destination.getZ() + 0.5,
                0.95
        );
    }

    /**
     * Drops targets that no longer fit the protect rules, then rescans every 8 ticks while idle,
     * sharing guardScanCooldown with the other area handlers.
     */
    private void tickProtectMaster() {
        LivingEntity target = getTarget();
        if (target != null && (!target.isAlive()
                || (!isProtectMasterTarget(target) && !isDefensiveTarget(target) && !isMasterCombatTarget(target)))) {
            setTarget(null);
        }

        if (getTarget() != null || --guardScanCooldown > 0) {
            return;
        }

        guardScanCooldown = 8;
        findProtectMasterTarget().ifPresent(this::setTarget);
    }

    /**
     * Same pattern as tickProtectMaster, but only defensive or master-chosen targets are kept or
     * found.
     */
    private void tickHoldFire() {
        LivingEntity target = getTarget();
        if (target != null && (!target.isAlive() || (!isDefensiveTarget(target) && !isMasterCombatTarget(target)))) {
            setTarget(null);
        }

        if (getTarget() != null || --guardScanCooldown > 0) {
            return;
        }

        guardScanCooldown = 8;
        findDefensiveTarget().ifPresent(this::setTarget);
    }

    private void tickAreaTargeting() {
        LivingEntity target = getTarget();
        if (target != null) {
            // Invalid targets go at once; a valid target out of sight is dropped after more than
            // 40 consecutive unseen ticks.
            if (!isValidGuardTarget(target) && !isOwnerDefenseTarget(target) && !isMasterCombatTarget(target)) {
                setTarget(null);
                lostSightTicks = 0;
            } else if (!hasLineOfSight(target)) {
                lostSightTicks++;
                if (lostSightTicks > 40) {
                    setTarget(null);
                    lostSightTicks = 0;
                }
            } else {
                lostSightTicks = 0;
            }
        }

        if (getTarget() != null || --guardScanCooldown > 0) {
            return;
        }

        // Rescans every 10 ticks while idle.
        guardScanCooldown = 10;
        findGuardTarget();
    }

    private void findGuardTarget() {
        // The box around the guard block is only a coarse filter; isValidGuardTarget applies the
        // real round radius and line of sight, and the nearest match to the servant wins.
        AABB area = new AABB(guardPosition).inflate(guardRadius);
        level().getEntitiesOfClass(LivingEntity.class, area, this::isValidGuardTarget)
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .ifPresent(this::setTarget);
    }

    /**
     * Enemy servants need duel permission, other entities must pass ServantTargeting.isHostileMob,
     * and both must be inside the area and visible.
     */
    private boolean isValidGuardTarget(LivingEntity target) {
        if (target instanceof ServantEntity enemyServant) {
            return DuelManager.canAttackServant(this, enemyServant)
                    && isInsideGuardArea(target)
                    && hasLineOfSight(target);
        }

        if (!ServantTargeting.isHostileMob(target)) {
            return false;
        }

        return isInsideGuardArea(target) && hasLineOfSight(target);
    }

    private boolean isInsideGuardArea(LivingEntity target) {
        // The extra half block measures from the block centre, so radius 12 reaches 12.5 blocks.
        double radius = guardRadius + 0.5;
        return target.distanceToSqr(Vec3.atCenterOf(guardPosition)) <= radius * radius;
    }

    private boolean isOwnerDefenseTarget(LivingEntity target) {
        return target instanceof ServantEntity enemyServant
                && (DuelManager.canAttackServant(this, enemyServant)
                && (enemyServant.getTarget() == getOwner() || enemyServant.getTarget() == this));
    }

    /**
     * Besides servants covered by isOwnerDefenseTarget, only a Mob whose current target is this
     * servant or its owner counts; other living entities never do.
     */
    private boolean isDefensiveTarget(LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }

        if (isOwnerDefenseTarget(target)) {
            return true;
        }

        LivingEntity owner = getOwner();
        if (target instanceof Mob mob) {
            LivingEntity mobTarget = mob.getTarget();
            return mobTarget == this || (owner != null && mobTarget == owner);
        }

        return false;
    }

    /**
     * Requires either the servant or the owner to see the target, and the target must be within 18
     * blocks of the owner, not of the servant.
     */
    private boolean isProtectMasterTarget(LivingEntity target) {
        LivingEntity owner = getOwner();
        if (owner == null || target == null || !target.isAlive() || target == owner || target == this) {
            return false;
        }

        if (!hasLineOfSight(target) && !owner.hasLineOfSight(target)) {
            return false;
        }

        double protectRangeSqr = PROTECT_MASTER_SCAN_RANGE * PROTECT_MASTER_SCAN_RANGE;
        if (target.distanceToSqr(owner) > protectRangeSqr) {
            return false;
        }

        if (target instanceof ServantEntity enemyServant) {
            return DuelManager.canAttackServant(this, enemyServant);
        }

        return ServantTargeting.isAllowedServantTarget(this, target);
    }

    private Optional<LivingEntity> findDefensiveTarget() {
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(DEFENSIVE_SCAN_RANGE),
                this::isDefensiveTarget)
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr));
    }

    /**
     * Ranks candidates by distance to the owner, so the nearest threat to the owner comes first.
     */
    private Optional<LivingEntity> findProtectMasterTarget() {
        LivingEntity owner = getOwner();
        if (owner == null) {
            return Optional.empty();
        }

        return level().getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(PROTECT_MASTER_SCAN_RANGE),
                this::isProtectMasterTarget)
                .stream()
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(owner)));
    }

    /**
     * Makes up to 12 random picks in the square around the guard block, keeps those inside the
     * circle and moves them to the ground surface; distSqr includes height, so a surface too far
     * above or below is rejected. After 12 failures the guard block itself is used.
     */
    private BlockPos randomPatrolPosition() {
        for (int attempt = 0; attempt < 12; attempt++) {
            int dx = this.getRandom().nextInt(guardRadius * 2 + 1) - guardRadius;
            int dz = this.getRandom().nextInt(guardRadius * 2 + 1) - guardRadius;
            if (dx * dx + dz * dz > guardRadius * guardRadius) {
                continue;
            }

            BlockPos surface = level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, guardPosition.offset(dx, 0, dz));
            if (surface.distSqr(guardPosition) <= (double) guardRadius * guardRadius) {
                return surface;
            }
        }

        return guardPosition;
    }

    /**
     * Finds visible, attackable servants within the scan box whose current target is the owner,
     * nearest to this servant first.
     */
    private Optional<ServantEntity> findOwnerThreateningServant() {
        LivingEntity owner = getOwner();
        if (owner == null) {
            return Optional.empty();
        }

        return level().getEntitiesOfClass(
                        ServantEntity.class,
                        getBoundingBox().inflate(CONFLICT_SCAN_RANGE),
                        enemy -> enemy != this
                                && enemy.isAlive()
                                && enemy.getTarget() == owner
                                && DuelManager.canAttackServant(this, enemy)
                                && hasLineOfSight(enemy)
                )
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr));
    }

    /**
     * Picks the nearest visible servant that DuelManager allows this servant to attack.
     */
    private Optional<ServantEntity> findServantConflictTarget() {
        return level().getEntitiesOfClass(
                        ServantEntity.class,
                        getBoundingBox().inflate(CONFLICT_SCAN_RANGE),
                        enemy -> enemy != this
                                && enemy.isAlive()
                                && DuelManager.canAttackServant(this, enemy)
                                && hasLineOfSight(enemy)
                )
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr));
    }

}
