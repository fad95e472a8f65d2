/*
 * Registers the custom payloads of the fateprototype namespace with NeoForge when
 * RegisterPayloadHandlersEvent fires: two server-to-client payloads, for the HUD and visual
 * effects, and four client-to-server requests. Each registration ties a payload's TYPE id to its
 * STREAM_CODEC and its static handle method. A payload type not listed here cannot be sent or
 * received.
 */
package com.example.fateprototype.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    /**
     * Private constructor, because the class only holds a static registration method.
     */
    private ModNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("fateprototype");

        // playToClient payloads are decoded and handled on the client. The playToServer ones below
        // are handled on the server, where context.player() is the sender.
        registrar.playToClient(
                ServantHudPayload.TYPE,
                ServantHudPayload.STREAM_CODEC,
                ServantHudPayload::handle
        );

        registrar.playToClient(
                ServantVisualEffectPayload.TYPE,
                ServantVisualEffectPayload.STREAM_CODEC,
                ServantVisualEffectPayload::handle
        );

        registrar.playToServer(
                LifeTransferPayload.TYPE,
                LifeTransferPayload.STREAM_CODEC,
                LifeTransferPayload::handle
        );

        registrar.playToServer(
                SpiritFormPayload.TYPE,
                SpiritFormPayload.STREAM_CODEC,
                SpiritFormPayload::handle
        );

        registrar.playToServer(
                NoblePhantasmPayload.TYPE,
                NoblePhantasmPayload.STREAM_CODEC,
                NoblePhantasmPayload::handle
        );

        registrar.playToServer(
                ServantCommandWheelPayload.TYPE,
                ServantCommandWheelPayload.STREAM_CODEC,
                ServantCommandWheelPayload::handle
        );
    }
}
