// Stand-in for Minecraft's Tier (fateprototype's plain host): a tool material.
package net.minecraft.world.item;

public interface Tier {
}
