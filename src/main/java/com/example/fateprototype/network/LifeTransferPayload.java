/*
 * Carries a client's request to perform a life transfer on the server. The record has no fields,
 * so the codec writes zero bytes and decoding returns the shared INSTANCE. handle defers to the
 * main server thread and gives the sending player to ServantLifeTransfer.tryTransfer, which
 * decides whether anything happens.
 */
package com.example.fateprototype.network;

import com.example.fateprototype.servant.ServantLifeTransfer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LifeTransferPayload() implements CustomPacketPayload {
    public static final LifeTransferPayload INSTANCE = new LifeTransferPayload();
    public static final CustomPacketPayload.Type<LifeTransferPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fateprototype", "life_transfer")
    );

    /**
     * ofMember uses the instance write method as encoder and the static read as decoder, and the
     * two must consume the same bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LifeTransferPayload> STREAM_CODEC = StreamCodec.ofMember(
            LifeTransferPayload::write,
            LifeTransferPayload::read
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the call off the network thread onto the main game thread before player
     * state is touched. The instanceof check skips the call when the context's player is not a
     * ServerPlayer.
     */
    public static void handle(LifeTransferPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                ServantLifeTransfer.tryTransfer(serverPlayer);
            }
        });
    }

    /**
     * Nothing is written because the record has no components, and read consumes nothing to match.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
    }

    private static LifeTransferPayload read(RegistryFriendlyByteBuf buffer) {
        return INSTANCE;
    }
}
