/*
 * Every 10 ticks for each server player, this runs the master's prana tick and sends a HUD update.
 * The update is built from the bound servant if one is found, and is the HIDDEN payload otherwise.
 */
package com.example.fateprototype.event;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.network.ServantHudPayload;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fateprototype")
public final class ServantHudSyncEvents {

    private static final int SYNC_INTERVAL_TICKS = 10;

    private ServantHudSyncEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Example: players sync on tick counts 0, 10, 20 and so on, so the HUD refreshes twice a
        // second at 20 ticks per second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % SYNC_INTERVAL_TICKS != 0) {
            return;
        }
        Optional<ServantEntity> servant = MasterData.findBoundServant((ServerLevel) player.level(), player);
        // Prana is ticked at the same 10-tick cadence and receives the lookup result even when it
        // is empty.
        MasterData.tickPrana(player, servant);
        PacketDistributor.sendToPlayer(player, servant
                .map(servantEntity -> payloadFor(player, servantEntity))
                .orElse(ServantHudPayload.HIDDEN));
    }

    /**
     * Arguments follow the payload's field order; the servant class goes out as its enum ordinal,
     * so the receiver must use the same enum order.
     */
    private static ServantHudPayload payloadFor(ServerPlayer player, ServantEntity servant) {
        return new ServantHudPayload(
                true,
                servant.getServantClass().ordinal(),
                servant.getHealth(),
                servant.getMaxHealth(),
                servant.getPosture(),
                servant.getMaxPosture(),
                MasterData.getPrana(player),
                MasterData.getMaxPrana(player),
                servant.getAbilityCooldownTicks(),
                servant.getNoblePhantasmCooldownTicks(),
                servant.isDesperate(),
                servant.isSpiritForm(),
                servant.getDownedTicks()
        );
    }
}
