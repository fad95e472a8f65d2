// Stand-in for Minecraft's DustParticleOptions (fateprototype's plain host): a coloured dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {
    }

    @Override
    public String toString() {
        return ParticleTypes.DUST.toString();
    }
}
