/*
 * Helpers that start a game, run launcher lines as the current player and collect every output
 * line, and look up players and their bound servants on the game's server.
 */
package com.example.fateprototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Starts the launcher the way a player does and reads back what the player saw. */
final class Play {
    private Play() {
    }

    static Main start(String player) {
        // Every game built here shares the target directory, unlike ConfigTest's temporary one.
        return new Main(Path.of("target"), player);
    }

    static String said(Main game, String line) {
        // Joins every output line with newlines, so a contains check can match any player's line,
        // such as another master's chat.
        return String.join("\n", game.run(line));
    }

    static Optional<ServantEntity> servantOf(ServerPlayer player) {
        // Uses MasterData's lookup, which SummoningTest shows can bind a nearby owned servant
        // again.
        return MasterData.findBoundServant(player.serverLevel(), player);
    }

    static ServantEntity servant(Main game) {
        // Fails through orElseThrow when the current player has no servant.
        return servantOf(game.player()).orElseThrow();
    }

    static MinecraftServer server(Main game) {
        return game.player().getServer();
    }

    static ServerPlayer player(Main game, String name) {
        return server(game).getPlayerList().getPlayerByName(name);
    }

    /** After a fight is stopped, for 100 ticks no servant takes a target again and none loses health. */
    static void assertFightStaysStopped(Main game, ServantEntity... servants) {
        // Health is recorded before the first tick, so any later loss fails the check.
        float[] health = new float[servants.length];
        for (int i = 0; i < servants.length; i++) {
            health[i] = servants[i].getHealth();
        }
        for (int tick = 0; tick < 100; tick++) {
            game.tick(1);
            for (int i = 0; i < servants.length; i++) {
                assertNull(servants[i].getTarget(), servants[i].getName().getString());
                assertEquals(health[i], servants[i].getHealth());
            }
        }
    }

    static List<String> run(Main game, String... lines) {
        List<String> out = new java.util.ArrayList<>();
        for (String line : lines) {
            out.addAll(game.run(line));
        }
        return out;
    }
}
