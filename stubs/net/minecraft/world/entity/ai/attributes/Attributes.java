// Stand-in for Minecraft's Attributes (fateprototype's plain host): the entity stats the mod reads and sets.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = attribute(20.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute(2.0D);
    public static final Holder<Attribute> ATTACK_SPEED = attribute(4.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute(0.7D);
    public static final Holder<Attribute> FOLLOW_RANGE = attribute(32.0D);

    private static Holder<Attribute> attribute(double defaultValue) {
        return Holder.direct(new Attribute(defaultValue));
    }
}
