// Stand-in for Minecraft's StringTag (fateprototype's plain host): an NBT text value.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value);
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    public String getAsString() {
        return value;
    }
}
