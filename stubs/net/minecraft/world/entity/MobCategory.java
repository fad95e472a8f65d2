// Stand-in for Minecraft's MobCategory (fateprototype's plain host): the spawn group of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE
}
