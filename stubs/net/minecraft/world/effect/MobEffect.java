// Stand-in for Minecraft's MobEffect (fateprototype's plain host): one kind of status effect.
package net.minecraft.world.effect;

public class MobEffect {
}
