/*
 * Registers the player-facing "command_spell" subcommands, each of which uses one of the master's
 * command spells to force an order on their loaded servant. The handler checks the remaining
 * count, finds the servant through CommandUtil and applies the chosen action. A spell is only
 * spent if the action reports success.
 */
package com.example.fateprototype.command;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class CommandSpellCommands {
    private CommandSpellCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("command_spell")
                .then(Commands.literal("retreat")
                        .executes(context -> useCommandSpell(context.getSource(), CommandSpellAction.RETREAT)))
                .then(Commands.literal("attack")
                        .executes(context -> useCommandSpell(context.getSource(), CommandSpellAction.ATTACK_UNTIL_DEATH)))
                .then(Commands.literal("teleport")
                        .executes(context -> useCommandSpell(context.getSource(), CommandSpellAction.TELEPORT)));
    }

    private static int useCommandSpell(CommandSourceStack source, CommandSpellAction action) throws CommandSyntaxException {
        // If the command is run by a non-player source, this throws and the command fails as a
        // syntax error.
        ServerPlayer player = source.getPlayerOrException();
        int remaining = MasterData.getRemainingCommandSpells(player);
        if (remaining <= 0) {
            source.sendFailure(Component.translatable("message.fateprototype.no_command_spells"));
            return 0;
        }

        // findServant has already sent a message telling apart an unloaded servant from a missing
        // binding.
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }

        boolean applied = switch (action) {
            case RETREAT -> CommandUtil.applyRetreat(player, servant);
            case ATTACK_UNTIL_DEATH -> CommandUtil.applyAttackUntilDeath(source, player, servant);
            case TELEPORT -> CommandUtil.applyTeleport(player, servant);
        };
        // A failed action, such as attack with no visible hostile nearby, returns here before any
        // spell is spent.
        if (!applied) {
            return 0;
        }

        MasterData.spendCommandSpell(player);
        // The count shown is taken from the value read before spending, so a master with 3 spells
        // sees 2.
        source.sendSuccess(() -> Component.translatable("message.fateprototype.command_spell_used", remaining - 1)
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return 1;
    }

    private enum CommandSpellAction {
        RETREAT,
        ATTACK_UNTIL_DEATH,
        TELEPORT
    }
}
