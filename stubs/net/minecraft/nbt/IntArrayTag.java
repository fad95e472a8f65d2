// Stand-in for Minecraft's IntArrayTag (fateprototype's plain host): an NBT array of ints.
package net.minecraft.nbt;

public class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values.clone();
    }

    public int[] getAsIntArray() {
        return values.clone();
    }

    public int size() {
        return values.length;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }
}
