/*
 * Sends servant visual-effect packets to players within 64 blocks of the effect's origin. The emit
 * overloads place the origin at 55% of the servant's height and work out a target point. All of
 * them funnel into send, which packs the effect, the class ordinal, both points and the intensity
 * into one payload.
 */
package com.example.fateprototype.servant.visual;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.network.ServantVisualEffectPayload;
import com.example.fateprototype.servant.ServantClass;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ServantVisualEffects {
    private static final double RANGE = 64.0D;

    private ServantVisualEffects() {
    }

    /**
     * With no target given, the target equals the origin, so the effect is drawn at the servant
     * itself.
     */
    public static void emit(ServantEntity servant, ServantVisualEffect effect, float intensity) {
        emit(servant, effect, servant.position().add(0.0D, servant.getBbHeight() * 0.55D, 0.0D), intensity);
    }

    public static void emit(ServantEntity servant, ServantVisualEffect effect, Vec3 target, float intensity) {
        // Calls made on the client side do nothing.
        if (!(servant.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 origin = servant.position().add(0.0D, servant.getBbHeight() * 0.55D, 0.0D);
        send(serverLevel, servant.getServantClass(), effect, origin, target, intensity);
    }

    public static void emitBetween(ServantEntity servant, LivingEntity target, ServantVisualEffect effect, float intensity) {
        // Aims at the same 55% height on the target entity; target must not be null.
        Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
        emit(servant, effect, targetPoint, intensity);
    }

    public static void send(ServerLevel level, ServantClass servantClass, ServantVisualEffect effect, Vec3 origin, Vec3 target, float intensity) {
        // A null excluded player means no nearby player is skipped. The class travels as an
        // ordinal, so the receiver must map it back using the same enum order.
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                origin.x,
                origin.y,
                origin.z,
                RANGE,
                new ServantVisualEffectPayload(effect, servantClass.ordinal(), origin.x, origin.y, origin.z, target.x, target.y, target.z, intensity)
        );
    }
}
