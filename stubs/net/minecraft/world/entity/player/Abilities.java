// Stand-in for Minecraft's Abilities (fateprototype's plain host): what a player's game mode lets it do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
}
