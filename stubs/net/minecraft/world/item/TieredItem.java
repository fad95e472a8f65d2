// Stand-in for Minecraft's TieredItem (fateprototype's plain host): an item made of a tool material.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Tier tier, Item.Properties properties) {
        // Drops tier; Minecraft's stores it.
        super(properties);
    }
}
