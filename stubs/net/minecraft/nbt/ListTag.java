// Stand-in for Minecraft's ListTag (fateprototype's plain host): an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType = TAG_END;

    public boolean add(Tag tag) {
        // Refuses a mismatched or end tag with false; Minecraft's add throws
        // UnsupportedOperationException.
        if (tag.getId() == TAG_END || (!list.isEmpty() && tag.getId() != elementType)) {
            return false;
        }
        elementType = tag.getId();
        return list.add(tag);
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
}
