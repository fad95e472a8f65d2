// Stand-in for NeoForge's PacketDistributor (fateprototype's plain host): sends payloads to the server, a player or players nearby.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkWiring.toServer(payload);
        for (CustomPacketPayload other : payloads) {
            NetworkWiring.toServer(other);
        }
    }

    /**
     * Here each payload goes out on its own, while NeoForge sends several payloads to a client
     * together as one bundle packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkWiring.toClient(player, payload);
        for (CustomPacketPayload other : payloads) {
            NetworkWiring.toClient(player, other);
        }
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (Player player : level.players()) {
            if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer == excluded) {
                continue;
            }
            double dx = serverPlayer.getX() - x;
            double dy = serverPlayer.getY() - y;
            double dz = serverPlayer.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radius * radius) {
                sendToPlayer(serverPlayer, payload, payloads);
            }
        }
    }
}
