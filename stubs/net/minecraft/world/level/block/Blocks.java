// Stand-in for Minecraft's Blocks (fateprototype's plain host): the blocks of the flat world and the ones the mod spares.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air", 0.0F, false);
    public static final Block GRASS_BLOCK = new Block("grass_block", 0.6F, true);
    public static final Block DIRT = new Block("dirt", 0.5F, true);
    public static final Block STONE = new Block("stone", 1.5F, true);
    public static final Block BEDROCK = new Block("bedrock", -1.0F, true);
    public static final Block OBSIDIAN = new Block("obsidian", 50.0F, true);
    public static final Block CRYING_OBSIDIAN = new Block("crying_obsidian", 50.0F, true);
    public static final Block REINFORCED_DEEPSLATE = new Block("reinforced_deepslate", 55.0F, true);
    public static final Block BARRIER = new Block("barrier", -1.0F, true);
    public static final Block COMMAND_BLOCK = new Block("command_block", -1.0F, true);
    public static final Block CHAIN_COMMAND_BLOCK = new Block("chain_command_block", -1.0F, true);
    public static final Block REPEATING_COMMAND_BLOCK = new Block("repeating_command_block", -1.0F, true);
    public static final Block STRUCTURE_BLOCK = new Block("structure_block", -1.0F, true);
    public static final Block STRUCTURE_VOID = new Block("structure_void", 0.0F, false);
    public static final Block JIGSAW = new Block("jigsaw", -1.0F, true);
    public static final Block END_PORTAL = new Block("end_portal", -1.0F, false);
    public static final Block END_GATEWAY = new Block("end_gateway", -1.0F, false);
    public static final Block END_PORTAL_FRAME = new Block("end_portal_frame", -1.0F, true);
    public static final Block NETHER_PORTAL = new Block("nether_portal", -1.0F, false);

}
