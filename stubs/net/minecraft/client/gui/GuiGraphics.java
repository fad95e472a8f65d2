// Stand-in for Minecraft's GuiGraphics (fateprototype's plain host): records every text and fill drawn, nothing is painted.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();
    private final List<String> fills = new ArrayList<>();
    private boolean blurred;

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int ox = (int) pose.offsetX();
        int oy = (int) pose.offsetY();
        fills.add(String.format(Locale.ROOT, "fill %d,%d..%d,%d #%08X", Math.min(x1, x2) + ox, Math.min(y1, y2) + oy,
                Math.max(x1, x2) + ox, Math.max(y1, y2) + oy, color));
    }

    /** Blurs what this frame drew so far, so its texts can no longer be read; the game blurs once a frame at most. */
    public void blur() {
        if (blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurred = true;
        texts.clear();
    }

    public List<String> texts() {
        return texts;
    }

    public List<String> fills() {
        return fills;
    }
}
