// Stand-in for Minecraft's Block (fateprototype's plain host): a block kind with its hardness.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final float destroySpeed;
    private final boolean solid;
    private final BlockState defaultState;

    public Block(String name, float destroySpeed, boolean solid) {
        this.name = name;
        this.destroySpeed = destroySpeed;
        this.solid = solid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float getDestroySpeed() {
        return destroySpeed;
    }

    public boolean isSolid() {
        return solid;
    }

    @Override
    public String toString() {
        // Minecraft's Block prints as Block{namespace:path}, but this stub prints the
        // minecraft:name id alone.
        return "minecraft:" + name;
    }
}
