// Stand-in for Minecraft's Enemy (fateprototype's plain host): marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
