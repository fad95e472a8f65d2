// Stand-in for Minecraft's Util (fateprototype's plain host): small helpers.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
