// Stand-in for Minecraft's Tiers (fateprototype's plain host): the vanilla tool materials.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(0.0F),
    STONE(1.0F),
    IRON(2.0F),
    DIAMOND(3.0F),
    GOLD(0.0F),
    NETHERITE(4.0F);

    private final float attackDamageBonus;

    Tiers(float attackDamageBonus) {
        this.attackDamageBonus = attackDamageBonus;
    }

    @Override
    public float getAttackDamageBonus() {
        return attackDamageBonus;
    }
}
