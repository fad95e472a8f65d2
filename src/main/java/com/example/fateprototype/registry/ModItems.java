/*
 * Declares every fateprototype item in one deferred register: three special items, seven swords
 * sharing the netherite tier, one bow, and four armor pieces for each of seven class materials.
 * The armor pieces are gathered again in CLASS_ARMOR. Static fields initialize top to bottom, so
 * ITEMS comes first and CLASS_ARMOR comes after the armor it lists. Each field holds only a name
 * and a supplier; the items themselves are built later, when the register fires on the mod event
 * bus it is attached to.
 */
package com.example.fateprototype.registry;

import com.example.fateprototype.item.CommandSpellItem;
import com.example.fateprototype.item.HeroicRelicItem;
import com.example.fateprototype.item.MasterBookItem;

import java.util.List;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Every registration below goes into this one register under the fateprototype namespace. It
     * must be declared before any field that calls ITEMS.register, because a static field read
     * before its initializer runs is still null. Registering the same name twice in it throws.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fateprototype");

    /**
     * The three special items use default Item.Properties, so they stack to 64 and have no
     * durability.
     */
    public static final DeferredItem<HeroicRelicItem> HEROIC_RELIC = ITEMS.register("heroic_relic",
            () -> new HeroicRelicItem(new Item.Properties()));
    public static final DeferredItem<CommandSpellItem> COMMAND_SPELL = ITEMS.register("command_spell",
            () -> new CommandSpellItem(new Item.Properties()));
    public static final DeferredItem<MasterBookItem> MASTER_BOOK = ITEMS.register("master_book",
            () -> new MasterBookItem(new Item.Properties()));

    /**
     * Every weapon() call makes a netherite-tier SwordItem, so these seven differ only by registry
     * name.
     */
    public static final DeferredItem<Item> EXCALIBUR = weapon("excalibur");
    public static final DeferredItem<Item> KANSHOU_BAKUYA = weapon("kanshou_bakuya");
    /**
     * Registered directly as a BowItem, but the field is typed DeferredItem<Item>, so code reading
     * it sees a plain Item.
     */
    public static final DeferredItem<Item> ARCHER_BOW = ITEMS.register("archer_bow",
            () -> new BowItem(new Item.Properties()));
    public static final DeferredItem<Item> GAE_BOLG = weapon("gae_bolg");
    public static final DeferredItem<Item> GORDIUS_BLADE = weapon("gordius_blade");
    public static final DeferredItem<Item> RULE_BREAKER = weapon("rule_breaker");
    public static final DeferredItem<Item> MONOHOSHI_ZAO = weapon("monohoshi_zao");
    public static final DeferredItem<Item> NINE_LIVES_AXE_SWORD = weapon("nine_lives_axe_sword");

    /**
     * Each class gets the same four slots from its own ModArmorMaterials holder. The name,
     * material and slot must agree by hand, because armor() checks none of them.
     */
    public static final DeferredItem<Item> SABER_HELMET = armor("saber_helmet", ModArmorMaterials.SABER, ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> SABER_CHESTPLATE = armor("saber_chestplate", ModArmorMaterials.SABER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> SABER_LEGGINGS = armor("saber_leggings", ModArmorMaterials.SABER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> SABER_BOOTS = armor("saber_boots", ModArmorMaterials.SABER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<Item> ARCHER_HELMET = armor("archer_helmet", ModArmorMaterials.ARCHER, ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> ARCHER_CHESTPLATE = armor("archer_chestplate", ModArmorMaterials.ARCHER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> ARCHER_LEGGINGS = armor("archer_leggings", ModArmorMaterials.ARCHER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> ARCHER_BOOTS = armor("archer_boots", ModArmorMaterials.ARCHER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<Item> LANCER_HELMET = armor("lancer_helmet", ModArmorMaterials.LANCER, ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> LANCER_CHESTPLATE = armor("lancer_chestplate", ModArmorMaterials.LANCER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> LANCER_LEGGINGS = armor("lancer_leggings", ModArmorMaterials.LANCER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> LANCER_BOOTS = armor("lancer_boots", ModArmorMaterials.LANCER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<Item> RIDER_HELMET = armor("rider_helmet", ModArmorMaterials.RIDER, ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> RIDER_CHESTPLATE = armor("rider_chestplate", ModArmorMaterials.RIDER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> RIDER_LEGGINGS = armor("rider_leggings", ModArmorMaterials.RIDER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> RIDER_BOOTS = armor("rider_boots", ModArmorMaterials.RIDER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<Item> CASTER_HELMET = armor("caster_helmet", ModArmorMaterials.CASTER, ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> CASTER_CHESTPLATE = armor("caster_chestplate", ModArmorMaterials.CASTER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> CASTER_LEGGINGS = armor("caster_leggings", ModArmorMaterials.CASTER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> CASTER_BOOTS = armor("caster_boots", ModArmorMaterials.CASTER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<Item> ASSASSIN_HELMET = armor("assassin_helmet", ModArmorMaterials.ASSASSIN, ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> ASSASSIN_CHESTPLATE = armor("assassin_chestplate", ModArmorMaterials.ASSASSIN, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> ASSASSIN_LEGGINGS = armor("assassin_leggings", ModArmorMaterials.ASSASSIN, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> ASSASSIN_BOOTS = armor("assassin_boots", ModArmorMaterials.ASSASSIN, ArmorItem.Type.BOOTS);
    public static final DeferredItem<Item> BERSERKER_HELMET = armor("berserker_helmet", ModArmorMaterials.BERSERKER, ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> BERSERKER_CHESTPLATE = armor("berserker_chestplate", ModArmorMaterials.BERSERKER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> BERSERKER_LEGGINGS = armor("berserker_leggings", ModArmorMaterials.BERSERKER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> BERSERKER_BOOTS = armor("berserker_boots", ModArmorMaterials.BERSERKER, ArmorItem.Type.BOOTS);

    /**
     * The 28 armor entries in class order, four slots each. List.of rejects nulls, so this list
     * must stay below every field it names, or class loading fails with a NullPointerException.
     */
    public static final List<DeferredItem<Item>> CLASS_ARMOR = List.of(
            SABER_HELMET, SABER_CHESTPLATE, SABER_LEGGINGS, SABER_BOOTS,
            ARCHER_HELMET, ARCHER_CHESTPLATE, ARCHER_LEGGINGS, ARCHER_BOOTS,
            LANCER_HELMET, LANCER_CHESTPLATE, LANCER_LEGGINGS, LANCER_BOOTS,
            RIDER_HELMET, RIDER_CHESTPLATE, RIDER_LEGGINGS, RIDER_BOOTS,
            CASTER_HELMET, CASTER_CHESTPLATE, CASTER_LEGGINGS, CASTER_BOOTS,
            ASSASSIN_HELMET, ASSASSIN_CHESTPLATE, ASSASSIN_LEGGINGS, ASSASSIN_BOOTS,
            BERSERKER_HELMET, BERSERKER_CHESTPLATE, BERSERKER_LEGGINGS, BERSERKER_BOOTS);

    /**
     * Only static members; no instances are made.
     */
    private ModItems() {}

    /**
     * Registers name as a netherite SwordItem with default properties and returns its deferred
     * handle. The item is built from the supplier when the register fires, not here.
     */
    private static DeferredItem<Item> weapon(String name) {
        return ITEMS.register(name, () -> new SwordItem(Tiers.NETHERITE, new Item.Properties()));
    }

    /**
     * Registers name as an ArmorItem for the given slot. The material holder is converted by
     * ModArmorMaterials.holder inside the supplier, so that lookup runs when the item is built
     * rather than during class initialization.
     */
    private static DeferredItem<Item> armor(
            String name,
            DeferredHolder<ArmorMaterial, ArmorMaterial> material,
            ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ArmorItem(ModArmorMaterials.holder(material), type, new Item.Properties()));
    }
}
