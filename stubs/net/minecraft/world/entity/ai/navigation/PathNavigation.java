// Stand-in for Minecraft's PathNavigation (fateprototype's plain host): walks a mob straight toward its goal at its speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double MAX_PATH_DISTANCE = 128.0D;
    private static final double ARRIVAL_DISTANCE = 0.5D;
    private final Mob mob;
    private Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    /**
     * No route is planned: any point within 128 blocks is accepted and headed for in a straight
     * line, where Minecraft searches a path around obstacles and fails without one.
     */
    public boolean moveTo(double x, double y, double z, double speedModifier) {
        Vec3 destination = new Vec3(x, y, z);
        if (mob.position().distanceToSqr(destination) > MAX_PATH_DISTANCE * MAX_PATH_DISTANCE) {
            return false;
        }
        this.goal = destination;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean isInProgress() {
        return goal != null;
    }

    public boolean isDone() {
        return goal == null;
    }

    public void stop() {
        goal = null;
    }

    public void tick() {
        if (goal == null) {
            return;
        }
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < ARRIVAL_DISTANCE) {
            goal = null;
            return;
        }
        double step = Math.min(distance, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * 0.5D);
        Vec3 motion = mob.getDeltaMovement();
        mob.setDeltaMovement(dx / distance * step, motion.y, dz / distance * step);
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
    }
}
