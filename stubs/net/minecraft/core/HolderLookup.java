// Stand-in for Minecraft's HolderLookup (fateprototype's plain host): access to registries (carries nothing here).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
