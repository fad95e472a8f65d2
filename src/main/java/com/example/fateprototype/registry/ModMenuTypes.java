/*
 * Registers the two menu types for the servant inventory and the master book. Each menu uses the
 * NeoForge extension factory, so the client builds its menu from the extra data buffer the server
 * sends when the menu opens.
 */
package com.example.fateprototype.registry;

import com.example.fateprototype.menu.MasterBookMenu;
import com.example.fateprototype.menu.ServantInventoryMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "fateprototype");

    /**
     * ServantInventoryMenu::client is the client-side constructor fed from that buffer; the server
     * side builds the menu itself.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ServantInventoryMenu>> SERVANT_INVENTORY =
            MENU_TYPES.register("servant_inventory",
                    () -> IMenuTypeExtension.create(ServantInventoryMenu::client));

    public static final DeferredHolder<MenuType<?>, MenuType<MasterBookMenu>> MASTER_BOOK =
            MENU_TYPES.register("master_book",
                    () -> IMenuTypeExtension.create(MasterBookMenu::client));

    private ModMenuTypes() {}
}
