// Stand-in for Minecraft's /gamemode command (fateprototype's plain host): sets a player's game mode, at permission 2.
package net.minecraft.server.commands;

import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Only one named player can be given; Minecraft's /gamemode accepts several targets, skips players
 * already in that mode and returns how many changed.
 */
public final class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("gamemode").requires(source -> source.hasPermission(2));
        for (GameType mode : GameType.values()) {
            command.then(Commands.literal(mode.name().toLowerCase(Locale.ROOT))
                    .executes(context -> setMode(context.getSource(), context.getSource().getPlayerOrException(), mode))
                    .then(Commands.argument("player", EntityArgument.player())
                            .executes(context -> setMode(context.getSource(), EntityArgument.getPlayer(context, "player"), mode))));
        }
        dispatcher.register(command);
    }

    private static int setMode(CommandSourceStack source, ServerPlayer player, GameType mode) {
        player.setGameMode(mode);
        source.sendSuccess(() -> Component.literal("Set " + player.getGameProfile().getName() + "'s game mode to "
                + mode.name().toLowerCase(Locale.ROOT)), true);
        return 1;
    }
}
