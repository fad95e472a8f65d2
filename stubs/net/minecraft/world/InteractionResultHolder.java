// Stand-in for Minecraft's InteractionResultHolder (fateprototype's plain host): an interaction result with a value; nothing reads it.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> consume(T object) {
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean isClientSide) {
        return isClientSide ? success(object) : consume(object);
    }
}
