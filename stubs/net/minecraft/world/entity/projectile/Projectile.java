// Stand-in for Minecraft's Projectile (fateprototype's plain host): a thrown or shot entity with an owner that flies and hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity cachedOwner;
    private boolean leftOwner;
    protected boolean inGround;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
    }

    public Entity getOwner() {
        return cachedOwner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * 0.0075D * inaccuracy, random.nextGaussian() * 0.0075D * inaccuracy,
                        random.nextGaussian() * 0.0075D * inaccuracy)
                .scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) (Mth.atan2(motion.x, motion.z) * 180.0D / Math.PI));
        setXRot((float) (Mth.atan2(motion.y, Math.sqrt(motion.horizontalDistanceSqr())) * 180.0D / Math.PI));
    }

    /** Flies one tick: the first living entity or solid block on the way is hit. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || inGround) {
            return;
        }
        Vec3 start = position();
        Vec3 end = start.add(getDeltaMovement());
        Vec3 blockHit = level().firstSolidPoint(start, end);
        if (blockHit != null) {
            end = blockHit;
        }
        Vec3 segmentEnd = end;
        LivingEntity hit = level().getEntitiesOfClass(LivingEntity.class,
                        new AABB(start, segmentEnd).inflate(1.0D),
                        entity -> entity.isAlive() && !entity.isSpectator() && canHitEntity(entity)
                                && entersBox(entity.getBoundingBox().inflate(0.3D), start, segmentEnd))
                .stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(start), b.distanceToSqr(start)))
                .orElse(null);
        if (hit != null) {
            onHitEntity(hit);
            if (isRemoved()) {
                return;
            }
            end = start.add(getDeltaMovement());
            blockHit = null;
        }
        setPos(end.x, end.y, end.z);
        leftOwner = leftOwner || cachedOwner == null || !cachedOwner.getBoundingBox().inflate(1.0D).contains(end);
        if (blockHit != null) {
            inGround = true;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        setDeltaMovement(getDeltaMovement().scale(0.99D).add(0.0D, -0.05D, 0.0D));
    }

    /** A segment hits a box it enters; one that starts inside the box passes through. */
    private static boolean entersBox(AABB box, Vec3 start, Vec3 end) {
        return !box.contains(start) && box.clip(start, end).isPresent();
    }

    /** The shooter can only be hit once the projectile has flown clear of it. */
    protected boolean canHitEntity(Entity entity) {
        return entity != cachedOwner || leftOwner;
    }

    protected abstract void onHitEntity(LivingEntity target);
}
