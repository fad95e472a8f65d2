/*
 * Keeps team membership, invites, team-duel challenges and active team duels in static maps, and
 * answers combat questions from them. Teams are keyed by a trimmed, lowercased name.
 * TEAM_BY_MASTER maps each member back to that key and must stay in step with each Team's member
 * set, which the create, accept, leave and disband paths update together. Invites and challenges
 * are held per target and dropped lazily after a minute by pruneExpired. Command methods return a
 * Result carrying a message, while canAttack and isFriendlyFire resolve entities to a master UUID
 * and compare teams.
 */
package com.example.fateprototype.duel;

import com.example.fateprototype.entity.CasterFamiliarEntity;
import com.example.fateprototype.entity.ServantEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TeamDuelManager {
    /**
     * Counts masters including the leader.
     */
    public static final int MAX_TEAM_SIZE = 3;

    private static final long INVITE_TIMEOUT_TICKS = 20L * 60L;
    private static final long CHALLENGE_TIMEOUT_TICKS = 20L * 60L;

    /**
     * Keyed by normalized name; the Team keeps the name as typed for display.
     */
    private static final Map<String, Team> TEAMS = new HashMap<>();
    private static final Map<UUID, String> TEAM_BY_MASTER = new HashMap<>();
    /**
     * At most one invite per target player; a newer invite replaces the older one.
     */
    private static final Map<UUID, TeamInvite> INVITES_BY_TARGET = new HashMap<>();
    /**
     * At most one pending challenge per target team key; a newer one replaces it.
     */
    private static final Map<String, TeamChallenge> CHALLENGES_BY_TARGET_TEAM = new HashMap<>();
    /**
     * Stored in both directions, like DuelManager's duels, and always removed as a pair.
     */
    private static final Map<String, String> ACTIVE_TEAM_DUELS = new HashMap<>();

    private TeamDuelManager() {
    }

    /**
     * The first member and the leader are the same master.
     */
    public static Result createTeam(ServerPlayer leader, String rawName) {
        String normalized = normalizeTeamName(rawName);

        // Validation uses the raw name. A valid name contains only letters, digits and underscore,
        // so normalizing only lowercases it, and "Red" and "red" map to the same key.
        if (!isValidTeamName(rawName)) {
            return Result.fail("Team name must be 1-16 characters: letters, numbers, underscore.");
        }

        if (TEAM_BY_MASTER.containsKey(leader.getUUID())) {
            return Result.fail("You are already in a team.");
        }

        if (TEAMS.containsKey(normalized)) {
            return Result.fail("Team already exists: " + rawName);
        }

        Team team = new Team(rawName, leader.getUUID());
        // The leader is added as the first member, so a new team already has size 1 toward
        // MAX_TEAM_SIZE.
        team.members().add(leader.getUUID());

        TEAMS.put(normalized, team);
        TEAM_BY_MASTER.put(leader.getUUID(), normalized);

        return Result.ok("Created team " + rawName + ".");
    }

    public static Result invite(ServerPlayer inviter, ServerPlayer target, long gameTime) {
        pruneExpired(gameTime);

        if (inviter.getUUID().equals(target.getUUID())) {
            return Result.fail("You cannot invite yourself.");
        }

        String teamKey = TEAM_BY_MASTER.get(inviter.getUUID());
        if (teamKey == null) {
            return Result.fail("Create or join a team first.");
        }

        Team team = TEAMS.get(teamKey);
        // The member binding points at a team that is gone, so it is dropped before failing.
        if (team == null) {
            TEAM_BY_MASTER.remove(inviter.getUUID());
            return Result.fail("Your team no longer exists.");
        }

        if (!team.leaderId().equals(inviter.getUUID())) {
            return Result.fail("Only the team leader can invite masters.");
        }

        // Capacity is checked here and again on accept, because others may join between the invite
        // and the acceptance.
        if (team.members().size() >= MAX_TEAM_SIZE) {
            return Result.fail("Team is already full. Max servants per team: " + MAX_TEAM_SIZE + ".");
        }

        if (TEAM_BY_MASTER.containsKey(target.getUUID())) {
            return Result.fail(target.getGameProfile().getName() + " is already in a team.");
        }

        // The invite stores the team key and the time, so it expires 1200 ticks after this call.
        INVITES_BY_TARGET.put(target.getUUID(), new TeamInvite(teamKey, inviter.getUUID(), gameTime));
        return Result.ok("Invited " + target.getGameProfile().getName() + " to " + team.displayName() + ".");
    }

    public static Result acceptInvite(ServerPlayer player, long gameTime) {
        pruneExpired(gameTime);

        if (TEAM_BY_MASTER.containsKey(player.getUUID())) {
            return Result.fail("You are already in a team.");
        }

        // The invite is removed before the team checks, so an accept that then fails still uses up
        // the invite.
        TeamInvite invite = INVITES_BY_TARGET.remove(player.getUUID());
        if (invite == null) {
            return Result.fail("No pending team invite.");
        }

        Team team = TEAMS.get(invite.teamKey());
        if (team == null) {
            return Result.fail("That team no longer exists.");
        }

        if (team.members().size() >= MAX_TEAM_SIZE) {
            return Result.fail("That team is already full.");
        }

        team.members().add(player.getUUID());
        TEAM_BY_MASTER.put(player.getUUID(), invite.teamKey());
        return Result.ok("Joined team " + team.displayName() + ".");
    }

    public static Result leave(ServerPlayer player) {
        String teamKey = TEAM_BY_MASTER.get(player.getUUID());
        if (teamKey == null) {
            return Result.fail("You are not in a team.");
        }

        Team team = TEAMS.get(teamKey);
        if (team == null) {
            TEAM_BY_MASTER.remove(player.getUUID());
            return Result.ok("Left missing team binding.");
        }

        // A leader with other members cannot leave. A lone leader may leave, which empties the
        // team and deletes it below.
        if (team.leaderId().equals(player.getUUID()) && team.members().size() > 1) {
            return Result.fail("Team leader must disband the team first.");
        }

        // Ends any active team duel of this team, unlinking both sides, before membership changes.
        stopDuelForTeam(teamKey);
        team.members().remove(player.getUUID());
        TEAM_BY_MASTER.remove(player.getUUID());
        INVITES_BY_TARGET.remove(player.getUUID());

        // When the last member is gone, the team, any challenges to or from it, and invites
        // pointing at it are all removed so nothing refers to the dead key.
        if (team.members().isEmpty()) {
            TEAMS.remove(teamKey);
            removeChallengesForTeam(teamKey);
            INVITES_BY_TARGET.values().removeIf(invite -> invite.teamKey().equals(teamKey));
        }

        return Result.ok("Left team " + team.displayName() + ".");
    }

    public static Result disband(ServerPlayer player) {
        String teamKey = TEAM_BY_MASTER.get(player.getUUID());
        if (teamKey == null) {
            return Result.fail("You are not in a team.");
        }

        Team team = TEAMS.get(teamKey);
        if (team == null) {
            TEAM_BY_MASTER.remove(player.getUUID());
            return Result.ok("Cleared missing team binding.");
        }

        if (!team.leaderId().equals(player.getUUID())) {
            return Result.fail("Only the team leader can disband the team.");
        }

        stopDuelForTeam(teamKey);

        // Unbinds every member and drops any invite each member held.
        for (UUID memberId : team.members()) {
            TEAM_BY_MASTER.remove(memberId);
            INVITES_BY_TARGET.remove(memberId);
        }

        TEAMS.remove(teamKey);
        removeChallengesForTeam(teamKey);
        INVITES_BY_TARGET.values().removeIf(invite -> invite.teamKey().equals(teamKey));
        return Result.ok("Disbanded team " + team.displayName() + ".");
    }

    /**
     * The target name is normalized, so "RED" finds team "red". A successful call replaces any
     * pending challenge to that team.
     */
    public static Result challenge(ServerPlayer challenger, String rawTargetTeam, long gameTime) {
        pruneExpired(gameTime);

        String challengerTeamKey = TEAM_BY_MASTER.get(challenger.getUUID());
        if (challengerTeamKey == null) {
            return Result.fail("Create or join a team first.");
        }

        Team challengerTeam = TEAMS.get(challengerTeamKey);
        if (challengerTeam == null) {
            TEAM_BY_MASTER.remove(challenger.getUUID());
            return Result.fail("Your team no longer exists.");
        }

        if (!challengerTeam.leaderId().equals(challenger.getUUID())) {
            return Result.fail("Only the team leader can challenge another team.");
        }

        String targetTeamKey = normalizeTeamName(rawTargetTeam);
        Team targetTeam = TEAMS.get(targetTeamKey);
        if (targetTeam == null) {
            return Result.fail("Unknown team: " + rawTargetTeam);
        }

        // This runs after the lookup, so naming your own team passes the existence check and fails
        // here.
        if (challengerTeamKey.equals(targetTeamKey)) {
            return Result.fail("You cannot duel your own team.");
        }

        if (ACTIVE_TEAM_DUELS.containsKey(challengerTeamKey)) {
            return Result.fail("Your team is already in a team duel.");
        }

        if (ACTIVE_TEAM_DUELS.containsKey(targetTeamKey)) {
            return Result.fail("Target team is already in a team duel.");
        }

        CHALLENGES_BY_TARGET_TEAM.put(targetTeamKey, new TeamChallenge(challengerTeamKey, gameTime));
        return Result.ok("Team duel challenge sent: " + challengerTeam.displayName()
                + " vs " + targetTeam.displayName() + ".");
    }

    public static Result acceptDuel(ServerPlayer player, long gameTime) {
        pruneExpired(gameTime);

        String teamKey = TEAM_BY_MASTER.get(player.getUUID());
        if (teamKey == null) {
            return Result.fail("Create or join a team first.");
        }

        Team team = TEAMS.get(teamKey);
        if (team == null) {
            TEAM_BY_MASTER.remove(player.getUUID());
            return Result.fail("Your team no longer exists.");
        }

        if (!team.leaderId().equals(player.getUUID())) {
            return Result.fail("Only the team leader can accept a team duel.");
        }

        // The challenge is removed before the remaining checks, so an accept that fails afterward
        // discards the challenge.
        TeamChallenge challenge = CHALLENGES_BY_TARGET_TEAM.remove(teamKey);
        if (challenge == null) {
            return Result.fail("No pending team duel challenge.");
        }

        Team challengerTeam = TEAMS.get(challenge.challengerTeamKey());
        if (challengerTeam == null) {
            return Result.fail("The challenger team no longer exists.");
        }

        if (ACTIVE_TEAM_DUELS.containsKey(teamKey) || ACTIVE_TEAM_DUELS.containsKey(challenge.challengerTeamKey())) {
            return Result.fail("One of the teams is already in a team duel.");
        }

        // Both directions are written so either team's key finds its opponent.
        ACTIVE_TEAM_DUELS.put(teamKey, challenge.challengerTeamKey());
        ACTIVE_TEAM_DUELS.put(challenge.challengerTeamKey(), teamKey);
        return Result.ok("Team duel started: " + challengerTeam.displayName()
                + " vs " + team.displayName() + ".");
    }

    public static Optional<StoppedTeamDuel> stopDuelForPlayer(UUID playerId) {
        String teamKey = TEAM_BY_MASTER.get(playerId);
        if (teamKey == null) {
            return Optional.empty();
        }
        return stopDuelForTeam(teamKey);
    }

    /**
     * Accepts a raw or already-normalized name. For example, stopping "Red" while it duels "blue"
     * removes both entries and returns (red, blue).
     */
    public static Optional<StoppedTeamDuel> stopDuelForTeam(String rawTeam) {
        String teamKey = normalizeTeamName(rawTeam);
        String opponentTeamKey = ACTIVE_TEAM_DUELS.remove(teamKey);
        if (opponentTeamKey == null) {
            return Optional.empty();
        }

        ACTIVE_TEAM_DUELS.remove(opponentTeamKey);
        return Optional.of(new StoppedTeamDuel(teamKey, opponentTeamKey));
    }

    public static boolean hasActiveTeamDuel(UUID masterId) {
        String teamKey = TEAM_BY_MASTER.get(masterId);
        return teamKey != null && ACTIVE_TEAM_DUELS.containsKey(teamKey);
    }

    public static boolean teamExists(String rawTeam) {
        return TEAMS.containsKey(normalizeTeamName(rawTeam));
    }

    public static Optional<String> teamKey(UUID masterId) {
        return Optional.ofNullable(TEAM_BY_MASTER.get(masterId));
    }

    public static Optional<String> displayName(String rawTeam) {
        Team team = TEAMS.get(normalizeTeamName(rawTeam));
        return team == null ? Optional.empty() : Optional.of(team.displayName());
    }

    public static Optional<String> activeOpponentKeyForTeam(String rawTeam) {
        return Optional.ofNullable(ACTIVE_TEAM_DUELS.get(normalizeTeamName(rawTeam)));
    }

    public static List<UUID> membersOfTeam(String rawTeam) {
        Team team = TEAMS.get(normalizeTeamName(rawTeam));
        // Returns a copy, so callers cannot change membership through the list.
        return team == null ? List.of() : new ArrayList<>(team.members());
    }

    public static boolean isLeader(UUID masterId) {
        String teamKey = TEAM_BY_MASTER.get(masterId);
        Team team = teamKey == null ? null : TEAMS.get(teamKey);
        return team != null && team.leaderId().equals(masterId);
    }

    /**
     * False whenever the first master has no team, including when neither master is in one.
     */
    public static boolean areAllies(UUID firstId, UUID secondId) {
        String firstTeam = TEAM_BY_MASTER.get(firstId);
        return firstTeam != null && firstTeam.equals(TEAM_BY_MASTER.get(secondId));
    }

    /**
     * True only when both masters have teams and those teams are dueling each other.
     */
    public static boolean areTeamEnemies(UUID firstId, UUID secondId) {
        String firstTeam = TEAM_BY_MASTER.get(firstId);
        String secondTeam = TEAM_BY_MASTER.get(secondId);
        return firstTeam != null
                && secondTeam != null
                && secondTeam.equals(ACTIVE_TEAM_DUELS.get(firstTeam));
    }

    /**
     * Rejects null, self, dead or downed targets. It then needs a master on both sides, refuses
     * the same master or allies, and otherwise allows only team-duel enemies.
     */
    public static boolean canAttack(LivingEntity attacker, LivingEntity target) {
        if (attacker == null || target == null || attacker == target || !target.isAlive()) {
            return false;
        }

        if (target instanceof ServantEntity servant && servant.isDowned()) {
            return false;
        }

        Optional<UUID> attackerMasterId = masterIdOf(attacker);
        Optional<UUID> targetMasterId = masterIdOf(target);
        if (attackerMasterId.isEmpty() || targetMasterId.isEmpty()) {
            return false;
        }

        UUID attackerId = attackerMasterId.get();
        UUID targetId = targetMasterId.get();
        if (attackerId.equals(targetId) || areAllies(attackerId, targetId)) {
            return false;
        }

        return areTeamEnemies(attackerId, targetId);
    }

    /**
     * No alive or downed check here. The result is true for the same master or teammates, and
     * entities with no resolvable master never count as friendly fire.
     */
    public static boolean isFriendlyFire(Entity sourceEntity, LivingEntity target) {
        if (sourceEntity == null || target == null || sourceEntity == target) {
            return false;
        }

        Optional<UUID> attackerMasterId = masterIdOf(sourceEntity);
        Optional<UUID> targetMasterId = masterIdOf(target);
        if (attackerMasterId.isEmpty() || targetMasterId.isEmpty()) {
            return false;
        }

        UUID attackerId = attackerMasterId.get();
        UUID targetId = targetMasterId.get();
        return attackerId.equals(targetId) || areAllies(attackerId, targetId);
    }

    /**
     * A player maps to itself, a servant to its owning player, and a familiar to its stored master
     * id. A servant without a player owner gives empty.
     */
    private static Optional<UUID> masterIdOf(Entity entity) {
        if (entity instanceof Player player) {
            return Optional.of(player.getUUID());
        }
        if (entity instanceof ServantEntity servant && servant.getOwner() instanceof Player owner) {
            return Optional.of(owner.getUUID());
        }
        if (entity instanceof CasterFamiliarEntity familiar) {
            return familiar.getMasterId();
        }
        return Optional.empty();
    }

    private static void pruneExpired(long gameTime) {
        Iterator<Map.Entry<UUID, TeamInvite>> inviteIterator = INVITES_BY_TARGET.entrySet().iterator();
        while (inviteIterator.hasNext()) {
            TeamInvite invite = inviteIterator.next().getValue();
            // Strict comparison: an invite made at tick 1000 is still valid at 2200 and pruned at
            // 2201.
            if (gameTime - invite.createdAt() > INVITE_TIMEOUT_TICKS) {
                inviteIterator.remove();
            }
        }

        Iterator<Map.Entry<String, TeamChallenge>> challengeIterator = CHALLENGES_BY_TARGET_TEAM.entrySet().iterator();
        while (challengeIterator.hasNext()) {
            TeamChallenge challenge = challengeIterator.next().getValue();
            if (gameTime - challenge.createdAt() > CHALLENGE_TIMEOUT_TICKS) {
                challengeIterator.remove();
            }
        }
    }

    /**
     * Drops the challenge aimed at this team and every challenge this team sent.
     */
    private static void removeChallengesForTeam(String teamKey) {
        CHALLENGES_BY_TARGET_TEAM.remove(teamKey);
        CHALLENGES_BY_TARGET_TEAM.entrySet()
                .removeIf(entry -> entry.getValue().challengerTeamKey().equals(teamKey));
    }

    private static String normalizeTeamName(String rawName) {
        // Null becomes the empty key, which no team made by createTeam can have because valid
        // names have at least one character.
        return rawName == null ? "" : rawName.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isValidTeamName(String rawName) {
        return rawName != null && rawName.matches("[A-Za-z0-9_]{1,16}");
    }

    public record Result(boolean success, String message) {
        public static Result ok(String message) {
            return new Result(true, message);
        }

        public static Result fail(String message) {
            return new Result(false, message);
        }
    }

    /**
     * Both values are normalized team keys, not display names.
     */
    public record StoppedTeamDuel(String teamKey, String opponentTeamKey) {
    }

    /**
     * LinkedHashSet keeps join order, so membersOfTeam lists the leader first unless the leader
     * has left.
     */
    private record Team(String displayName, UUID leaderId, Set<UUID> members) {
        private Team(String displayName, UUID leaderId) {
            this(displayName, leaderId, new LinkedHashSet<>());
        }
    }

    private record TeamInvite(String teamKey, UUID inviterId, long createdAt) {
    }

    private record TeamChallenge(String challengerTeamKey, long createdAt) {
    }
}
