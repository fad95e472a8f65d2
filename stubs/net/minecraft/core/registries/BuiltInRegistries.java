// Stand-in for Minecraft's BuiltInRegistries (fateprototype's plain host): the registries the mod fills.
package net.minecraft.core.registries;

import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU);
    public static final MappedRegistry<ArmorMaterial> ARMOR_MATERIAL = new MappedRegistry<>(Registries.ARMOR_MATERIAL);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);

    private static final List<MappedRegistry<?>> ALL = List.of(ITEM, ENTITY_TYPE, MENU, ARMOR_MATERIAL, CREATIVE_MODE_TAB);

    /**
     * Searches only these five registries, so any other key gives null; Minecraft's built-in
     * registries also cover blocks, sounds, particle types and more.
     */
    public static Registry<?> byKey(ResourceKey<? extends Registry<?>> key) {
        for (MappedRegistry<?> registry : ALL) {
            if (registry.key().equals(key)) {
                return registry;
            }
        }
        return null;
    }
}
