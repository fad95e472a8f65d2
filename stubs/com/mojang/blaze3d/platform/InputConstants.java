// Stand-in for Mojang's InputConstants (fateprototype's plain host): input kinds and key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM,
        SCANCODE
    }
}
