/*
 * Holds a snapshot of servant stats that the server pushes to the client for the HUD overlay:
 * visibility, class id, health, posture and prana with their maxima, two cooldowns in ticks, two
 * status flags and a downed timer. handle queues the record onto the client main thread and passes
 * it whole to ServantHudOverlay.update. The encoding is a fixed sequence of fields with no tags,
 * so write and read must list them in the same order.
 */
package com.example.fateprototype.network;

import com.example.fateprototype.client.ServantHudOverlay;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServantHudPayload(
        boolean visible,
        int servantClassId,
        float health,
        float maxHealth,
        float posture,
        float maxPosture,
        float prana,
        float maxPrana,
        int abilityCooldownTicks,
        int noblePhantasmCooldownTicks,
        boolean desperate,
        boolean spiritForm,
        int downedTicks
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServantHudPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fateprototype", "servant_hud")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ServantHudPayload> STREAM_CODEC = StreamCodec.ofMember(
            ServantHudPayload::write,
            ServantHudPayload::read
    );

    /**
     * A snapshot with visible false and every other field zero or false.
     */
    public static final ServantHudPayload HIDDEN = new ServantHudPayload(
            false, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0, 0, false, false, 0
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork runs update on the client's main thread rather than the network thread.
     */
    public static void handle(ServantHudPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ServantHudOverlay.update(payload));
    }

    /**
     * The wire layout is a boolean, a varint, six four-byte floats, two varints, two booleans and
     * a varint. Tick counts from 0 to 127 take one byte each as varints.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(visible);
        buffer.writeVarInt(servantClassId);
        buffer.writeFloat(health);
        buffer.writeFloat(maxHealth);
        buffer.writeFloat(posture);
        buffer.writeFloat(maxPosture);
        buffer.writeFloat(prana);
        buffer.writeFloat(maxPrana);
        buffer.writeVarInt(abilityCooldownTicks);
        buffer.writeVarInt(noblePhantasmCooldownTicks);
        buffer.writeBoolean(desperate);
        buffer.writeBoolean(spiritForm);
        buffer.writeVarInt(downedTicks);
    }

    /**
     * Java evaluates constructor arguments left to right, so each read fills the record component
     * at the same position it held in write. Reordering or adding a component means changing both
     * methods together.
     */
    private static ServantHudPayload read(RegistryFriendlyByteBuf buffer) {
        return new ServantHudPayload(
                buffer.readBoolean(),
                buffer.readVarInt(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readVarInt()
        );
    }
}
