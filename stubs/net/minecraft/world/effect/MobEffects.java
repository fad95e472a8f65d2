// Stand-in for Minecraft's MobEffects (fateprototype's plain host): the status effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = effect();
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = effect();
    public static final Holder<MobEffect> DAMAGE_BOOST = effect();
    public static final Holder<MobEffect> WEAKNESS = effect();
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = effect();
    public static final Holder<MobEffect> REGENERATION = effect();
    public static final Holder<MobEffect> ABSORPTION = effect();
    public static final Holder<MobEffect> INVISIBILITY = effect();

    /**
     * Blank, unregistered direct holders; Minecraft registers each effect with its own behaviour.
     */
    private static Holder<MobEffect> effect() {
        return Holder.direct(new MobEffect());
    }
}
