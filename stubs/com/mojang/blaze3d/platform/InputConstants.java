// Stand-in for Mojang's InputConstants (fateprototype's plain host): input kinds and key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }
}
