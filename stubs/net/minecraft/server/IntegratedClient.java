// Stand-in for the integrated client's connection (fateprototype's plain host): what the server tells the one client.
package net.minecraft.server;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IntegratedClient {
    boolean plays(ServerPlayer player);

    void openMenu(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData);

    void closeMenu();
}
