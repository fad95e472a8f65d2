// Stand-in for Minecraft's StreamEncoder (fateprototype's plain host): writes a value into a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buffer, V value);
}
