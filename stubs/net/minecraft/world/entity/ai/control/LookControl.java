// Stand-in for Minecraft's LookControl (fateprototype's plain host): turns a mob's head and body toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Turn limits are ignored: tick snaps straight to the point, where Minecraft turns at most
     * these degrees per tick.
     */
    public void setLookAt(Entity entity, float maxYawChange, float maxPitchChange) {
        setLookAt(entity.getX(), entity.getEyePosition().y, entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
    }

    public void tick() {
        if (wanted == null) {
            return;
        }
        Vec3 eye = mob.getEyePosition();
        double dx = wanted.x - eye.x;
        double dy = wanted.y - eye.y;
        double dz = wanted.z - eye.z;
        if (dx * dx + dz * dz > 1.0E-6D) {
            float yaw = (float) (Mth.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            mob.setYRot(yaw);
            mob.setYHeadRot(yaw);
            mob.setYBodyRot(yaw);
        }
        mob.setXRot((float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0D / Math.PI));
        wanted = null;
    }
}
