/*
 * Draws the Servant inventory GUI from flat colour fills instead of a texture: a translucent panel
 * with a one-pixel border, then a dark square behind each slot of the menu. The labels show the
 * title and, when the client level holds a ServantEntity under the menu's servant id, that
 * Servant's class name and its current and maximum health as whole numbers. render draws the
 * superclass screen first and the hovered-item tooltip last, so the tooltip ends up on top of the
 * slots.
 */
package com.example.fateprototype.client;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.menu.ServantInventoryMenu;
import com.example.fateprototype.servant.ServantClass;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class ServantInventoryScreen extends AbstractContainerScreen<ServantInventoryMenu> {
    /**
     * Colours are ARGB; the panel's alpha byte is below 0xFF, so the world behind stays faintly
     * visible.
     */
    private static final int PANEL_COLOR = 0xE814121A;
    private static final int PANEL_EDGE = 0xFF4C405C;
    private static final int SLOT_COLOR = 0xFF08070C;

    public ServantInventoryScreen(ServantInventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The superclass centres the panel on screen from these two sizes when it computes leftPos
        // and topPos.
        this.imageWidth = 194;
        this.imageHeight = 194;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, PANEL_COLOR);
        // Top, bottom, left and right one-pixel strips are drawn over the panel fill, so together
        // they form its border.
        guiGraphics.fill(x, y, x + this.imageWidth, y + 1, PANEL_EDGE);
        guiGraphics.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, PANEL_EDGE);
        guiGraphics.fill(x, y, x + 1, y + this.imageHeight, PANEL_EDGE);
        guiGraphics.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, PANEL_EDGE);

        for (Slot slot : this.menu.slots) {
            // Slot coordinates are relative to the panel and items are 16 pixels wide, so -1 to
            // +17 gives an 18-pixel square with a one-pixel margin.
            guiGraphics.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, SLOT_COLOR);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Label coordinates are panel-relative, and the last argument turns the text shadow off.
        guiGraphics.drawString(this.font, this.title, 8, 6, 0xFFFFE8B5, false);

        // If the entity is not loaded on the client or is not a ServantEntity, only the title is
        // drawn.
        if (!(this.minecraft.level.getEntity(this.menu.getServantEntityId()) instanceof ServantEntity servant)) {
            return;
        }

        ServantClass servantClass = servant.getServantClass();
        guiGraphics.drawString(this.font, Component.translatable(servantClass.translationKey()), 30, 22, 0xFFF6EEFF, false);
        guiGraphics.drawString(this.font, Component.translatable("screen.fateprototype.servant_inventory.hp", format(servant.getHealth()), format(servant.getMaxHealth())), 30, 34, 0xFFAEE7FF, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    private static String format(float value) {
        // Locale.ROOT keeps the digits the same in every user locale, and %.0f rounds half up, so
        // 219.6 prints as "220".
        return String.format(Locale.ROOT, "%.0f", value);
    }
}
