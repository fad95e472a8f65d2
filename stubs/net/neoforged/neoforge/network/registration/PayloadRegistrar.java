// Stand-in for NeoForge's PayloadRegistrar (fateprototype's plain host): records each payload's codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.NetworkWiring;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Sends each registration straight to NetworkWiring's direction tables. The version string is
 * ignored, while NeoForge checks it against the connecting side.
 */
public class PayloadRegistrar {
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkWiring.register(true, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkWiring.register(false, type, codec, handler);
        return this;
    }
}
