// Stand-in for Minecraft's RegistryFriendlyByteBuf (fateprototype's plain host): a byte buffer that knows the registries.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
