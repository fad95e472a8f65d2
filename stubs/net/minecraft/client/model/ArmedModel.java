// Stand-in for Minecraft's ArmedModel (fateprototype's plain host): marks a model with arms that can hold items.
package net.minecraft.client.model;

public interface ArmedModel {
}
