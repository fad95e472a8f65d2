// Stand-in for Minecraft's ItemInHandRenderer (fateprototype's plain host): the held-item drawer; nothing is drawn.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
