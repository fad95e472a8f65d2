// Stand-in for Minecraft's KeyMapping (fateprototype's plain host): a key binding that can be held and clicked.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<Integer, List<KeyMapping>> BY_KEY = new HashMap<>();

    private final InputConstants.Type type;
    private final int keyCode;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.type = type;
        this.keyCode = keyCode;
        ALL.add(this);
        BY_KEY.computeIfAbsent(keyCode, k -> new ArrayList<>()).add(this);
    }

    /**
     * Here a press also counts a click; Minecraft's set only changes the held state.
     */
    public static void set(int keyCode, boolean down) {
        for (KeyMapping mapping : BY_KEY.getOrDefault(keyCode, List.of())) {
            if (down && !mapping.down) {
                mapping.clickCount++;
            }
            mapping.down = down;
        }
    }

    /**
     * Pending clicks stay here; Minecraft's releaseAll also zeroes them.
     */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.down = false;
        }
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        return type == InputConstants.Type.SCANCODE ? scanCode == this.keyCode : keyCode == this.keyCode;
    }
}
