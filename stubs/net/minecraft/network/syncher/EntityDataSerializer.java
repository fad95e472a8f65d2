// Stand-in for Minecraft's EntityDataSerializer (fateprototype's plain host): copies a synched value for another side.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}
