/*
 * Plays a first session as one player. Without a servant, the status says so, and the admin summon
 * needs operator rights. A summoned Saber reports full health, rejects a guard radius below 4, and
 * follows the player after a teleport.
 */
package com.example.fateprototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theLoadedModAnswersAPlayersCommandsAndItsServantFollows() {
        Main game = new Main(Path.of("target"), "Alex");

        assertEquals(List.of("[Alex] chat (red): You have no Servant."), game.run("/fateprototype servant status"));
        // Before op, the admin branch is not parsed at all, so the command is reported as unknown.
        assertTrue(game.run("/fateprototype admin summon Alex saber").get(0).contains("Unknown or incomplete command"));
        game.run("op Alex");
        assertEquals(List.of("[Alex] chat (gold): Summoned SABER for Alex"), game.run("/fateprototype admin summon Alex saber"));
        assertTrue(game.run("/fateprototype servant status").get(0).startsWith("[Alex] chat (aqua): SABER | HP 220/220"));
        assertTrue(game.run("/fateprototype servant guard 2").get(0).contains("Integer must not be less than 4, found 2"));

        game.run("tp 20 0 10");
        game.tick(200);
        ServerPlayer alex = game.player();
        ServantEntity saber = MasterData.findBoundServant(alex.serverLevel(), alex).orElseThrow();
        // A squared distance under 36 means within 6 blocks after 200 ticks.
        assertTrue(saber.distanceToSqr(alex) < 36.0D, "the Saber follows its master");
    }
}
