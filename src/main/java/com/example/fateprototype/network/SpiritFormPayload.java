/*
 * Asks the server to toggle spirit form for the sending player. The payload is empty, so only its
 * type id identifies the request. handle runs on the server main thread and calls
 * ServantSpiritForm.tryToggle with the ServerPlayer, which decides whether the toggle goes
 * through.
 */
package com.example.fateprototype.network;

import com.example.fateprototype.servant.ServantSpiritForm;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpiritFormPayload() implements CustomPacketPayload {
    /**
     * Every decoded packet returns this one instance, since the record carries no state.
     */
    public static final SpiritFormPayload INSTANCE = new SpiritFormPayload();
    public static final CustomPacketPayload.Type<SpiritFormPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fateprototype", "spirit_form")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SpiritFormPayload> STREAM_CODEC = StreamCodec.ofMember(
            SpiritFormPayload::write,
            SpiritFormPayload::read
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The work is queued so it runs on the main thread, not the network thread. The instanceof
     * guard limits the call to contexts whose player is a ServerPlayer.
     */
    public static void handle(SpiritFormPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                ServantSpiritForm.tryToggle(serverPlayer);
            }
        });
    }

    /**
     * Writes no bytes, and read likewise reads none, which keeps the two in step.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
    }

    private static SpiritFormPayload read(RegistryFriendlyByteBuf buffer) {
        return INSTANCE;
    }
}
