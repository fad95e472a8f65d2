// Stand-in for Minecraft's CompoundTag (fateprototype's plain host): a map of named NBT values.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys come back in insertion order here; Minecraft's CompoundTag keeps a HashMap, so its key
     * order is unspecified.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, Objects.requireNonNull(tag));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putUUID(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.size() == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("No UUID stored under " + key);
        }
        int[] v = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag number ? number : null;
    }

    public boolean getBoolean(String key) {
        NumericTag number = numeric(key);
        return number != null && number.getAsByte() != 0;
    }

    public int getInt(String key) {
        NumericTag number = numeric(key);
        return number == null ? 0 : number.getAsInt();
    }

    public float getFloat(String key) {
        NumericTag number = numeric(key);
        return number == null ? 0.0F : number.getAsFloat();
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag text ? text.getAsString() : "";
    }

    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.size() == 0 || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        // The returned set cannot be changed here; Minecraft returns the live key set, where
        // removing a key also removes its tag.
        return Collections.unmodifiableSet(tags.keySet());
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }
}
