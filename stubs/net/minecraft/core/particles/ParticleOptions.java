// Stand-in for Minecraft's ParticleOptions (fateprototype's plain host): a particle kind with its settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
