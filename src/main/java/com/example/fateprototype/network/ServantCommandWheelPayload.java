/*
 * Carries a command picked on the command wheel, with an optional block position, to the server.
 * There handle passes the sending player, the decoded command and the target to
 * ServantManualOrders.apply on the main thread. The command travels as its enum ordinal and is
 * turned back into a command by ServantWheelCommand.byId. The Optional position is flattened into
 * a flag plus a BlockPos so the record can hold it.
 */
package com.example.fateprototype.network;

import com.example.fateprototype.servant.ServantManualOrders;
import com.example.fateprototype.servant.ServantWheelCommand;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * position only has meaning when hasPosition is true, and otherwise holds BlockPos.ZERO.
 */
public record ServantCommandWheelPayload(int commandId, boolean hasPosition, BlockPos position)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServantCommandWheelPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fateprototype", "servant_command_wheel")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ServantCommandWheelPayload> STREAM_CODEC = StreamCodec.ofMember(
            ServantCommandWheelPayload::write,
            ServantCommandWheelPayload::read
    );

    /**
     * Builds the wire form from an enum and an Optional. For example, a command with ordinal 2 and
     * Optional.empty() becomes (2, false, BlockPos.ZERO).
     */
    public ServantCommandWheelPayload(ServantWheelCommand command, Optional<BlockPos> position) {
        this(command.ordinal(), position.isPresent(), position.orElse(BlockPos.ZERO));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ServantWheelCommand command() {
        return ServantWheelCommand.byId(commandId);
    }

    /**
     * Rebuilds the Optional from the flag, so a ZERO position with hasPosition false comes back
     * empty rather than as the world origin.
     */
    public Optional<BlockPos> targetPosition() {
        return hasPosition ? Optional.of(position) : Optional.empty();
    }

    public static void handle(ServantCommandWheelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                ServantManualOrders.apply(serverPlayer, payload.command(), payload.targetPosition());
            }
        });
    }

    /**
     * The layout is a varint command id, a boolean flag, then the BlockPos only when the flag is
     * set. An empty target therefore costs just the id and one byte.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(commandId);
        buffer.writeBoolean(hasPosition);
        if (hasPosition) {
            buffer.writeBlockPos(position);
        }
    }

    /**
     * Reads in the same order as write. The BlockPos is read only if the flag was true; otherwise
     * no more bytes are consumed and ZERO fills the field.
     */
    private static ServantCommandWheelPayload read(RegistryFriendlyByteBuf buffer) {
        int commandId = buffer.readVarInt();
        boolean hasPosition = buffer.readBoolean();
        BlockPos position = hasPosition ? buffer.readBlockPos() : BlockPos.ZERO;
        return new ServantCommandWheelPayload(commandId, hasPosition, position);
    }
}
