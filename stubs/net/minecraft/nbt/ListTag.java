// Stand-in for Minecraft's ListTag (fateprototype's plain host): an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType = TAG_END;

    public boolean add(Tag tag) {
        if (tag.getId() == TAG_END || (!list.isEmpty() && tag.getId() != elementType)) {
            return false;
        }
        elementType = tag.getId();
        return list.add(tag);
    }

    public Tag get(int index) {
        return list.get(index);
    }

    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    public int size() {
        return list.size();
    }

    public int getElementType() {
        return elementType;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        copy.elementType = elementType;
        return copy;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag tag && list.equals(tag.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            out.append(i > 0 ? "," : "").append(list.get(i));
        }
        return out.append(']').toString();
    }
}
