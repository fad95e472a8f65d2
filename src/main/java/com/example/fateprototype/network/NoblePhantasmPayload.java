/*
 * Sends a bare request from client to server to use the player's noble phantasm. With no fields,
 * nothing is encoded and every decoded packet is the same INSTANCE. On arrival, handle queues work
 * on the server thread that gives the sending ServerPlayer to ServantNoblePhantasms.tryUse, which
 * holds the checks and effects.
 */
package com.example.fateprototype.network;

import com.example.fateprototype.servant.ability.ServantNoblePhantasms;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record NoblePhantasmPayload() implements CustomPacketPayload {
    /**
     * Returned by read for every packet, since all instances of an empty record are equal.
     */
    public static final NoblePhantasmPayload INSTANCE = new NoblePhantasmPayload();
    public static final CustomPacketPayload.Type<NoblePhantasmPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fateprototype", "noble_phantasm")
    );

    /**
     * The encoder is the instance write and the decoder is the static read, and neither touches
     * any bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NoblePhantasmPayload> STREAM_CODEC = StreamCodec.ofMember(
            NoblePhantasmPayload::write,
            NoblePhantasmPayload::read
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The lambda runs later on the main thread, so the player lookup and ability call happen there
     * rather than on the network thread. Contexts whose player is not a ServerPlayer do nothing.
     */
    public static void handle(NoblePhantasmPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                ServantNoblePhantasms.tryUse(serverPlayer);
            }
        });
    }

    private void write(RegistryFriendlyByteBuf buffer) {
    }

    private static NoblePhantasmPayload read(RegistryFriendlyByteBuf buffer) {
        return INSTANCE;
    }
}
