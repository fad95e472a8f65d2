// Stand-in for Minecraft's Holder (fateprototype's plain host): a reference to a (registered) value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    class Reference<T> implements Holder<T> {
        private final T value;

        protected Reference(T value) {
            this.value = value;
        }

        public static <T> Reference<T> createStandalone(ResourceKey<T> key, T value) {
            return new Reference<>(value);
        }

        @Override
        public T value() {
            return value;
        }
    }
}
