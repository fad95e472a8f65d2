// Stand-in for Minecraft's Screen (fateprototype's plain host): a GUI screen with widgets, keys and mouse input.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static final int BACKGROUND_COLOR = 0xC0101010;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    protected int width;
    protected int height;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        // The game takes minecraft.font directly, but here a missing client or font gives a fresh
        // fixed-width Font.
        this.font = minecraft != null && minecraft.font != null ? minecraft.font : new Font();
        this.width = width;
        this.height = height;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    /**
     * Only Button widgets are kept and drawn here, while the game keeps every widget for drawing
     * and input.
     */
    protected <T> T addRenderableWidget(T widget) {
        if (widget instanceof Button button) {
            buttons.add(button);
        }
        return widget;
    }

    public List<Button> buttons() {
        return buttons;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Button button : buttons) {
            button.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.blur();
        renderTransparentBackground(guiGraphics);
    }

    public void renderTransparentBackground(GuiGraphics guiGraphics) {
        guiGraphics.fill(0, 0, width, height, BACKGROUND_COLOR);
    }

    public void tick() {
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public Component getTitle() {
        return title;
    }
}
