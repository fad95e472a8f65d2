// Stand-in for Minecraft's FluidState (fateprototype's plain host): the fluid in a block (the flat world holds none).
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
