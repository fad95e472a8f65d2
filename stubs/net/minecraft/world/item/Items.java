// Stand-in for Minecraft's Items (fateprototype's plain host): the few vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().durability(250)));

    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), item);
        return item;
    }
}
