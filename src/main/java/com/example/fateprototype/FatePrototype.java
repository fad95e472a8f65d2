/*
 * Mod entry point. The constructor first registers the common config spec, then gives each
 * deferred register (armor materials, items, entity types, menu types and creative tabs) to the
 * mod event bus so its entries are created during registration. Last, it subscribes the handlers
 * for entity attributes and network payloads.
 */
package com.example.fateprototype;

import com.example.fateprototype.config.FatePrototypeConfig;
import com.example.fateprototype.network.ModNetwork;
import com.example.fateprototype.registry.ModArmorMaterials;
import com.example.fateprototype.registry.ModCreativeTabs;
import com.example.fateprototype.registry.ModEntityTypes;
import com.example.fateprototype.registry.ModItems;
import com.example.fateprototype.registry.ModMenuTypes;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(FatePrototype.MODID)
public class FatePrototype {
    public static final String MODID = "fateprototype";
    public static final Logger LOGGER = LogUtils.getLogger();

    public FatePrototype(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, FatePrototypeConfig.COMMON_SPEC);

        ModArmorMaterials.ARMOR_MATERIALS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModEntityTypes.ENTITY_TYPES.register(modEventBus);
        ModMenuTypes.MENU_TYPES.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);

        // These two handlers only subscribe here. They run later, when the mod bus fires the
        // matching registration events.
        modEventBus.addListener(ModEntityTypes::registerAttributes);
        modEventBus.addListener(ModNetwork::registerPayloads);
    }
}
