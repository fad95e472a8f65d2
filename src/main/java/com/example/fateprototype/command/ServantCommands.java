/*
 * Provides the servant subcommands a master uses to steer their bound servant: follow, guard,
 * ambush, status, reset, transfer, abilities, the noble phantasm and the inventory. Nearly every
 * handler first resolves the calling player and their servant through CommandUtil.findServant and
 * returns 0 if there is none. It then either changes the servant's order and target or hands off
 * to ServantAbilities or ServantNoblePhantasms. Transfer and reset also reach into DuelManager,
 * ServantRoster and MasterData. Both ambush forms filter targets through one shared visibility
 * rule.
 */
package com.example.fateprototype.command;

import com.example.fateprototype.duel.DuelManager;
import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.ServantRoster;
import com.example.fateprototype.servant.ability.ServantAbilities;
import com.example.fateprototype.servant.ability.ServantNoblePhantasms;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class ServantCommands {
    /**
     * Radius in blocks for ambush targets, used twice: to inflate the player's bounding box for
     * the entity search and as a true distance limit. A servant offset 30 on x and 30 on z lies
     * inside the box, but its distance of about 42.4 fails the squared check against 1600.
     */
    private static final double AMBUSH_RANGE = 40.0D;

    private ServantCommands() {
    }

    /**
     * Guard without an argument uses radius 12. With an argument, Brigadier only accepts 4 to 32,
     * so orderGuard never sees values outside that range. noble_phantasm and np are aliases for
     * one handler, and ability reads its name as a single word.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("servant")
                .then(Commands.literal("follow")
                        .executes(context -> orderFollow(context.getSource())))
                .then(Commands.literal("guard")
                        .executes(context -> orderGuard(context.getSource(), 12))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(4, 32))
                                .executes(context -> orderGuard(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius")
                                ))))
                .then(Commands.literal("ambush")
                        .executes(context -> orderAmbushNearest(context.getSource()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> orderAmbushPlayer(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("status")
                        .executes(context -> servantStatus(context.getSource())))
                .then(Commands.literal("reset")
                        .executes(context -> resetServant(context.getSource())))
                .then(Commands.literal("transfer")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> transferServant(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("ability")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> useServantAbility(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("noble_phantasm")
                        .executes(context -> useNoblePhantasm(context.getSource())))
                .then(Commands.literal("np")
                        .executes(context -> useNoblePhantasm(context.getSource())))
                .then(Commands.literal("inventory")
                        .executes(context -> openInventory(context.getSource())));
    }

    private static int orderFollow(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }
        servant.setOrder(ServantOrder.FOLLOW);
        // Drops any current target so the follow order is not mixed with a fight the servant was
        // already in.
        servant.setTarget(null);
        source.sendSuccess(() -> Component.translatable("message.fateprototype.servant_follow")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int orderGuard(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }
        // The guard area is centred on the master's block position at the time of the command, not
        // on where the servant stands.
        servant.setGuardArea(player.blockPosition(), radius);
        source.sendSuccess(() -> Component.translatable("message.fateprototype.servant_guard", radius)
                .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int openInventory(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }

        // The servant's entity id is written as a VarInt into the extra data sent with the
        // open-menu packet, for the client side to use when it builds the menu.
        player.openMenu(servant.createInventoryMenuProvider(), buffer -> buffer.writeVarInt(servant.getId()));
        return 1;
    }

    private static int servantStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }

        // Locale.ROOT keeps the decimal point independent of the server's locale. Cooldowns are
        // held in ticks and divided by 20, so 50 ticks shows as 2.5s. %.0f rounds health, posture
        // and prana, so 19.6 HP shows as 20.
        String status = String.format(
                Locale.ROOT,
                "%s | HP %.0f/%.0f | Posture %.0f/%.0f | Order %s | Prana %.0f/%.0f | Ability %s %.1fs | NP %.1fs",
                servant.getServantClass().name(),
                servant.getHealth(),
                servant.getMaxHealth(),
                servant.getPosture(),
                servant.getMaxPosture(),
                servant.getOrder().name(),
                MasterData.getPrana(player),
                MasterData.getMaxPrana(player),
                ServantAbilities.defaultAbilityName(servant.getServantClass()),
                servant.getAbilityCooldownTicks() / 20.0F,
                servant.getNoblePhantasmCooldownTicks() / 20.0F
        );
        source.sendSuccess(() -> Component.literal(status).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int resetServant(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }
        servant.setOrder(ServantOrder.FOLLOW);
        servant.setTarget(null);
        servant.resetCombatState();
        // Ending the duel returns the opponent's UUID. Only the opponent's duel target is cleared
        // here, since the caller's servant was just reset. An offline opponent is skipped, and no
        // message is sent to the opponent either way.
        DuelManager.stopDuel(player.getUUID()).ifPresent(opponentId -> {
            ServerPlayer opponent = source.getServer().getPlayerList().getPlayer(opponentId);
            if (opponent != null) {
                CommandUtil.clearDuelTarget(opponent);
            }
        });
        source.sendSuccess(() -> Component.translatable("message.fateprototype.servant_reset")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int transferServant(CommandSourceStack source, ServerPlayer targetPlayer) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The checks run in this order: not yourself, then the target has no servant in
        // MasterData, then none in the roster. A binding in either store blocks the transfer.
        if (player.getUUID().equals(targetPlayer.getUUID())) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_self"));
            return 0;
        }
        if (MasterData.hasBoundServant(targetPlayer)) {
            source.sendFailure(Component.translatable("message.fateprototype.transfer_target_has_servant", targetPlayer.getDisplayName()));
            return 0;
        }

        ServantRoster roster = ServantRoster.get(source.getServer());
        if (roster.hasMasterBinding(targetPlayer.getUUID())) {
            source.sendFailure(Component.translatable("message.fateprototype.transfer_target_has_servant", targetPlayer.getDisplayName()));
            return 0;
        }

        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }

        // The old master is unbound from both the roster and MasterData before the servant is
        // tamed by the new one.
        roster.unregister(player, servant);
        MasterData.clearServant(player, servant);
        // Optional.map turns a null from getPlayer into an empty Optional. An offline opponent is
        // therefore skipped, and only an online one has its duel target cleared.
        DuelManager.stopDuel(player.getUUID()).map(source.getServer().getPlayerList()::getPlayer).ifPresent(CommandUtil::clearDuelTarget);

        // Taming makes the target player the owner. Order, target and combat state are then reset
        // so the servant does not carry its previous fight to the new master.
        servant.tame(targetPlayer);
        servant.setOrder(ServantOrder.FOLLOW);
        servant.setTarget(null);
        servant.resetCombatState();

        // The roster refused the new master: hand the servant back to the original one.
        if (!roster.register(targetPlayer, servant)) {
            // The servant is re-tamed for the original master, and both the roster entry and the
            // MasterData binding removed above are restored.
            servant.tame(player);
            roster.register(player, servant);
            MasterData.clearServant(targetPlayer, servant);
            MasterData.bindServant(player, servant);
            source.sendFailure(Component.translatable("message.fateprototype.summon_ritual_failed"));
            return 0;
        }

        // MasterData is bound only after the roster has accepted the new master. The true flag on
        // sendSuccess also broadcasts the transfer message to server operators.
        MasterData.bindServant(targetPlayer, servant);
        source.sendSuccess(() -> Component.translatable(
                "message.fateprototype.servant_transferred",
                targetPlayer.getDisplayName()
        ).withStyle(ChatFormatting.GOLD), true);
        targetPlayer.displayClientMessage(Component.translatable(
                "message.fateprototype.servant_received",
                player.getDisplayName()
        ).withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int useServantAbility(CommandSourceStack source, String abilityName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }

        // The delegate's int becomes the command result as is, so its own success or failure
        // decides what Brigadier reports.
        return ServantAbilities.use(source, player, servant, abilityName);
    }

    private static int useNoblePhantasm(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }

        return ServantNoblePhantasms.use(source, player, servant);
    }

    private static int orderAmbushNearest(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }

        // With no player given, the target is the closest enemy servant that passes
        // isVisibleEnemyServant. An empty search reports no_visible_enemy_servant.
        ServantEntity target = findNearestVisibleEnemyServant(player, servant).orElse(null);
        if (target == null) {
            source.sendFailure(Component.translatable("message.fateprototype.no_visible_enemy_servant"));
            return 0;
        }
        return applyAmbush(source, servant, target);
    }

    private static int orderAmbushPlayer(CommandSourceStack source, ServerPlayer targetMaster) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (player.getUUID().equals(targetMaster.getUUID())) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_self"));
            return 0;
        }

        ServantEntity servant = CommandUtil.findServant(source, player).orElse(null);
        if (servant == null) {
            return 0;
        }

        ServantEntity target = CommandUtil.findServantForTarget(source, targetMaster).orElse(null);
        if (target == null) {
            return 0;
        }
        // A named master's servant must pass the same visibility rule as the nearest search, so
        // naming a player does not widen the range or drop the line-of-sight requirement.
        if (!isVisibleEnemyServant(player, servant, target)) {
            source.sendFailure(Component.translatable("message.fateprototype.no_visible_enemy_servant"));
            return 0;
        }

        return applyAmbush(source, servant, target);
    }

    private static int applyAmbush(CommandSourceStack source, ServantEntity servant, ServantEntity target) {
        // Both the order and the explicit target are set, and success is reported at once. No duel
        // is recorded, so none of the duel checks apply to an ambush.
        servant.setOrder(ServantOrder.ATTACK_UNTIL_DEATH);
        servant.setTarget(target);
        source.sendSuccess(() -> Component.translatable("message.fateprototype.servant_ambush")
                .withStyle(ChatFormatting.DARK_RED), false);
        return 1;
    }

    private static Optional<ServantEntity> findNearestVisibleEnemyServant(ServerPlayer player, ServantEntity servant) {
        // The search box is centred on the player. The predicate filters the candidates, then the
        // stream picks the one with the smallest squared distance to the player, not to the
        // servant. If nothing remains, the result is an empty Optional.
        return player.level().getEntitiesOfClass(
                        ServantEntity.class,
                        player.getBoundingBox().inflate(AMBUSH_RANGE),
                        target -> isVisibleEnemyServant(player, servant, target)
                ).stream()
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(player)));
    }

    private static boolean isVisibleEnemyServant(ServerPlayer player, ServantEntity servant, ServantEntity target) {
        // Cheap checks come first and && short-circuits, so the two line-of-sight raycasts run
        // only for living, foreign servants in the same level and within range. Comparing levels
        // before distanceToSqr keeps positions in different dimensions from being measured against
        // each other. isOwnedBy excludes the caller's own servants, and canAttack has the final
        // say.
        return target.isAlive()
                && target != servant
                && !target.isOwnedBy(player)
                && servant.level() == player.level()
                && target.level() == player.level()
                && target.distanceToSqr(player) <= AMBUSH_RANGE * AMBUSH_RANGE
                && player.hasLineOfSight(target)
                && servant.hasLineOfSight(target)
                && servant.canAttack(target);
    }
}
