// Stand-in for Minecraft's ArmorItem (fateprototype's plain host): an armor piece of a material for one slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item implements Equipable {
    private final Holder<ArmorMaterial> material;
    private final ArmorItem.Type type;

    public ArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    public ArmorItem.Type getType() {
        return type;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11),
        CHESTPLATE(EquipmentSlot.CHEST, 16),
        LEGGINGS(EquipmentSlot.LEGS, 15),
        BOOTS(EquipmentSlot.FEET, 13),
        BODY(EquipmentSlot.BODY, 16);

        private final EquipmentSlot slot;
        private final int durabilityPerFactor;

        Type(EquipmentSlot slot, int durabilityPerFactor) {
            this.slot = slot;
            this.durabilityPerFactor = durabilityPerFactor;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

    }
}
