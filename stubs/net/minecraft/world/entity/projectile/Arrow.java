// Stand-in for Minecraft's Arrow (fateprototype's plain host): a plain arrow shot by a living entity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, LivingEntity shooter, ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(EntityType.ARROW, level);
        setPos(shooter.getX(), shooter.getEyePosition().y - 0.1D, shooter.getZ());
        setOwner(shooter);
    }
}
