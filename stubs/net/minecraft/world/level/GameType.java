// Stand-in for Minecraft's GameType (fateprototype's plain host): the game modes a player can be set to.
package net.minecraft.world.level;

public enum GameType {
    /**
     * No ADVENTURE here, unlike Minecraft.
     */
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
