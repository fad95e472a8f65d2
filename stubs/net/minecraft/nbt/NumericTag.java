// Stand-in for Minecraft's NumericTag (fateprototype's plain host): the common base of number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }
}
