/*
 * Registers seven servant armor materials under the fateprototype namespace through one deferred
 * register. Each material is built by a shared helper from per-piece defense values,
 * enchantability, toughness and knockback resistance. The material objects themselves are only
 * constructed when the deferred register fires, while the holders exist from class load. A small
 * accessor exposes a deferred holder as a plain Holder for code that needs that type.
 */
package com.example.fateprototype.registry;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModArmorMaterials {
    /**
     * Declared before the material holders because static fields initialise in text order;
     * register() reads this field, and placing it later would make those calls run while it is
     * still null.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "fateprototype");

    /**
     * Arguments after the name are enchantability, toughness, knockback resistance, then defense
     * for boots, leggings, chestplate and helmet; SABER gives boots 3, leggings 6, chestplate 8,
     * helmet 3.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SABER = register(
            "saber", 15, 3.0F, 0.08F, 3, 6, 8, 3);
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ARCHER = register(
            "archer", 10, 2.0F, 0.02F, 2, 5, 6, 2);
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> LANCER = register(
            "lancer", 10, 2.0F, 0.02F, 2, 5, 6, 2);
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> RIDER = register(
            "rider", 10, 2.0F, 0.02F, 2, 5, 6, 2);
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> CASTER = register(
            "caster", 9, 0.5F, 0.0F, 1, 3, 4, 1);
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ASSASSIN = register(
            "assassin", 12, 0.5F, 0.0F, 1, 4, 5, 1);
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BERSERKER = register(
            "berserker", 15, 3.0F, 0.1F, 3, 6, 8, 3);

    private ModArmorMaterials() {}

    /**
     * Takes defense in boots-to-helmet order, which differs from the map insertion order below, so
     * argument order must match this signature.
     */
    private static DeferredHolder<ArmorMaterial, ArmorMaterial> register(
            String name,
            int enchantability,
            float toughness,
            float knockbackResistance,
            int bootsDefense,
            int leggingsDefense,
            int chestplateDefense,
            int helmetDefense) {
        // The supplier is deferred, so the EnumMap, layer and sound are created at registry time,
        // once per material.
        return ARMOR_MATERIALS.register(name, () -> new ArmorMaterial(
                Util.make(new EnumMap<>(ArmorItem.Type.class), defense -> {
                    defense.put(ArmorItem.Type.BOOTS, bootsDefense);
                    defense.put(ArmorItem.Type.LEGGINGS, leggingsDefense);
                    defense.put(ArmorItem.Type.CHESTPLATE, chestplateDefense);
                    defense.put(ArmorItem.Type.HELMET, helmetDefense);
                    // The BODY slot has no argument of its own and reuses the chestplate value, so
                    // SABER body armor gets 8.
                    defense.put(ArmorItem.Type.BODY, chestplateDefense);
                }),
                enchantability,
                SoundEvents.ARMOR_EQUIP_NETHERITE,
                () -> Ingredient.EMPTY,
                List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("fateprototype", name))),
                toughness,
                knockbackResistance));
    }

    /**
     * Works without conversion because DeferredHolder is itself a Holder; only the static type
     * changes.
     */
    public static Holder<ArmorMaterial> holder(
            DeferredHolder<ArmorMaterial, ArmorMaterial> material) {
        return material;
    }
}
