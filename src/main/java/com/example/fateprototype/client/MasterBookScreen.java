/*
 * Client container screen for the master book. It draws a flat bordered panel and fills it with
 * values read from MasterBookMenu. With no servant, it shows only a notice, the prana totals and
 * the command spell count. With a servant, it shows a class color swatch and name, an active or
 * downed status line, and HP, posture and prana bars. Below those come the current order, the
 * command spell count, ability and noble phantasm cooldowns, and a fixed relic line. Float values
 * are printed with no decimals, and tick counts are shown as seconds at 20 ticks per second.
 */
package com.example.fateprototype.client;

import com.example.fateprototype.menu.MasterBookMenu;
import com.example.fateprototype.servant.ServantClass;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MasterBookScreen extends AbstractContainerScreen<MasterBookMenu> {
    private static final int PANEL_COLOR = 0xE814121A;
    private static final int PANEL_EDGE = 0xFF4C405C;

    public MasterBookScreen(MasterBookMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // AbstractContainerScreen centers the panel from these sizes when it sets leftPos and
        // topPos.
        this.imageWidth = 242;
        this.imageHeight = 166;
        // Moves the player inventory label off-screen
        this.inventoryLabelY = 10000;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // The panel color fills the whole area first. Four 1-pixel strips in PANEL_EDGE then draw
        // the border over it.
        guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, PANEL_COLOR);
        guiGraphics.fill(x, y, x + this.imageWidth, y + 1, PANEL_EDGE);
        guiGraphics.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, PANEL_EDGE);
        guiGraphics.fill(x, y, x + 1, y + this.imageHeight, PANEL_EDGE);
        guiGraphics.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, PANEL_EDGE);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // In renderLabels, coordinates are offsets from the panel's top-left corner, not screen
        // positions.
        guiGraphics.drawString(this.font, this.title, 12, 10, 0xFFFFE8B5, false);

        // The no-servant layout returns early, so nothing below reads servant class, health,
        // posture or cooldowns.
        if (!this.menu.hasServant()) {
            guiGraphics.drawString(this.font, Component.translatable("screen.fateprototype.master_book.no_servant"), 12, 34, 0xFFE6D8F4, false);
            guiGraphics.drawString(this.font, Component.translatable("screen.fateprototype.master_book.prana", format(this.menu.prana()), format(this.menu.maxPrana())), 12, 52, 0xFF8DE6FF, false);
            guiGraphics.drawString(this.font, Component.translatable("screen.fateprototype.master_book.command_spells", this.menu.commandSpells()), 12, 68, 0xFFFF9B9B, false);
            return;
        }

        ServantClass servantClass = this.menu.servantClass();
        int classColor = servantClass.hudColor();
        guiGraphics.fill(12, 29, 36, 53, 0xFF08070C);
        // The swatch keeps the RGB of the class color and forces alpha to 0xAA, so 0xFF3366CC
        // becomes 0xAA3366CC. It is 18 pixels square, inset 3 pixels inside a 24-pixel dark frame.
        guiGraphics.fill(15, 32, 33, 50, 0xAA000000 | (classColor & 0x00FFFFFF));
        guiGraphics.drawString(this.font, Component.translatable(servantClass.translationKey()), 44, 31, 0xFFF6EEFF, false);
        guiGraphics.drawString(this.font, statusText(), 44, 44, this.menu.downedTicks() > 0 ? 0xFFFF8585 : 0xFFAEE7FF, false);

        // HP and posture share one row at 102 pixels each, spanning x 12 to 114 and 128 to 230.
        // Prana spans the full 218 pixels from 12 to 230.
        drawBar(guiGraphics, 12, 63, 102, "HP", this.menu.health(), this.menu.maxHealth(), healthColor(classColor));
        drawBar(guiGraphics, 128, 63, 102, "POSTURE", this.menu.posture(), this.menu.maxPosture(), 0xFFFFC84A);
        drawBar(guiGraphics, 12, 91, 218, "PRANA", this.menu.prana(), this.menu.maxPrana(), 0xFF62D9FF);

        int rowY = 119;
        drawInfo(guiGraphics, 12, rowY, Component.translatable("screen.fateprototype.master_book.order"), orderText(), 0xFFEDE6FF);
        drawInfo(guiGraphics, 128, rowY, Component.translatable("screen.fateprototype.master_book.command_spells_label"), Component.literal(String.valueOf(this.menu.commandSpells())), 0xFFFF9B9B);

        drawInfo(guiGraphics, 12, rowY + 18, Component.translatable("screen.fateprototype.master_book.ability"), cooldownText(this.menu.abilityCooldownTicks()), 0xFFDCC7FF);
        drawInfo(guiGraphics, 128, rowY + 18, Component.translatable("screen.fateprototype.master_book.noble_phantasm"), cooldownText(this.menu.noblePhantasmCooldownTicks()), 0xFFFFD98F);

        drawInfo(guiGraphics, 12, rowY + 36, Component.translatable("screen.fateprototype.master_book.relic"), Component.translatable("screen.fateprototype.master_book.generic_relic"), 0xFFD7D0E8);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after super.render so they appear above the panel and labels.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    private Component statusText() {
        if (this.menu.downedTicks() > 0) {
            return Component.translatable("screen.fateprototype.master_book.downed", formatSeconds(this.menu.downedTicks()));
        }
        return Component.translatable("screen.fateprototype.master_book.active");
    }

    private Component orderText() {
        // The order's enum name is lowercased with Locale.ROOT. This keeps the translation key the
        // same whatever the default locale of the system.
        String key = "servant_order.fateprototype." + this.menu.order().name().toLowerCase(Locale.ROOT);
        return Component.translatable(key);
    }

    private Component cooldownText(int ticks) {
        // Zero or any negative tick count shows as ready.
        if (ticks <= 0) {
            return Component.translatable("screen.fateprototype.master_book.ready");
        }

        return Component.translatable("screen.fateprototype.master_book.cooldown", formatSeconds(ticks));
    }

    private void drawInfo(GuiGraphics guiGraphics, int x, int y, Component label, Component value, int valueColor) {
        guiGraphics.drawString(this.font, label, x, y, 0xFF9D94ED, false);
        guiGraphics.drawString(this.font, value, x, y + 9, valueColor, false);
    }

    private void drawBar(GuiGraphics guiGraphics, int x, int y, int width, String label, float value, float max, int color) {
        // The ratio is clamped to 0–1, and a max of zero or less gives an empty bar instead of
        // dividing by zero. For value 30, max 40 and width 102, the ratio is 0.75 and the fill is
        // round(76.5) = 77 pixels.
        float ratio = max <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, value / max));
        int fill = Math.round(width * ratio);
        String valueText = format(value) + "/" + format(max);

        guiGraphics.drawString(this.font, label, x, y, 0xFFB8AFCB, false);
        // Subtracting the text's pixel width right-aligns the numbers to the bar's end.
        guiGraphics.drawString(this.font, valueText, x + width - this.font.width(valueText), y, 0xFFEDE6FF, false);
        guiGraphics.fill(x, y + 10, x + width, y + 17, 0xFF07060A);
        guiGraphics.fill(x, y + 10, x + fill, y + 17, color);
        // A 1-pixel translucent highlight on top and a 1-pixel shadow on the bottom frame the
        // 7-pixel-high bar.
        guiGraphics.fill(x, y + 10, x + width, y + 11, 0x44FFFFFF);
        guiGraphics.fill(x, y + 16, x + width, y + 17, 0x66000000);
    }

    private int healthColor(int classColor) {
        // The health bar turns red while the servant is downed or at or below a quarter of max
        // health. For example, 5 of 20 gives exactly 0.25 and turns red. A max of zero or less
        // also counts as 0 and turns red.
        float ratio = this.menu.maxHealth() <= 0.0F ? 0.0F : this.menu.health() / this.menu.maxHealth();
        if (this.menu.downedTicks() > 0 || ratio <= 0.25F) {
            return 0xFFE05252;
        }

        return classColor;
    }

    private static String format(float value) {
        // "%.0f" rounds half up, so 19.5 is shown as "20".
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static String formatSeconds(int ticks) {
        // Ticks are divided by 20 to give seconds, so 130 ticks shows as "6.5s".
        return String.format(Locale.ROOT, "%.1fs", ticks / 20.0F);
    }
}
