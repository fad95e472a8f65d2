/*
 * Client-only hookup that links the mod's entity types to renderers and its menu types to screens.
 * Servants get their own renderer, and caster familiars reuse the vanilla zombie renderer. Each
 * menu type gets a factory that builds the matching container screen.
 */
package com.example.fateprototype;

import com.example.fateprototype.client.MasterBookScreen;
import com.example.fateprototype.client.ServantInventoryScreen;
import com.example.fateprototype.client.ServantRenderer;
import com.example.fateprototype.menu.MasterBookMenu;
import com.example.fateprototype.menu.ServantInventoryMenu;
import com.example.fateprototype.registry.ModEntityTypes;
import com.example.fateprototype.registry.ModMenuTypes;

import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Dist.CLIENT keeps these handlers from loading on a dedicated server, where the renderer and
 * screen classes do not exist.
 */
@EventBusSubscriber(modid = FatePrototype.MODID, value = Dist.CLIENT)
public final class FatePrototypeClient {
    private FatePrototypeClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntityTypes.SERVANT.get(), ServantRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.CASTER_FAMILIAR.get(), ZombieRenderer::new);
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The factory receives the menu as the generic type of the registration, so it casts it to
        // the concrete class. The cast assumes SERVANT_INVENTORY only ever builds
        // ServantInventoryMenu instances, and MASTER_BOOK only MasterBookMenu ones.
        event.register(ModMenuTypes.SERVANT_INVENTORY.get(), (menu, playerInventory, title) ->
                new ServantInventoryScreen((ServantInventoryMenu) menu, playerInventory, title));
        event.register(ModMenuTypes.MASTER_BOOK.get(), (menu, playerInventory, title) ->
                new MasterBookScreen((MasterBookMenu) menu, playerInventory, title));
    }
}
