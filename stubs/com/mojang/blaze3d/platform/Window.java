// Stand-in for Mojang's Window (fateprototype's plain host): a window with a size and GUI scale but no display.
package com.mojang.blaze3d.platform;

public class Window {
    private static long nextHandle = 1L;

    private final long handle = nextHandle++;
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long getWindow() {
        return handle;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
