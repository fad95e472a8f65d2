// Stand-in for LWJGL's GLFW (fateprototype's plain host): key constants and the input mode call; there is no device.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_KEY_B = 66;
    public static final int GLFW_KEY_G = 71;
    public static final int GLFW_KEY_N = 78;
    public static final int GLFW_KEY_V = 86;
    public static final int GLFW_CURSOR = 0x00033001;
    public static final int GLFW_CURSOR_NORMAL = 0x00034001;
    public static final int GLFW_CURSOR_HIDDEN = 0x00034002;

    public static void glfwSetInputMode(long window, int mode, int value) {
    }
}
