// Stand-in for Minecraft's PlayerList (fateprototype's plain host): the players on the server and who is an operator.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators are bare UUIDs with no permission level and nothing is saved, unlike Minecraft's
     * op list entries.
     */
    private final Set<UUID> ops = new HashSet<>();

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " joined the game"));
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void op(ServerPlayer player) {
        ops.add(player.getUUID());
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getUUID());
    }

    public void broadcastSystemMessage(Component message) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message);
        }
    }
}
