// Stand-in for Minecraft's Heightmap (fateprototype's plain host): the kinds of surface height a level can report.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
