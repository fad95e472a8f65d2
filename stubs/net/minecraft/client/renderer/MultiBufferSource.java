// Stand-in for Minecraft's MultiBufferSource (fateprototype's plain host): where render buffers would go; nothing is drawn.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
