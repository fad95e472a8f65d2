// Stand-in for Minecraft's Ingredient (fateprototype's plain host): a recipe input; only the empty one is used.
package net.minecraft.world.item.crafting;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient();

    private Ingredient() {
    }
}
