/*
 * Tracks one-on-one duels between players in two static maps: pending challenges keyed by the
 * challenged player, and active duels stored in both directions so either side finds the other.
 * The expected sequence is that createChallenge records a challenge, the target's consumeChallenge
 * takes it, startDuel links the pair and stopDuel unlinks both. Expired challenges are pruned
 * lazily on create and consume. canAttackServant combines this duel state with TeamDuelManager's
 * ally and team-duel rules.
 */
package com.example.fateprototype.duel;

import com.example.fateprototype.entity.ServantEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DuelManager {
    /**
     * 1200 ticks, which is one minute at the standard 20 ticks per second.
     */
    private static final long CHALLENGE_TIMEOUT_TICKS = 20L * 60L;

    /**
     * One pending challenge per target, so a new challenge from anyone replaces the earlier one.
     */
    private static final Map<UUID, Challenge> CHALLENGES_BY_TARGET = new HashMap<>();
    /**
     * Each duel is stored twice, A to B and B to A, and both entries are added and removed
     * together.
     */
    private static final Map<UUID, UUID> ACTIVE_DUELS = new HashMap<>();

    private DuelManager() {
    }

    public static void createChallenge(ServerPlayer challenger, ServerPlayer target, long gameTime) {
        pruneExpiredChallenges(gameTime);
        CHALLENGES_BY_TARGET.put(target.getUUID(), new Challenge(challenger.getUUID(), gameTime));
    }

    /**
     * Removing the entry means a challenge can be consumed only once. Because pruning runs first,
     * a challenge older than the timeout yields empty.
     */
    public static Optional<UUID> consumeChallenge(ServerPlayer target, long gameTime) {
        pruneExpiredChallenges(gameTime);
        Challenge challenge = CHALLENGES_BY_TARGET.remove(target.getUUID());
        if (challenge == null) {
            return Optional.empty();
        }
        return Optional.of(challenge.challengerId());
    }

    public static void startDuel(ServerPlayer first, ServerPlayer second) {
        UUID firstId = first.getUUID();
        UUID secondId = second.getUUID();
        ACTIVE_DUELS.put(firstId, secondId);
        ACTIVE_DUELS.put(secondId, firstId);
        // Clears any pending challenge aimed at either player now that they are dueling.
        CHALLENGES_BY_TARGET.remove(firstId);
        CHALLENGES_BY_TARGET.remove(secondId);
    }

    public static Optional<UUID> stopDuel(UUID playerId) {
        UUID opponentId = ACTIVE_DUELS.remove(playerId);
        if (opponentId == null) {
            return Optional.empty();
        }
        ACTIVE_DUELS.remove(opponentId);
        return Optional.of(opponentId);
    }

    public static boolean hasActiveDuel(UUID playerId) {
        return ACTIVE_DUELS.containsKey(playerId);
    }

    public static boolean areDueling(UUID firstId, UUID secondId) {
        // Calling equals on secondId makes a missing entry (null) simply return false.
        return secondId.equals(ACTIVE_DUELS.get(firstId));
    }

    /**
     * Checks run in a fixed order. Self, dead or downed targets are rejected. Both owners must be
     * players. The same master or team allies are always refused. Then team-duel enemies and
     * one-on-one duelists are allowed. Otherwise the decision falls back to existing aggression.
     */
    public static boolean canAttackServant(ServantEntity attacker, ServantEntity target) {
        if (attacker == target || !target.isAlive() || target.isDowned()) {
            return false;
        }

        LivingEntity attackerOwner = attacker.getOwner();
        LivingEntity targetOwner = target.getOwner();
        if (!(attackerOwner instanceof Player masterAttacker) || !(targetOwner instanceof Player masterTarget)) {
            return false;
        }

        if (masterAttacker.getUUID().equals(masterTarget.getUUID())) {
            return false;
        }

        if (TeamDuelManager.areAllies(masterAttacker.getUUID(), masterTarget.getUUID())) {
            return false;
        }

        if (TeamDuelManager.canAttack(attacker, target)) {
            return true;
        }

        if (areDueling(masterAttacker.getUUID(), masterTarget.getUUID())) {
            return true;
        }

        // For example, if the target servant is already targeting the attacker's master, the
        // attacker may hit it even with no duel.
        return attacker.getTarget() == target
                || target.getTarget() == attacker
                || target.getTarget() == attackerOwner;
    }

    private static void pruneExpiredChallenges(long gameTime) {
        Iterator<Map.Entry<UUID, Challenge>> iterator = CHALLENGES_BY_TARGET.entrySet().iterator();
        while (iterator.hasNext()) {
            Challenge challenge = iterator.next().getValue();
            // Strict comparison: a challenge made at tick 1000 survives at 2200 (difference 1200)
            // and is dropped at 2201.
            if (gameTime - challenge.createdAt() > CHALLENGE_TIMEOUT_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * createdAt is the game time passed in when the challenge was made.
     */
    private record Challenge(UUID challengerId, long createdAt) {
    }
}
