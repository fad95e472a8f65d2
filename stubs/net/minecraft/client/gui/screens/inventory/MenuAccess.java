// Stand-in for Minecraft's MenuAccess (fateprototype's plain host): a screen that shows a container menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
}
