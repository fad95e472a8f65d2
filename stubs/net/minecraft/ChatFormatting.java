// Stand-in for Minecraft's ChatFormatting (fateprototype's plain host): text colours and styles.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    DARK_RED, GOLD, GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE, RESET;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isColor() {
        return ordinal() <= WHITE.ordinal();
    }
}
