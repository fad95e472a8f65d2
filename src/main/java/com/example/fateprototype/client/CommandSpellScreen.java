/*
 * Small screen with three stacked buttons that issue command-spell orders. Pressing a button sends
 * the chat command "fateprototype command_spell" plus the order word over the client connection,
 * then closes the screen. The game keeps running while it is open.
 */
package com.example.fateprototype.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CommandSpellScreen extends Screen {
    private static final int BUTTON_WIDTH = 170;
    private static final int BUTTON_HEIGHT = 20;

    public CommandSpellScreen() {
        super(Component.translatable("screen.fateprototype.command_spell.title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new CommandSpellScreen());
    }

    @Override
    protected void init() {
        // The 170-wide column is centered horizontally, and the first button starts 34 above the
        // vertical center. Each button is 20 high with a 6-pixel gap, so they sit 26 apart. With a
        // height of 240 the buttons start at y 86, 112 and 138.
        int x = this.width / 2 - BUTTON_WIDTH / 2;
        int y = this.height / 2 - 34;
        addRenderableWidget(Button.builder(Component.translatable("screen.fateprototype.command_spell.retreat"),
                button -> sendOrder("retreat")).bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.fateprototype.command_spell.attack"),
                button -> sendOrder("attack")).bounds(x, y + 26, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.fateprototype.command_spell.teleport"),
                button -> sendOrder("teleport")).bounds(x, y + 52, BUTTON_WIDTH, BUTTON_HEIGHT).build());
    }

    private void sendOrder(String order) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no connection, such as outside a world, the order is dropped with no message, but
        // the screen still closes.
        if (minecraft.getConnection() != null) {
            minecraft.getConnection().sendCommand("fateprototype command_spell " + order);
        }
        minecraft.setScreen(null);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderTransparentBackground(guiGraphics);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The title is drawn after super.render so it sits on top. At 62 above center, it lands 28
        // pixels above the first button.
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 62, 0xFFE6D6FF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
