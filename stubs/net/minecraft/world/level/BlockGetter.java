// Stand-in for Minecraft's BlockGetter (fateprototype's plain host): something blocks can be read from.
package net.minecraft.world.level;

public interface BlockGetter {
}
