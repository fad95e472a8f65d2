// Stand-in for Minecraft's SyncedDataHolder (fateprototype's plain host): told when a synched value changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
