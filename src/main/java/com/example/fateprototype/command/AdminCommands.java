/*
 * Builds the operator-only "admin" command tree and the handlers that manage a player's bound
 * servant and duels. Summon and respawn follow the same sequence. First removeBoundServant tears
 * down any existing binding. Then spawnAdminServant creates a new servant, registers it in the
 * server-wide ServantRoster and binds it in MasterData. Before any servant targets are cleared,
 * both solo and team duels are stopped, so a replaced servant leaves no opponent chasing it. The
 * other handlers find the loaded servant through CommandUtil to change spirit form, posture or
 * ability AI, or to report status. Each handler returns 1 on success and 0 on failure, and on
 * every failure path a message has already been sent.
 */
package com.example.fateprototype.command;

import com.example.fateprototype.duel.DuelManager;
import com.example.fateprototype.duel.TeamDuelManager;
import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.registry.ModEntityTypes;
import com.example.fateprototype.servant.ServantClass;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.ServantRoster;
import com.example.fateprototype.servant.ability.ServantFamiliarMinions;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

final class AdminCommands {
    private AdminCommands() {
    }

    /**
     * The permission-level-2 check applies to the whole subtree. Brigadier limits posture values
     * to 0..500 before any handler runs. The "ai" branch uses the literals true and false, so no
     * other words are accepted. The class argument is one word, and parseServantClass reads it
     * without regard to case.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("admin")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("remove_servant")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> adminRemoveServant(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("summon")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("class", StringArgumentType.word())
                                        .executes(context -> adminSummonServant(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "player"),
                                                StringArgumentType.getString(context, "class"))))))
                .then(Commands.literal("respawn_servant")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> adminRespawnServant(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("duel")
                        .then(Commands.argument("player1", EntityArgument.player())
                                .then(Commands.argument("player2", EntityArgument.player())
                                        .executes(context -> adminStartDuel(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "player1"),
                                                EntityArgument.getPlayer(context, "player2"))))))
                .then(Commands.literal("spirit")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> adminToggleSpirit(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("posture")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 500))
                                        .executes(context -> adminSetPosture(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "player"),
                                                IntegerArgumentType.getInteger(context, "value"))))))
                .then(Commands.literal("ai")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.literal("true")
                                        .executes(context -> adminSetAi(context.getSource(), EntityArgument.getPlayer(context, "player"), true)))
                                .then(Commands.literal("false")
                                        .executes(context -> adminSetAi(context.getSource(), EntityArgument.getPlayer(context, "player"), false)))))
                .then(Commands.literal("status")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> adminStatus(context.getSource(), EntityArgument.getPlayer(context, "player")))));
    }

    private static int adminRemoveServant(CommandSourceStack source, ServerPlayer targetPlayer) {
        // Cleanup runs even when this returns false; the flag only records whether any trace of a
        // binding existed beforehand.
        boolean removed = removeBoundServant(source, targetPlayer);
        if (!removed) {
            source.sendFailure(Component.literal("No servant binding found for " + targetPlayer.getGameProfile().getName()));
            return 0;
        }
        // The true flag also broadcasts the success to other operators, unlike the debug handlers
        // further down.
        source.sendSuccess(() -> Component.literal("Removed servant for " + targetPlayer.getGameProfile().getName())
                .withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    private static int adminSummonServant(CommandSourceStack source, ServerPlayer targetPlayer, String rawClass) {
        ServantClass servantClass = parseServantClass(rawClass).orElse(null);
        if (servantClass == null) {
            source.sendFailure(Component.literal("Unknown servant class: " + rawClass));
            return 0;
        }

        ServantRoster roster = ServantRoster.get(source.getServer());
        Optional<ServantClass> currentClass = roster.classForMaster(targetPlayer.getUUID());
        // A claimed class is refused unless the target is the one who holds it. For example, if
        // the target already holds the requested class, currentClass matches, the filter is
        // non-empty and the resummon goes ahead, because the old binding is removed next.
        if (roster.isClassClaimed(servantClass) && currentClass.filter(servantClass::equals).isEmpty()) {
            source.sendFailure(Component.literal(servantClass.name() + " is already claimed by another master"));
            return 0;
        }

        // The removal result is ignored on purpose, so a player with no servant can still be
        // summoned one.
        removeBoundServant(source, targetPlayer);
        ServantEntity servant = spawnAdminServant(source, targetPlayer, servantClass).orElse(null);
        if (servant == null) {
            source.sendFailure(Component.literal("Failed to summon servant for " + targetPlayer.getGameProfile().getName()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Summoned " + servantClass.name() + " for " + targetPlayer.getGameProfile().getName())
                .withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    private static int adminRespawnServant(CommandSourceStack source, ServerPlayer targetPlayer) {
        ServantRoster roster = ServantRoster.get(source.getServer());
        Optional<ServantEntity> currentServant = MasterData.findBoundServant((ServerLevel) targetPlayer.level(), targetPlayer);
        // The class of the loaded entity is preferred; when the entity is unloaded or gone, the
        // class comes from the roster record for this master.
        Optional<ServantClass> servantClass = currentServant.map(ServantEntity::getServantClass)
                .or(() -> roster.classForMaster(targetPlayer.getUUID()));
        if (servantClass.isEmpty()) {
            source.sendFailure(Component.literal("No servant class known for " + targetPlayer.getGameProfile().getName()));
            return 0;
        }

        // The class is resolved before this call because removal clears the binding and roster
        // entry that the lookup above relies on.
        removeBoundServant(source, targetPlayer);
        ServantEntity servant = spawnAdminServant(source, targetPlayer, servantClass.get()).orElse(null);
        if (servant == null) {
            source.sendFailure(Component.literal("Failed to respawn servant for " + targetPlayer.getGameProfile().getName()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Respawned " + servantClass.get().name() + " for " + targetPlayer.getGameProfile().getName())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int adminStartDuel(CommandSourceStack source, ServerPlayer firstPlayer, ServerPlayer secondPlayer) {
        if (firstPlayer.getUUID().equals(secondPlayer.getUUID())) {
            source.sendFailure(Component.translatable("message.fateprototype.duel_self"));
            return 0;
        }

        // Both lookups run before the null check, so when both players lack a loaded servant the
        // source receives two failure messages.
        ServantEntity firstServant = CommandUtil.findServantForTarget(source, firstPlayer).orElse(null);
        ServantEntity secondServant = CommandUtil.findServantForTarget(source, secondPlayer).orElse(null);
        if (firstServant == null || secondServant == null) {
            return 0;
        }

        // Any earlier duel of either player is stopped first, so former opponents' servants drop
        // their targets before the new pairing is made.
        stopDuelAndClear(source, firstPlayer);
        stopDuelAndClear(source, secondPlayer);
        DuelManager.startDuel(firstPlayer, secondPlayer);
        CommandUtil.startServantDuel(firstServant, secondServant);
        source.sendSuccess(() -> Component.literal("Started admin duel: " + firstPlayer.getGameProfile().getName()
                + " vs " + secondPlayer.getGameProfile().getName()).withStyle(ChatFormatting.RED), true);
        return 1;
    }

    private static int adminToggleSpirit(CommandSourceStack source, ServerPlayer targetPlayer) {
        ServantEntity servant = CommandUtil.findServantForTarget(source, targetPlayer).orElse(null);
        if (servant == null) {
            return 0;
        }
        // Leaving spirit form calls materializeNear to put the servant beside its master; entering
        // it does not move the servant.
        boolean next = !servant.isSpiritForm();
        servant.setSpiritForm(next);
        if (!next) {
            servant.materializeNear(targetPlayer);
        }
        source.sendSuccess(() -> Component.literal("Spirit form for " + targetPlayer.getGameProfile().getName() + ": " + next)
                .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int adminSetPosture(CommandSourceStack source, ServerPlayer targetPlayer, int value) {
        ServantEntity servant = CommandUtil.findServantForTarget(source, targetPlayer).orElse(null);
        if (servant == null) {
            return 0;
        }
        servant.setPostureForDebug(value);
        // The message reads getPosture back after setting it, so it shows the value the servant
        // holds, rounded, not the number that was requested.
        source.sendSuccess(() -> Component.literal("Set posture for " + targetPlayer.getGameProfile().getName()
                + " to " + Math.round(servant.getPosture())).withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int adminSetAi(CommandSourceStack source, ServerPlayer targetPlayer, boolean enabled) {
        ServantEntity servant = CommandUtil.findServantForTarget(source, targetPlayer).orElse(null);
        if (servant == null) {
            return 0;
        }
        servant.setAutoAbilityAiEnabled(enabled);
        // A debug entry tagged with the switch direction is logged together with the current
        // ability and noble-phantasm desire values.
        servant.recordAiDebug(enabled ? "admin_ai_enabled" : "admin_ai_disabled",
                servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
        source.sendSuccess(() -> Component.literal("Auto ability AI for " + targetPlayer.getGameProfile().getName()
                + ": " + enabled).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int adminStatus(CommandSourceStack source, ServerPlayer targetPlayer) {
        ServantRoster roster = ServantRoster.get(source.getServer());
        Optional<UUID> boundId = MasterData.getBoundServantUuid(targetPlayer);
        Optional<ServantClass> rosterClass = roster.classForMaster(targetPlayer.getUUID());
        Optional<ServantEntity> servantResult = MasterData.findBoundServant((ServerLevel) targetPlayer.level(), targetPlayer);
        // With no loaded entity, only the stored binding UUID, the roster class and master
        // resources are shown, since there are no live stats to read.
        if (servantResult.isEmpty()) {
            String status = String.format(Locale.ROOT,
                    "%s | loaded none | bound %s | roster %s | prana %.0f/%.0f | command spells %d",
                    targetPlayer.getGameProfile().getName(),
                    boundId.map(UUID::toString).orElse("none"),
                    rosterClass.map(Enum::name).orElse("none"),
                    MasterData.getPrana(targetPlayer),
                    MasterData.getMaxPrana(targetPlayer),
                    MasterData.getRemainingCommandSpells(targetPlayer));
            source.sendSuccess(() -> Component.literal(status).withStyle(ChatFormatting.GRAY), false);
            return 1;
        }

        ServantEntity servant = servantResult.get();
        LivingEntity target = servant.getTarget();
        // Locale.ROOT keeps a dot as the decimal separator. Cooldowns are stored in ticks and
        // divided by 20 to get seconds, so 50 ticks prints as 2.5s.
        String status = String.format(Locale.ROOT,
                "%s | class %s | hp %.0f/%.0f | posture %.0f/%.0f | prana %.0f/%.0f | spells %d | target %s | ai %s | intent %s | desire %.2f | np %.2f | cd %.1fs/%.1fs | desperate %s | familiars %d",
                targetPlayer.getGameProfile().getName(),
                servant.getServantClass().name(),
                servant.getHealth(),
                servant.getMaxHealth(),
                servant.getPosture(),
                servant.getMaxPosture(),
                MasterData.getPrana(targetPlayer),
                MasterData.getMaxPrana(targetPlayer),
                MasterData.getRemainingCommandSpells(targetPlayer),
                target == null ? "none" : target.getName().getString(),
                servant.isAutoAbilityAiEnabled(),
                servant.getLastAiIntent(),
                servant.getLastAbilityDesire(),
                servant.getLastNoblePhantasmDesire(),
                servant.getAbilityCooldownTicks() / 20.0F,
                servant.getNoblePhantasmCooldownTicks() / 20.0F,
                servant.isDesperate(),
                ServantFamiliarMinions.activeCount(servant));
        source.sendSuccess(() -> Component.literal(status).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static Optional<ServantEntity> spawnAdminServant(CommandSourceStack source, ServerPlayer targetPlayer, ServantClass servantClass) {
        // A pattern variable guards the cast; if the player is not in a server level, nothing is
        // spawned.
        if (!(targetPlayer.level() instanceof ServerLevel level)) {
            return Optional.empty();
        }

        // create can return null, for example when the entity type cannot be made in this level,
        // so the null check is required.
        ServantEntity servant = ModEntityTypes.SERVANT.get().create(level);
        if (servant == null) {
            return Optional.empty();
        }

        // The servant copies the master's position and yaw, with pitch set to zero. All setup
        // below runs before addFreshEntity so that it joins the world already configured.
        servant.moveTo(targetPlayer.getX(), targetPlayer.getY(), targetPlayer.getZ(), targetPlayer.getYRot(), 0.0F);
        servant.tame(targetPlayer);
        servant.setServantClass(servantClass);
        servant.applyDefaultLoadout();
        servant.setOrder(ServantOrder.FOLLOW);
        servant.setTarget(null);
        servant.setHealth(servant.getMaxHealth());
        servant.resetCombatState();
        servant.setPersistenceRequired();
        servant.triggerSummonReveal();
        level.addFreshEntity(servant);

        ServantRoster roster = ServantRoster.get(source.getServer());
        // The roster can refuse the registration. In that case the entity that was just added is
        // discarded, and the MasterData binding is only written after registration succeeds.
        if (!roster.register(targetPlayer, servant)) {
            servant.discard();
            return Optional.empty();
        }
        MasterData.bindServant(targetPlayer, servant);
        return Optional.of(servant);
    }

    private static boolean removeBoundServant(CommandSourceStack source, ServerPlayer targetPlayer) {
        ServantRoster roster = ServantRoster.get(source.getServer());
        Optional<UUID> boundId = MasterData.getBoundServantUuid(targetPlayer);
        Optional<ServantEntity> servantResult = MasterData.findBoundServant((ServerLevel) targetPlayer.level(), targetPlayer);
        // This is computed before any cleanup, because the cleanup erases all three sources it
        // checks: the stored UUID, the loaded entity and the roster entry.
        boolean hadBinding = boundId.isPresent() || servantResult.isPresent() || roster.hasMasterBinding(targetPlayer.getUUID());

        // Duels are stopped while the servant is still bound, so that clearDuelTarget can still
        // find it and reset its target.
        stopDuelAndClear(source, targetPlayer);
        // Cleanup depends on what exists. A loaded entity unregisters the master-servant pair and
        // is then discarded. If only a stored UUID exists, the roster entry is removed by servant
        // id. Otherwise any roster entry is removed by master id.
        if (servantResult.isPresent()) {
            ServantEntity servant = servantResult.get();
            roster.unregister(targetPlayer, servant);
            servant.setTarget(null);
            servant.resetCombatState();
            servant.discard();
        } else if (boundId.isPresent()) {
            roster.unregisterServant(boundId.get());
        } else {
            roster.unregisterMaster(targetPlayer.getUUID());
        }

        // The MasterData binding is cleared on every branch, whether or not anything was found.
        MasterData.clearServant(targetPlayer);
        return hadBinding;
    }

    private static void stopDuelAndClear(CommandSourceStack source, ServerPlayer player) {
        // A stopped team duel hands back its data so all team targets can be cleared. A stopped
        // solo duel returns the opponent's id, and an opponent who is offline is skipped. The
        // player's own servant is cleared last in every case.
        TeamDuelManager.stopDuelForPlayer(player.getUUID()).ifPresent(stopped -> TeamCommands.clearTeamDuelTargets(source, stopped));
        DuelManager.stopDuel(player.getUUID()).ifPresent(opponentId -> {
            ServerPlayer opponent = source.getServer().getPlayerList().getPlayer(opponentId);
            if (opponent != null) {
                CommandUtil.clearDuelTarget(opponent);
            }
        });
        CommandUtil.clearDuelTarget(player);
    }

    private static Optional<ServantClass> parseServantClass(String rawClass) {
        try {
            // valueOf throws IllegalArgumentException for an unknown name, and that is mapped to
            // an empty result so the caller can report the raw input.
            return Optional.of(ServantClass.valueOf(rawClass.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
