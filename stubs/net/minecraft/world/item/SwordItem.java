// Stand-in for Minecraft's SwordItem (fateprototype's plain host): a melee weapon item.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
