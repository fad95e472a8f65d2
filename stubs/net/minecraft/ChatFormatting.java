// Stand-in for Minecraft's ChatFormatting (fateprototype's plain host): text colours and styles.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE,
    BOLD, ITALIC, RESET;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isColor() {
        return ordinal() <= WHITE.ordinal();
    }
}
