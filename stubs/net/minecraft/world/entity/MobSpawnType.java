// Stand-in for Minecraft's MobSpawnType (fateprototype's plain host): why an entity was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    MOB_SUMMONED
}
