// Stand-in for Minecraft's ClickType (fateprototype's plain host): the kinds of clicks on a menu slot.
package net.minecraft.world.inventory;

public enum ClickType {
    /**
     * Minecraft also has SWAP, CLONE, THROW and more.
     */
    PICKUP,
    QUICK_MOVE
}
