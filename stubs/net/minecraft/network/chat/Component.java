// Stand-in for Minecraft's Component (fateprototype's plain host): chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
