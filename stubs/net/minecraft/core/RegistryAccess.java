// Stand-in for Minecraft's RegistryAccess (fateprototype's plain host): the registries a level offers (none needed).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
