// Stand-in for Minecraft's MobEffects (fateprototype's plain host): the status effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = effect("speed");
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = effect("slowness");
    public static final Holder<MobEffect> DAMAGE_BOOST = effect("strength");
    public static final Holder<MobEffect> WEAKNESS = effect("weakness");
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = effect("resistance");
    public static final Holder<MobEffect> REGENERATION = effect("regeneration");
    public static final Holder<MobEffect> ABSORPTION = effect("absorption");
    public static final Holder<MobEffect> INVISIBILITY = effect("invisibility");

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String name) {
        return Holder.direct(new MobEffect(name));
    }
}
