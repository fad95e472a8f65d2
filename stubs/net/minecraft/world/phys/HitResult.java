// Stand-in for Minecraft's HitResult (fateprototype's plain host): what a look ray or projectile hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS, BLOCK
    }
}
