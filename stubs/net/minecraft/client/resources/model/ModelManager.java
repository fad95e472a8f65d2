// Stand-in for Minecraft's ModelManager (fateprototype's plain host): the baked model store; holds nothing.
package net.minecraft.client.resources.model;

public class ModelManager {
}
