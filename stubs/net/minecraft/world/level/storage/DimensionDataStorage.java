// Stand-in for Minecraft's DimensionDataStorage (fateprototype's plain host): a level's saved data, kept as NBT by name.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag file = files.get(name);
            data = file == null ? factory.constructor().get() : factory.deserializer().apply(file.getCompound("data"), RegistryAccess.EMPTY);
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every changed data to its NBT file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), RegistryAccess.EMPTY));
                files.put(name, file);
                data.setDirty(false);
            }
        });
    }

    /** Forgets the loaded data, as a server restart does; the next read loads the saved files. */
    public void unload() {
        cache.clear();
    }
}
