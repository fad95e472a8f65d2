// Stand-in for Minecraft's AbstractArrow (fateprototype's plain host): an arrow that deals damage by its speed.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0D;
    private boolean critArrow;
    private int life;
    private Entity bouncedOff;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround && ++life >= 1200) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(LivingEntity target) {
        double speed = getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * baseDamage, 0.0D, Integer.MAX_VALUE));
        if (critArrow) {
            damage += random.nextInt(damage / 2 + 2);
        }
        // Minecraft also sets the target alight when the arrow burns and adds knockback; neither
        // happens here.
        if (target.hurt(damageSources().arrow(this, getOwner()), damage)) {
            discard();
        } else {
            bouncedOff = target;
            setDeltaMovement(getDeltaMovement().scale(-0.1D));
        }
    }

    /** An arrow that bounced off an entity does not hit it again. */
    @Override
    protected boolean canHitEntity(Entity entity) {
        return entity != bouncedOff && super.canHitEntity(entity);
    }

    /**
     * Only DISALLOWED exists here; Minecraft also has ALLOWED and CREATIVE_ONLY.
     */
    public enum Pickup {
        DISALLOWED
    }
}
