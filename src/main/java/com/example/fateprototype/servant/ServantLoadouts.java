/*
 * Gives each servant class its fixed starting equipment: a main-hand weapon, an optional off-hand
 * item and a full four-piece class armor set. The table is an immutable map with an entry for all
 * seven classes, and equip writes new item stacks straight into the servant's equipment slots.
 * Item holders are resolved only when equip runs, so the items must already be registered by then.
 */
package com.example.fateprototype.servant;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.registry.ModItems;

import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

public final class ServantLoadouts {
    /**
     * Map.of rejects null keys and values, but the off hand inside a Loadout may be null; only
     * ARCHER has one, its bow.
     */
    private static final Map<ServantClass, Loadout> LOADOUTS = Map.of(
            ServantClass.SABER, new Loadout(
                    ModItems.EXCALIBUR, null,
                    ModItems.SABER_HELMET, ModItems.SABER_CHESTPLATE,
                    ModItems.SABER_LEGGINGS, ModItems.SABER_BOOTS),
            ServantClass.ARCHER, new Loadout(
                    ModItems.KANSHOU_BAKUYA, ModItems.ARCHER_BOW,
                    ModItems.ARCHER_HELMET, ModItems.ARCHER_CHESTPLATE,
                    ModItems.ARCHER_LEGGINGS, ModItems.ARCHER_BOOTS),
            ServantClass.LANCER, new Loadout(
                    ModItems.GAE_BOLG, null,
                    ModItems.LANCER_HELMET, ModItems.LANCER_CHESTPLATE,
                    ModItems.LANCER_LEGGINGS, ModItems.LANCER_BOOTS),
            ServantClass.RIDER, new Loadout(
                    ModItems.GORDIUS_BLADE, null,
                    ModItems.RIDER_HELMET, ModItems.RIDER_CHESTPLATE,
                    ModItems.RIDER_LEGGINGS, ModItems.RIDER_BOOTS),
            ServantClass.CASTER, new Loadout(
                    ModItems.RULE_BREAKER, null,
                    ModItems.CASTER_HELMET, ModItems.CASTER_CHESTPLATE,
                    ModItems.CASTER_LEGGINGS, ModItems.CASTER_BOOTS),
            ServantClass.ASSASSIN, new Loadout(
                    ModItems.MONOHOSHI_ZAO, null,
                    ModItems.ASSASSIN_HELMET, ModItems.ASSASSIN_CHESTPLATE,
                    ModItems.ASSASSIN_LEGGINGS, ModItems.ASSASSIN_BOOTS),
            ServantClass.BERSERKER, new Loadout(
                    ModItems.NINE_LIVES_AXE_SWORD, null,
                    ModItems.BERSERKER_HELMET, ModItems.BERSERKER_CHESTPLATE,
                    ModItems.BERSERKER_LEGGINGS, ModItems.BERSERKER_BOOTS));

    private ServantLoadouts() {}

    /**
     * Every class has an entry, so the lookup always finds a loadout; each call creates fresh
     * one-item stacks.
     */
    public static void equip(ServantEntity servant, ServantClass servantClass) {
        Loadout loadout = LOADOUTS.get(servantClass);
        servant.setItemSlot(EquipmentSlot.MAINHAND, item(loadout.weapon()));
        // When there is no off-hand item, the off-hand slot is left as it was rather than cleared.
        if (loadout.offhand() != null) {
            servant.setItemSlot(EquipmentSlot.OFFHAND, item(loadout.offhand()));
        }
        servant.setItemSlot(EquipmentSlot.HEAD, item(loadout.helmet()));
        servant.setItemSlot(EquipmentSlot.CHEST, item(loadout.chestplate()));
        servant.setItemSlot(EquipmentSlot.LEGS, item(loadout.leggings()));
        servant.setItemSlot(EquipmentSlot.FEET, item(loadout.boots()));
    }

    private static ItemStack item(DeferredItem<Item> item) {
        return new ItemStack(item.get());
    }

    /**
     * Component order is weapon, off hand, then head to feet, matching the constructor calls in
     * the table above.
     */
    private record Loadout(
            DeferredItem<Item> weapon,
            DeferredItem<Item> offhand,
            DeferredItem<Item> helmet,
            DeferredItem<Item> chestplate,
            DeferredItem<Item> leggings,
            DeferredItem<Item> boots) {}
}
