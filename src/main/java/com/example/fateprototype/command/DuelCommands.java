/*
 * Provides the duel subcommands through which one player challenges another, the challenged player
 * accepts, and either side stops a running one-on-one duel. Each handler resolves the calling
 * player and rejects the call if either side is already in a team duel or a duel, or lacks a
 * servant. Only then does it change the state held in DuelManager. A challenge has to exist before
 * accept can consume it, and accepting is what sets both servants fighting. Stop clears the duel
 * targets again and tells both players.
 */
package com.example.fateprototype.command;

import com.example.fateprototype.duel.DuelManager;
import com.example.fateprototype.duel.TeamDuelManager;
import com.example.fateprototype.entity.ServantEntity;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class DuelCommands {
    private DuelCommands() {
    }

    /**
     * Returns the subtree without registering it; FateCommands hangs it under the fateprototype
     * literal, giving /fateprototype duel challenge <player>, accept or stop. Each lambda returns
     * the handler's int, which Brigadier treats as 1 for success and 0 for failure.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("duel")
                .then(Commands.literal("challenge")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> challengeDuel(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("accept")
                        .executes(context -> acceptDuel(context.getSource())))
                .then(Commands.literal("stop")
                        .executes(context -> stopDuel(context.getSource())));
    }

    private static int challengeDuel(CommandSourceStack source, ServerPlayer targetPlayer)
            throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, such as the server
        // console, so none of the checks below run for it.
        ServerPlayer player = source.getPlayerOrException();
        if (TeamDuelManager.hasActiveTeamDuel(player.getUUID())) {
            source.sendFailure(Component.literal("Your team is already in a team duel."));
            return 0;
        }
        if (TeamDuelManager.hasActiveTeamDuel(targetPlayer.getUUID())) {
            source.sendFailure(Component.literal(targetPlayer.getGameProfile().getName() + " is already in a team duel."));
            return 0;
        }
        // The team-duel checks come first, so a player in a team duel who names themselves gets
        // the team-duel message instead of duel_self.
        if (player.getUUID().equals(targetPlayer.getUUID())) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_self"));
            return 0;
        }
        if (DuelManager.hasActiveDuel(player.getUUID())) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_already_active"));
            return 0;
        }
        if (DuelManager.hasActiveDuel(targetPlayer.getUUID())) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_target_busy", targetPlayer.getDisplayName()));
            return 0;
        }
        // Both players need a servant. The || short-circuits, so the target's servant is looked up
        // only when the challenger has one, and no failure message is sent from here.
        if (CommandUtil.findServant(source, player).isEmpty()
                || CommandUtil.findServantForTarget(source, targetPlayer).isEmpty()) {
            return 0;
        }

        // The challenge is stamped with the level's game time, and acceptDuel later passes the
        // current game time to consumeChallenge.
        DuelManager.createChallenge(player, targetPlayer, player.level().getGameTime());
        source.sendSuccess(() -> Component.translatable(
                "message.fateprototype.duel_challenge_sent",
                targetPlayer.getDisplayName()
        ).withStyle(ChatFormatting.GOLD), false);
        targetPlayer.displayClientMessage(Component.translatable(
                "message.fateprototype.duel_challenge_received",
                player.getDisplayName()
        ).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int acceptDuel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The challenge is consumed before the checks below run. An empty Optional becomes null,
        // so one null check covers the no-challenge case.
        var challengerId = DuelManager.consumeChallenge(player, player.level().getGameTime()).orElse(null);
        if (challengerId == null) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_no_pending_challenge"));
            return 0;
        }

        // The challenger is looked up by UUID among online players. If they have logged off, the
        // caller sees the same message as when no challenge exists.
        ServerPlayer challenger = source.getServer().getPlayerList().getPlayer(challengerId);
        if (challenger == null) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_no_pending_challenge"));
            return 0;
        }
        // Team-duel and duel state are checked again because either player may have joined another
        // fight between the challenge and the accept.
        if (TeamDuelManager.hasActiveTeamDuel(player.getUUID()) || TeamDuelManager.hasActiveTeamDuel(challenger.getUUID())) {
            source.sendFailure(Component.literal("One of the players is already in a team duel."));
            return 0;
        }
        if (DuelManager.hasActiveDuel(player.getUUID()) || DuelManager.hasActiveDuel(challenger.getUUID())) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_already_active"));
            return 0;
        }

        ServantEntity acceptedServant = CommandUtil.findServant(source, player).orElse(null);
        ServantEntity challengerServant = CommandUtil.findServantForTarget(source, challenger).orElse(null);
        if (acceptedServant == null || challengerServant == null) {
            return 0;
        }

        // The duel is recorded in DuelManager first, then both servants are turned on each other.
        // The one Component names the challenger, then the acceptor, and is shown to both.
        DuelManager.startDuel(player, challenger);
        CommandUtil.startServantDuel(acceptedServant, challengerServant);
        Component started = Component.translatable(
                "message.fateprototype.duel_started",
                challenger.getDisplayName(),
                player.getDisplayName()
        ).withStyle(ChatFormatting.RED);
        player.displayClientMessage(started, false);
        challenger.displayClientMessage(started, false);
        return 1;
    }

    private static int stopDuel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // DuelManager.stopDuel yields the opponent's UUID only when the caller was in a duel, so
        // an empty result means there was nothing to stop.
        var opponentId = DuelManager.stopDuel(player.getUUID()).orElse(null);
        if (opponentId == null) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_not_active"));
            return 0;
        }

        ServerPlayer opponent = source.getServer().getPlayerList().getPlayer(opponentId);
        // The caller's duel target is cleared even if the opponent is offline. The opponent is
        // only cleared and told when getPlayer finds them online.
        CommandUtil.clearDuelTarget(player);
        if (opponent != null) {
            CommandUtil.clearDuelTarget(opponent);
            opponent.displayClientMessage(Component.translatable(
                    "message.fateprototype.duel_stopped",
                    player.getDisplayName()
            ).withStyle(ChatFormatting.YELLOW), false);
        }
        source.sendSuccess(() -> Component.translatable(
                "message.fateprototype.duel_stopped",
                player.getDisplayName()
        ).withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }
}
