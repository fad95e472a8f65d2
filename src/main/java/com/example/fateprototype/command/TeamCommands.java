/*
 * Builds the "team" command tree and carries out each subcommand by calling TeamDuelManager for
 * team and duel state, then acting on the servants bound to online team members. Servants are
 * found per master through MasterData.findBoundServant, and the guard, attack and duel-engage
 * subcommands give them orders through ServantEntity setters. Offline members are skipped
 * everywhere except when listing names in the status report. Starting or stopping a team duel also
 * cancels solo duels through DuelManager and clears duel targets through CommandUtil, so each path
 * keeps both duel systems consistent.
 */
package com.example.fateprototype.command;

import com.example.fateprototype.duel.DuelManager;
import com.example.fateprototype.duel.TeamDuelManager;
import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantOrder;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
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

/**
 * Static holder for the team subcommand handlers, each reading the calling player from the source
 * and returning 1 on success or 0 on failure.
 */
final class TeamCommands {
    /**
     * Private so the class is used only through its static methods.
     */
    private TeamCommands() {
    }

    /**
     * Returns the "team" literal for attachment under a parent command, and wires each literal to
     * one handler below; "guard" alone uses radius 12, and an explicit radius is limited by
     * Brigadier to 4 through 32.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("team")
            .then(Commands.literal("create")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(context -> teamCreate(context.getSource(), StringArgumentType.getString(context, "name")))))
            .then(Commands.literal("invite")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(context -> teamInvite(context.getSource(), EntityArgument.getPlayer(context, "player")))))
            .then(Commands.literal("accept")
                .executes(context -> teamAccept(context.getSource())))
            .then(Commands.literal("leave")
                .executes(context -> teamLeave(context.getSource())))
            .then(Commands.literal("disband")
                .executes(context -> teamDisband(context.getSource())))
            .then(Commands.literal("status")
                .executes(context -> teamStatus(context.getSource())))
            .then(Commands.literal("guard")
                .executes(context -> teamGuard(context.getSource(), 12))
                .then(Commands.argument("radius", IntegerArgumentType.integer(4, 32))
                    .executes(context -> teamGuard(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
            .then(Commands.literal("attack")
                .executes(context -> teamAttack(context.getSource())))
            .then(Commands.literal("duel")
                .then(Commands.argument("team", StringArgumentType.word())
                    .executes(context -> teamChallenge(context.getSource(), StringArgumentType.getString(context, "team")))))
            .then(Commands.literal("duel_accept")
                .executes(context -> teamAcceptDuel(context.getSource())))
            .then(Commands.literal("duel_stop")
                .executes(context -> teamStopDuel(context.getSource())));
    }

    /**
     * Passes the single-word name to TeamDuelManager, which decides whether creation succeeds and
     * supplies the message that gets echoed back.
     */
    private static int teamCreate(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamDuelManager.Result result = TeamDuelManager.createTeam(player, name);
        sendTeamResult(source, result);
        return result.success() ? 1 : 0;
    }

    /**
     * The current game time is passed along with the invite; only when the manager accepts it is
     * the target told how to reply, so a rejected invite sends nothing to the target.
     */
    private static int teamInvite(CommandSourceStack source, ServerPlayer targetPlayer) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamDuelManager.Result result = TeamDuelManager.invite(player, targetPlayer, player.level().getGameTime());
        sendTeamResult(source, result);
        if (result.success()) {
            targetPlayer.displayClientMessage(Component.literal(player.getGameProfile().getName()
                + " invited you to a Fate team. Use /fateprototype team accept.").withStyle(ChatFormatting.GOLD), false);
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Uses the accepting player's game time so the manager can judge the pending invite against
     * it.
     */
    private static int teamAccept(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamDuelManager.Result result = TeamDuelManager.acceptInvite(player, player.level().getGameTime());
        sendTeamResult(source, result);
        return result.success() ? 1 : 0;
    }

    /**
     * Any active team duel is stopped before leave() runs, while the player is still listed as a
     * member, so their target gets cleared with everyone else's; a leader of a team with two or
     * more members skips this step and the duel is left running.
     */
    private static int teamLeave(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String teamKey = TeamDuelManager.teamKey(player.getUUID()).orElse("");
        if (!TeamDuelManager.isLeader(player.getUUID()) || TeamDuelManager.membersOfTeam(teamKey).size() <= 1) {
            TeamDuelManager.stopDuelForPlayer(player.getUUID()).ifPresent(stopped -> clearTeamDuelTargets(source, stopped));
        }
        TeamDuelManager.Result result = TeamDuelManager.leave(player);
        sendTeamResult(source, result);
        return result.success() ? 1 : 0;
    }

    /**
     * Only a leader's disband stops the running duel first; for a non-leader, disband() alone
     * decides the result.
     */
    private static int teamDisband(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (TeamDuelManager.isLeader(player.getUUID())) {
            TeamDuelManager.stopDuelForPlayer(player.getUUID()).ifPresent(stopped -> clearTeamDuelTargets(source, stopped));
        }
        TeamDuelManager.Result result = TeamDuelManager.disband(player);
        sendTeamResult(source, result);
        return result.success() ? 1 : 0;
    }

    /**
     * Reports the team's display name, member count against MAX_TEAM_SIZE, members, and current
     * duel opponent; fails when the player has no team.
     */
    private static int teamStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<String> teamKey = TeamDuelManager.teamKey(player.getUUID());
        if (teamKey.isEmpty()) {
            source.sendFailure(Component.literal("You are not in a team."));
            return 0;
        }

        List<String> names = new ArrayList<>();
        for (UUID memberId : TeamDuelManager.membersOfTeam(teamKey.get())) {
            ServerPlayer member = source.getServer().getPlayerList().getPlayer(memberId);
            // Offline members are shown by the first 8 characters of their UUID string, which is
            // its first hex group, since no profile name is available.
            String name = member == null ? memberId.toString().substring(0, 8) : member.getGameProfile().getName();
            if (TeamDuelManager.isLeader(memberId)) {
                name += " (leader)";
            }
            names.add(name);
        }
        // Falls back to the raw team key when no display name is set, and shows "none" when there
        // is no active opponent or it has no display name.
        String teamName = TeamDuelManager.displayName(teamKey.get()).orElse(teamKey.get());
        String opponent = TeamDuelManager.activeOpponentKeyForTeam(teamKey.get())
            .flatMap(TeamDuelManager::displayName)
            .orElse("none");
        source.sendSuccess(() -> Component.literal("Team " + teamName + " [" + names.size() + "/" + TeamDuelManager.MAX_TEAM_SIZE + "] members: " + String.join(", ", names) + " | duel: " + opponent)
            .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Orders every materialized, living servant of online members to guard an area of the given
     * radius.
     */
    private static int teamGuard(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<String> teamKey = TeamDuelManager.teamKey(player.getUUID());
        if (teamKey.isEmpty()) {
            source.sendFailure(Component.literal("Create or join a team first."));
            return 0;
        }
        int ordered = 0;
        for (ServerPlayer member : onlineTeamMembers(source, teamKey.get())) {
            ServantEntity servant = MasterData.findBoundServant((ServerLevel) member.level(), member).orElse(null);
            // Dead servants and those in spirit form are skipped and not counted.
            if (servant != null && servant.isAlive() && !servant.isSpiritForm()) {
                // The centre is the commanding player's position when the servant shares the
                // commander's level, otherwise its own master's position, so a guard point is
                // never set in another dimension.
                servant.setGuardArea(servant.level() == player.level() ? player.blockPosition() : member.blockPosition(), radius);
                servant.recordAiDebug("team_guard", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
                ordered++;
            }
        }
        // Succeeds only if at least one servant took the order; for example, two online members
        // whose servants are both in spirit form give 0 and a failure.
        if (ordered <= 0) {
            source.sendFailure(Component.literal("No loaded materialized servants in your team."));
            return 0;
        }
        int orderedCount = ordered;
        source.sendSuccess(() -> Component.literal("Team guard ordered for " + orderedCount + " servant(s), radius " + radius + ".")
            .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Orders each loaded team servant to attack until death. During an active team duel the
     * targets come from the opposing team; otherwise each servant gets the nearest visible
     * attackable entity around an anchor player.
     */
    private static int teamAttack(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<String> teamKey = TeamDuelManager.teamKey(player.getUUID());
        if (teamKey.isEmpty()) {
            source.sendFailure(Component.literal("Create or join a team first."));
            return 0;
        }
        List<ServerPlayer> masters = onlineTeamMembers(source, teamKey.get());
        // Unlike guard, this list applies no alive or spirit-form check, so every bound servant
        // found is given the chance to receive an order.
        List<ServantEntity> servants = loadedTeamServants(masters);
        if (servants.isEmpty()) {
            source.sendFailure(Component.literal("No loaded servants in your team."));
            return 0;
        }
        Optional<String> opponentTeam = TeamDuelManager.activeOpponentKeyForTeam(teamKey.get());
        // Enemy masters and servants are collected once before the loop; without an opponent both
        // stay empty and go unused.
        List<ServerPlayer> enemyMasters = opponentTeam.map(team -> onlineTeamMembers(source, team)).orElse(List.of());
        List<ServantEntity> enemyServants = opponentTeam.map(team -> loadedTeamServants(onlineTeamMembers(source, team))).orElse(List.of());
        int ordered = 0;
        for (ServantEntity servant : servants) {
            LivingEntity target = opponentTeam.isPresent()
                ? chooseTeamTarget(servant, enemyMasters, enemyServants)
                : findNearestTeamAttackTarget(player, servant).orElse(null);
            // Servants with no target keep their current order and target, and do not count toward
            // the reported total.
            if (target != null) {
                servant.setOrder(ServantOrder.ATTACK_UNTIL_DEATH);
                servant.setTarget(target);
                servant.recordAiDebug("team_attack", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
                ordered++;
            }
        }
        if (ordered <= 0) {
            source.sendFailure(Component.literal("No valid team attack target found."));
            return 0;
        }
        int orderedCount = ordered;
        source.sendSuccess(() -> Component.literal("Team attack ordered for " + orderedCount + " servant(s).")
            .withStyle(ChatFormatting.RED), false);
        return 1;
    }

    /**
     * Both teams must exist and have at least one loaded servant before the manager sees the
     * challenge; the || stops after the first failing team, so at most one readiness error is
     * shown.
     */
    private static int teamChallenge(CommandSourceStack source, String targetTeam) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<String> ownTeam = TeamDuelManager.teamKey(player.getUUID());
        if (ownTeam.isEmpty()) {
            source.sendFailure(Component.literal("Create or join a team first."));
            return 0;
        }
        if (!validateTeamReady(source, ownTeam.get()) || !validateTeamReady(source, targetTeam)) {
            return 0;
        }
        TeamDuelManager.Result result = TeamDuelManager.challenge(player, targetTeam, player.level().getGameTime());
        sendTeamResult(source, result);
        // The target team's online members learn about the challenge only after the manager has
        // recorded it.
        if (result.success()) {
            notifyTeam(source, targetTeam, Component.literal("Team duel challenge received from "
                + TeamDuelManager.displayName(ownTeam.get()).orElse(ownTeam.get())
                + ". Leader use /fateprototype team duel_accept.").withStyle(ChatFormatting.GOLD));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Accepts a pending duel through the manager, then starts the fight. The manager's own failure
     * message is forwarded unchanged.
     */
    private static int teamAcceptDuel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<String> ownTeam = TeamDuelManager.teamKey(player.getUUID());
        if (ownTeam.isEmpty()) {
            source.sendFailure(Component.literal("Create or join a team first."));
            return 0;
        }
        TeamDuelManager.Result result = TeamDuelManager.acceptDuel(player, player.level().getGameTime());
        if (!result.success()) {
            sendTeamResult(source, result);
            return 0;
        }
        // Readiness is checked again after acceptance because members or servants may have gone
        // offline or unloaded since the challenge; on failure the just-accepted duel is stopped
        // and targets cleared.
        Optional<String> opponentTeam = TeamDuelManager.activeOpponentKeyForTeam(ownTeam.get());
        if (opponentTeam.isEmpty() || !validateTeamReady(source, ownTeam.get()) || !validateTeamReady(source, opponentTeam.get())) {
            TeamDuelManager.stopDuelForPlayer(player.getUUID()).ifPresent(stopped -> clearTeamDuelTargets(source, stopped));
            source.sendFailure(Component.literal("Team duel canceled because one team is not ready."));
            return 0;
        }
        // Solo duels of both teams are ended and their targets cleared before team targets are
        // assigned, so this cleanup runs ahead of the new targets being set.
        stopSoloDuelsForTeam(source, ownTeam.get());
        stopSoloDuelsForTeam(source, opponentTeam.get());
        startTeamDuelTargets(source, ownTeam.get(), opponentTeam.get());
        // The manager's success message is reused as the start notice for both teams.
        Component started = Component.literal(result.message()).withStyle(ChatFormatting.RED);
        notifyTeam(source, ownTeam.get(), started);
        notifyTeam(source, opponentTeam.get(), started);
        return 1;
    }

    /**
     * Ends the caller's team duel, clears targets on both sides, and notifies both teams with the
     * same message.
     */
    private static int teamStopDuel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<TeamDuelManager.StoppedTeamDuel> stopped = TeamDuelManager.stopDuelForPlayer(player.getUUID());
        if (stopped.isEmpty()) {
            source.sendFailure(Component.literal("Your team is not in a team duel."));
            return 0;
        }
        clearTeamDuelTargets(source, stopped.get());
        Component message = Component.literal("Team duel stopped.").withStyle(ChatFormatting.YELLOW);
        notifyTeam(source, stopped.get().teamKey(), message);
        notifyTeam(source, stopped.get().opponentTeamKey(), message);
        return 1;
    }

    /**
     * Shows success results in green and failures through sendFailure, using the manager's message
     * text in both cases.
     */
    private static void sendTeamResult(CommandSourceStack source, TeamDuelManager.Result result) {
        if (result.success()) {
            source.sendSuccess(() -> Component.literal(result.message()).withStyle(ChatFormatting.GREEN), false);
        } else {
            source.sendFailure(Component.literal(result.message()));
        }
    }

    /**
     * Writes its own failure message to the source for each reason it returns false, so callers
     * just return 0.
     */
    private static boolean validateTeamReady(CommandSourceStack source, String teamName) {
        if (!TeamDuelManager.teamExists(teamName)) {
            source.sendFailure(Component.literal("Unknown team: " + teamName));
            return false;
        }
        // Only servants of online members count, so a team whose members are all offline fails
        // here even if it exists.
        int loadedServants = loadedTeamServants(onlineTeamMembers(source, teamName)).size();
        if (loadedServants <= 0) {
            source.sendFailure(Component.literal("Team " + TeamDuelManager.displayName(teamName).orElse(teamName)
                + " needs at least one loaded servant."));
            return false;
        }
        return true;
    }

    /**
     * Both sides' masters and servants are gathered before any assignment, then each side targets
     * the other, giving both sides the same snapshot of the opposing team.
     */
    private static void startTeamDuelTargets(CommandSourceStack source, String firstTeam, String secondTeam) {
        List<ServerPlayer> firstMasters = onlineTeamMembers(source, firstTeam);
        List<ServerPlayer> secondMasters = onlineTeamMembers(source, secondTeam);
        List<ServantEntity> firstServants = loadedTeamServants(firstMasters);
        List<ServantEntity> secondServants = loadedTeamServants(secondMasters);
        assignTeamTargets(firstServants, secondMasters, secondServants);
        assignTeamTargets(secondServants, firstMasters, firstServants);
    }

    private static void assignTeamTargets(List<ServantEntity> servants,
                                          List<ServerPlayer> enemyMasters,
                                          List<ServantEntity> enemyServants) {
        // A servant with a target gets ATTACK_UNTIL_DEATH; one without has its target cleared but
        // its order left as it was, and both cases are logged to the AI debug record.
        for (ServantEntity servant : servants) {
            LivingEntity target = chooseTeamTarget(servant, enemyMasters, enemyServants);
            if (target != null) {
                servant.setOrder(ServantOrder.ATTACK_UNTIL_DEATH);
                servant.setTarget(target);
                servant.recordAiDebug("team_duel_engage", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
            } else {
                servant.setTarget(null);
                servant.recordAiDebug("team_duel_no_target", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
            }
        }
    }

    // Prefers the nearest enemy servant; falls back to the nearest living enemy master.
    private static LivingEntity chooseTeamTarget(ServantEntity servant,
                                                 List<ServerPlayer> enemyMasters,
                                                 List<ServantEntity> enemyServants) {
        // Enemy servants are not filtered by isAlive here, while masters are; the same-level
        // filter keeps distance comparisons within one dimension. A null result means neither list
        // had an attackable candidate in the servant's level.
        LivingEntity servantTarget = enemyServants.stream()
            .filter(servant::canAttack)
            .filter(target -> target.level() == servant.level())
            .min(Comparator.comparingDouble(servant::distanceToSqr))
            .orElse(null);
        if (servantTarget != null) {
            return servantTarget;
        }
        return enemyMasters.stream()
            .filter(LivingEntity::isAlive)
            .filter(servant::canAttack)
            .filter(target -> target.level() == servant.level())
            .min(Comparator.comparingDouble(servant::distanceToSqr))
            .orElse(null);
    }

    /**
     * Searches a box grown by 40 blocks in every direction around the anchor's bounding box,
     * requires line of sight from both the anchor and the servant, and picks the candidate nearest
     * to the anchor rather than to the servant.
     */
    private static Optional<LivingEntity> findNearestTeamAttackTarget(ServerPlayer commander, ServantEntity servant) {
        // The commander anchors the search when sharing the servant's level; otherwise the
        // servant's owner does, if it is a ServerPlayer, and the commander is used as a last
        // resort.
        ServerPlayer anchor = servant.level() == commander.level()
            ? commander
            : servant.getOwner() instanceof ServerPlayer owner ? owner : commander;
        return anchor.level().getEntitiesOfClass(LivingEntity.class,
                anchor.getBoundingBox().inflate(40.0D),
                target -> target.isAlive()
                    && target.level() == servant.level()
                    && servant.canAttack(target)
                    && anchor.hasLineOfSight(target)
                    && servant.hasLineOfSight(target))
            .stream()
            .min(Comparator.comparingDouble(target -> target.distanceToSqr(anchor)));
    }

    /**
     * Resolves member UUIDs to online players in the order the manager lists them, silently
     * dropping anyone offline.
     */
    private static List<ServerPlayer> onlineTeamMembers(CommandSourceStack source, String teamName) {
        List<ServerPlayer> members = new ArrayList<>();
        for (UUID memberId : TeamDuelManager.membersOfTeam(teamName)) {
            ServerPlayer member = source.getServer().getPlayerList().getPlayer(memberId);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * Adds at most one servant per master, looked up in that master's own level, with no alive or
     * spirit-form filtering.
     */
    private static List<ServantEntity> loadedTeamServants(List<ServerPlayer> masters) {
        List<ServantEntity> servants = new ArrayList<>();
        for (ServerPlayer master : masters) {
            MasterData.findBoundServant((ServerLevel) master.level(), master).ifPresent(servants::add);
        }
        return servants;
    }

    /**
     * For each member, any solo duel is stopped and the duel target of its opponent is cleared if
     * online, since that opponent may belong to neither team; then the member's own target is
     * cleared whether or not a solo duel existed.
     */
    private static void stopSoloDuelsForTeam(CommandSourceStack source, String teamName) {
        for (UUID memberId : TeamDuelManager.membersOfTeam(teamName)) {
            DuelManager.stopDuel(memberId).ifPresent(opponentId -> {
                ServerPlayer opponent = source.getServer().getPlayerList().getPlayer(opponentId);
                if (opponent != null) {
                    CommandUtil.clearDuelTarget(opponent);
                }
            });
            ServerPlayer member = source.getServer().getPlayerList().getPlayer(memberId);
            if (member != null) {
                CommandUtil.clearDuelTarget(member);
            }
        }
    }

    /**
     * Clears duel targets for both teams named in the stopped-duel record; package-visible so
     * other commands in this package can run the same cleanup.
     */
    static void clearTeamDuelTargets(CommandSourceStack source, TeamDuelManager.StoppedTeamDuel stopped) {
        clearTeamDuelTargets(source, stopped.teamKey());
        clearTeamDuelTargets(source, stopped.opponentTeamKey());
    }

    /**
     * Touches only online members; offline members keep whatever target they had.
     */
    static void clearTeamDuelTargets(CommandSourceStack source, String teamName) {
        for (UUID memberId : TeamDuelManager.membersOfTeam(teamName)) {
            ServerPlayer member = source.getServer().getPlayerList().getPlayer(memberId);
            if (member != null) {
                CommandUtil.clearDuelTarget(member);
            }
        }
    }

    /**
     * Sends the message as a chat line rather than an action-bar overlay, and only to online
     * members.
     */
    private static void notifyTeam(CommandSourceStack source, String teamName, Component message) {
        for (UUID memberId : TeamDuelManager.membersOfTeam(teamName)) {
            ServerPlayer member = source.getServer().getPlayerList().getPlayer(memberId);
            if (member != null) {
                member.displayClientMessage(message, false);
            }
        }
    }
}
