/*
 * Tells the client to play a servant visual effect, given an effect kind, the servant class, a
 * source point, a target point and an intensity. The effect crosses the wire as its enum ordinal,
 * and effect() turns the id back through ServantVisualEffect.byId. handle queues the whole payload
 * to ServantClientVisualEffects.handle on the client main thread.
 */
package com.example.fateprototype.network;

import com.example.fateprototype.client.ServantClientVisualEffects;
import com.example.fateprototype.servant.visual.ServantVisualEffect;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The source and target coordinates are sent as full doubles, so positions keep the precision they
 * had when the payload was built.
 */
public record ServantVisualEffectPayload(
        int effectId,
        int servantClassId,
        double x,
        double y,
        double z,
        double targetX,
        double targetY,
        double targetZ,
        float intensity
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServantVisualEffectPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fateprototype", "servant_visual_effect")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ServantVisualEffectPayload> STREAM_CODEC = StreamCodec.ofMember(
            ServantVisualEffectPayload::write,
            ServantVisualEffectPayload::read
    );

    /**
     * Stores effect.ordinal() as effectId, so the numbering follows the declaration order of
     * ServantVisualEffect and must match on both ends.
     */
    public ServantVisualEffectPayload(
            ServantVisualEffect effect,
            int servantClassId,
            double x,
            double y,
            double z,
            double targetX,
            double targetY,
            double targetZ,
            float intensity
    ) {
        this(effect.ordinal(), servantClassId, x, y, z, targetX, targetY, targetZ, intensity);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServantVisualEffectPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ServantClientVisualEffects.handle(payload));
    }

    /**
     * Resolves effectId through byId on each call, since no enum value is stored in the record.
     */
    public ServantVisualEffect effect() {
        return ServantVisualEffect.byId(effectId);
    }

    /**
     * The layout is two varints, six eight-byte doubles (48 bytes), then a four-byte float, so a
     * packet with small ids is 54 bytes.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(effectId);
        buffer.writeVarInt(servantClassId);
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeDouble(targetX);
        buffer.writeDouble(targetY);
        buffer.writeDouble(targetZ);
        buffer.writeFloat(intensity);
    }

    /**
     * Arguments are evaluated left to right, matching write's field order exactly.
     */
    private static ServantVisualEffectPayload read(RegistryFriendlyByteBuf buffer) {
        return new ServantVisualEffectPayload(
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readFloat()
        );
    }
}
