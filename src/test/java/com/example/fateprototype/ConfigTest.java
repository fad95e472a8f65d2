/*
 * Checks that a common config file written before startup switches off the Java-driven servant
 * poses. The flag reads false once the game is built, and after five ticks and a model pass, a
 * freshly summoned Saber's model body has zero pitch.
 */
package com.example.fateprototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.fateprototype.config.FatePrototypeConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @Test
    void theCommonConfigCanTurnTheJavaPosesOff(@TempDir Path gameDir) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // The file must exist before Main is constructed, because the flag is asserted straight
        // after construction.
        Files.writeString(gameDir.resolve("config/fateprototype-common.toml"), "[client]\nenableServantJavaAnimations = false\n");
        Main game = new Main(gameDir, "Alex");
        assertFalse(FatePrototypeConfig.enableServantJavaAnimations());

        Play.run(game, "op Alex", "/fateprototype admin summon Alex saber", "tick 5", "models");
        LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) Minecraft.getInstance().rendererFor(Play.servant(game));
        assertEquals(0.0F, ((HumanoidModel<?>) renderer.getModel()).body.xRot, "no breathing pose");
    }
}
