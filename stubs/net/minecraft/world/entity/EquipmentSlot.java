// Stand-in for Minecraft's EquipmentSlot (fateprototype's plain host): the hand and armour slots of a living entity.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public enum EquipmentSlot {
    MAINHAND(Type.HAND),
    OFFHAND(Type.HAND),
    FEET(Type.HUMANOID_ARMOR),
    LEGS(Type.HUMANOID_ARMOR),
    CHEST(Type.HUMANOID_ARMOR),
    HEAD(Type.HUMANOID_ARMOR),
    BODY(Type.ANIMAL_ARMOR);

    private final Type type;

    EquipmentSlot(Type type) {
        this.type = type;
    }

    public boolean isArmor() {
        return type != Type.HAND;
    }

    /** An armour slot holds one item; a hand holds the whole stack. */
    public ItemStack limit(ItemStack stack) {
        // Leaves the stack whole; Minecraft splits one item off it.
        return isArmor() && stack.getCount() > 1 ? stack.copyWithCount(1) : stack;
    }

    public enum Type {
        HAND,
        HUMANOID_ARMOR,
        ANIMAL_ARMOR
    }
}
