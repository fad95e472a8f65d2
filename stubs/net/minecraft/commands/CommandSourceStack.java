// Stand-in for Minecraft's CommandSourceStack (fateprototype's plain host): who runs a command, where, with which permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final CommandSource output;

    public CommandSourceStack(Entity entity, ServerLevel level, Vec3 position, int permissionLevel, String textName,
            MinecraftServer server, CommandSource output) {
        this.entity = entity;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.output = output;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    /** Tells the source; when broadcast, the other operators see it too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component component = message.get();
        // The source always hears the message here; Minecraft first checks that the source accepts
        // success output and is not silent.
        output.sendSystemMessage(component);
        if (broadcastToAdmins) {
            // Operators are told whatever the game rules say; Minecraft sends these only when the
            // sendCommandFeedback rule is on.
            for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                if (op != entity && server.getPlayerList().isOp(op)) {
                    op.sendSystemMessage(Component.literal("[" + textName + ": " + component.getString() + "]")
                            .withStyle(ChatFormatting.GRAY));
                }
            }
        }
    }

    public void sendFailure(Component message) {
        output.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
