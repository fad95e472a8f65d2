// Stand-in for NeoForge's payload network (fateprototype's plain host): sends payloads through their codec to the other side's handler in-process.
package net.neoforged.neoforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Each payload goes through its codec and is handed in-process to the handler for the other side.
 * The receiving player comes from the static hooks, and a null receiver drops the payload after it
 * is encoded.
 */
public final class NetworkWiring {
    public static Function<ServerPlayer, Player> clientPlayerFor = target -> null;
    public static Supplier<ServerPlayer> serverPlayerOfClient = () -> null;
    public static Consumer<Runnable> serverExecutor = Runnable::run;

    private static final Map<ResourceLocation, Route<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Route<?>> TO_SERVER = new HashMap<>();

    private record Route<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    public static synchronized <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Route<?>> routes = toClient ? TO_CLIENT : TO_SERVER;
        if (routes.putIfAbsent(type.id(), new Route<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    public static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        deliver(TO_CLIENT, payload, clientPlayerFor.apply(target), false);
    }

    public static void toServer(CustomPacketPayload payload) {
        deliver(TO_SERVER, payload, serverPlayerOfClient.get(), true);
    }

    private static void deliver(Map<ResourceLocation, Route<?>> routes, CustomPacketPayload payload, Player receiver, boolean serverSide) {
        ResourceLocation id = payload.type().id();
        Route<?> route;
        synchronized (NetworkWiring.class) {
            route = routes.get(id);
        }
        if (route == null) {
            throw new IllegalStateException("Payload " + id + " is not registered to go to the " + (serverSide ? "server" : "client"));
        }
        Object copy = roundTrip(route, payload);
        if (receiver == null) {
            return;
        }
        handle(route, copy, new Context(receiver, serverSide));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Route<T> route, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        route.codec().encode(buffer, (T) payload);
        return route.codec().decode(buffer);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Route<T> route, Object payload, IPayloadContext context) {
        route.handler().handle((T) payload, context);
    }

    private record Context(Player player, boolean serverSide) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable work = () -> {
                try {
                    task.run();
                    done.complete(null);
                } catch (RuntimeException | Error e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            };
            if (serverSide) {
                serverExecutor.accept(work);
            } else {
                work.run();
            }
            return done;
        }
    }
}
