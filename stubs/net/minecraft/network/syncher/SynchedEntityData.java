// Stand-in for Minecraft's SynchedEntityData (fateprototype's plain host): an entity's values copied to the client side.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final SyncedDataHolder owner;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(SyncedDataHolder owner, Map<EntityDataAccessor<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Ids come from one counter shared by every class, and the owner argument is ignored;
        // Minecraft numbers ids within each class hierarchy, so ids differ from the game's.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown synched data key " + key.id());
        }
        return (T) values.get(key);
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(get(key), value)) {
            values.put(key, value);
            owner.onSyncedDataUpdated(key);
        }
    }

    /** Copies every value that differs from the other side's data, telling the owner of each change. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(SynchedEntityData source) {
        source.values.forEach((key, value) -> {
            if (values.containsKey(key) && !Objects.equals(values.get(key), value)) {
                set((EntityDataAccessor) key, ((EntityDataSerializer) key.serializer()).copy(value));
            }
        });
    }

    public static class Builder {
        private final SyncedDataHolder owner;
        private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

        public Builder(SyncedDataHolder owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.putIfAbsent(key, value) != null) {
                throw new IllegalArgumentException("Duplicate synched data key " + key.id());
            }
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values);
        }
    }
}
