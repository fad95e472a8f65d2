/*
 * Persists in the overworld's saved data two mappings keyed by UUID: which servant has claimed
 * each servant class, and which servant each master is bound to. register adds a pairing only when
 * neither the class nor the master is already tied to a different servant. The unregister methods
 * remove matching entries from the maps and mark the data dirty so save writes it out.
 * chooseAvailableClass reads the class map to offer only classes that are unclaimed and not
 * reserved.
 */
package com.example.fateprototype.servant;

import com.example.fateprototype.entity.ServantEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

public class ServantRoster extends SavedData {
    /**
     * Key of this data under the overworld's data storage.
     */
    private static final String DATA_NAME = "fateprototype_servant_roster";
    private static final String CLASSES_TAG = "Classes";
    private static final String MASTERS_TAG = "Masters";
    private static final String CLASS_TAG = "Class";
    private static final String MASTER_TAG = "Master";
    private static final String SERVANT_TAG = "Servant";

    /**
     * computeIfAbsent uses the constructor when no stored data exists and load when it does.
     */
    private static final SavedData.Factory<ServantRoster> FACTORY =
            new SavedData.Factory<>(ServantRoster::new, ServantRoster::load);

    /**
     * Holds at most one servant per class. EnumMap iterates in declaration order, which fixes the
     * order of the saved Classes list and of classForServant's search.
     */
    private final EnumMap<ServantClass, UUID> servantsByClass = new EnumMap<>(ServantClass.class);
    private final Map<UUID, UUID> servantsByMaster = new HashMap<>();

    /**
     * Always reads from the overworld, so all dimensions share one roster.
     */
    public static ServantRoster get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * A class entry without a Servant UUID is skipped, and so is a class name that matches no
     * ServantClass constant; neither fails the whole load. A master entry needs both UUIDs to be
     * kept. A missing list reads as empty.
     */
    public static ServantRoster load(CompoundTag tag, HolderLookup.Provider registries) {
        ServantRoster roster = new ServantRoster();
        ListTag classes = tag.getList(CLASSES_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < classes.size(); index++) {
            CompoundTag entry = classes.getCompound(index);
            if (!entry.hasUUID(SERVANT_TAG)) {
                continue;
            }

            parseClass(entry.getString(CLASS_TAG)).ifPresent(servantClass ->
                    roster.servantsByClass.put(servantClass, entry.getUUID(SERVANT_TAG)));
        }

        ListTag masters = tag.getList(MASTERS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < masters.size(); index++) {
            CompoundTag entry = masters.getCompound(index);
            if (entry.hasUUID(MASTER_TAG) && entry.hasUUID(SERVANT_TAG)) {
                roster.servantsByMaster.put(entry.getUUID(MASTER_TAG), entry.getUUID(SERVANT_TAG));
            }
        }

        return roster;
    }

    /**
     * Writes both maps as lists of compounds. The class is stored by enum name so that load can
     * resolve it with valueOf.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag classes = new ListTag();
        this.servantsByClass.forEach((servantClass, servantId) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString(CLASS_TAG, servantClass.name());
            entry.putUUID(SERVANT_TAG, servantId);
            classes.add(entry);
        });
        tag.put(CLASSES_TAG, classes);

        ListTag masters = new ListTag();
        this.servantsByMaster.forEach((masterId, servantId) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID(MASTER_TAG, masterId);
            entry.putUUID(SERVANT_TAG, servantId);
            masters.add(entry);
        });
        tag.put(MASTERS_TAG, masters);

        return tag;
    }

    /**
     * Example: with SABER claimed and ARCHER reserved, five of the seven classes remain and one is
     * picked uniformly. If every class is claimed or reserved, the result is empty.
     */
    public Optional<ServantClass> chooseAvailableClass(RandomSource random, Collection<ServantClass> reservedClasses) {
        List<ServantClass> available = new ArrayList<>();
        for (ServantClass servantClass : ServantClass.values()) {
            if (!this.servantsByClass.containsKey(servantClass) && !reservedClasses.contains(servantClass)) {
                available.add(servantClass);
            }
        }

        if (available.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(available.get(random.nextInt(available.size())));
    }

    public boolean hasMasterBinding(UUID masterId) {
        return this.servantsByMaster.containsKey(masterId);
    }

    public boolean isClassClaimed(ServantClass servantClass) {
        return this.servantsByClass.containsKey(servantClass);
    }

    public Optional<UUID> servantIdForMaster(UUID masterId) {
        return Optional.ofNullable(this.servantsByMaster.get(masterId));
    }

    public Optional<ServantClass> classForMaster(UUID masterId) {
        UUID servantId = this.servantsByMaster.get(masterId);
        if (servantId == null) {
            return Optional.empty();
        }

        return classForServant(servantId);
    }

    /**
     * Linear search over the class map that returns the first class, in enum order, whose servant
     * matches.
     */
    public Optional<ServantClass> classForServant(UUID servantId) {
        for (Map.Entry<ServantClass, UUID> entry : this.servantsByClass.entrySet()) {
            if (entry.getValue().equals(servantId)) {
                return Optional.of(entry.getKey());
            }
        }

        return Optional.empty();
    }

    public boolean register(Player master, ServantEntity servant) {
        return register(master.getUUID(), servant.getUUID(), servant.getServantClass());
    }

    /**
     * Re-registering the same servant is allowed and just rewrites both entries. Example: if
     * LANCER already belongs to servant A, registering servant B as LANCER returns false; so does
     * registering a master already bound to another servant. Both checks run before any write, so
     * a refused call leaves both maps untouched.
     */
    public boolean register(UUID masterId, UUID servantId, ServantClass servantClass) {
        UUID classServant = this.servantsByClass.get(servantClass);
        if (classServant != null && !classServant.equals(servantId)) {
            return false;
        }

        UUID masterServant = this.servantsByMaster.get(masterId);
        if (masterServant != null && !masterServant.equals(servantId)) {
            return false;
        }

        this.servantsByClass.put(servantClass, servantId);
        this.servantsByMaster.put(masterId, servantId);
        setDirty();
        return true;
    }

    public void unregister(Player master, ServantEntity servant) {
        unregister(master.getUUID(), servant.getUUID(), servant.getServantClass());
    }

    /**
     * Each entry is removed only if it still points at this servant, so a call for an old pairing
     * leaves a newer binding in place. Dirty is set only when something was removed.
     */
    public void unregister(UUID masterId, UUID servantId, ServantClass servantClass) {
        boolean changed = false;
        UUID masterServant = this.servantsByMaster.get(masterId);
        if (servantId.equals(masterServant)) {
            this.servantsByMaster.remove(masterId);
            changed = true;
        }

        UUID classServant = this.servantsByClass.get(servantClass);
        if (servantId.equals(classServant)) {
            this.servantsByClass.remove(servantClass);
            changed = true;
        }

        if (changed) {
            setDirty();
        }
    }

    /**
     * Removes the master's binding, then every class entry held by that servant. Does nothing if
     * the master had no binding.
     */
    public void unregisterMaster(UUID masterId) {
        UUID servantId = this.servantsByMaster.remove(masterId);
        if (servantId == null) {
            return;
        }

        this.servantsByClass.entrySet().removeIf(entry -> entry.getValue().equals(servantId));
        setDirty();
    }

    /**
     * Clears every master entry and class entry that points at the servant, whatever keys they sit
     * under.
     */
    public void unregisterServant(UUID servantId) {
        boolean removedMaster = this.servantsByMaster.entrySet().removeIf(entry -> entry.getValue().equals(servantId));
        boolean removedClass = this.servantsByClass.entrySet().removeIf(entry -> entry.getValue().equals(servantId));
        if (removedMaster || removedClass) {
            setDirty();
        }
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name, and that exception becomes an
     * empty result here.
     */
    private static Optional<ServantClass> parseClass(String value) {
        try {
            return Optional.of(ServantClass.valueOf(value));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
