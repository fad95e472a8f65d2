// Stand-in for Minecraft's InteractionHand (fateprototype's plain host): which hand a player uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
