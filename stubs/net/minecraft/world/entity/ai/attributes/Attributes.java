// Stand-in for Minecraft's Attributes (fateprototype's plain host): the entity stats the mod reads and sets.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = attribute("max_health", 20.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute("attack_damage", 2.0D);
    public static final Holder<Attribute> ATTACK_SPEED = attribute("attack_speed", 4.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute("movement_speed", 0.7D);
    public static final Holder<Attribute> FOLLOW_RANGE = attribute("follow_range", 32.0D);

    private Attributes() {
    }

    private static Holder<Attribute> attribute(String name, double defaultValue) {
        return Holder.direct(new Attribute(name, defaultValue));
    }
}
