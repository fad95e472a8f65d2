/*
 * Builds the common config spec with a single boolean under a "client" section that switches the
 * servant pose animations on or off. It exposes that value through a reader that returns true
 * whenever the value cannot be read.
 */
package com.example.fateprototype.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class FatePrototypeConfig {
    public static final ModConfigSpec COMMON_SPEC;

    private static final ModConfigSpec.BooleanValue ENABLE_SERVANT_JAVA_ANIMATIONS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("client");

        ENABLE_SERVANT_JAVA_ANIMATIONS = builder
                .comment("Enables Fate Prototype's custom Java pose animations for servant entities. Set false if another animation mod conflicts with servant rendering.")
                .define("enableServantJavaAnimations", true);

        builder.pop();

        COMMON_SPEC = builder.build();
    }

    private FatePrototypeConfig() {
    }

    public static boolean enableServantJavaAnimations() {
        return get(ENABLE_SERVANT_JAVA_ANIMATIONS, true);
    }

    /**
     * If reading the value throws IllegalStateException, the caller gets the fallback instead of
     * the exception, so callers never have to guard the read themselves.
     */
    private static boolean get(ModConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }
}
