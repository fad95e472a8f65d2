// Stand-in for Minecraft's Tiers (fateprototype's plain host): the vanilla tool materials.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    /**
     * Only NETHERITE; Minecraft has every tier.
     */
    NETHERITE
}
