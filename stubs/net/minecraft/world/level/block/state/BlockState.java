// Stand-in for Minecraft's BlockState (fateprototype's plain host): one block placed in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean isSolid() {
        return block.isSolid();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.getDestroySpeed();
    }

    /**
     * This stub gives every block state an empty fluid, whereas Minecraft gives water and lava
     * blocks their fluid.
     */
    public FluidState getFluidState() {
        return FluidState.EMPTY;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.isSolid();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
