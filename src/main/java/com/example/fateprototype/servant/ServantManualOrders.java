/*
 * Turns a servant-wheel command from a server player into an order on that player's bound servant,
 * and reports the outcome as an action-bar message. apply looks up the bound servant and
 * dispatches on the command. Follow, hold fire and protect master set an order directly. Guard and
 * patrol first resolve a standing position near the requested block. Target nearest searches
 * around the player for a living entity that both the player and the servant can see. The
 * missing-servant and no-target paths report a red message instead of throwing.
 */
package com.example.fateprototype.servant;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ServantManualOrders {
    /**
     * Radius in blocks passed to the guard and patrol area setters, and shown as the number in
     * their messages.
     */
    private static final int AREA_ORDER_RADIUS = 12;
    /**
     * Farthest distance in blocks that a requested order point may be from the player's position,
     * measured to the block centre. It is compared squared, so the limit is 784.
     */
    private static final double ORDER_POINT_RANGE = 28.0D;
    /**
     * Half-width of the search box around the player's bounding box for target nearest. Because
     * the search area is a box, a target near a corner can be about 55 blocks away, while ranking
     * still uses true distance.
     */
    private static final double TARGET_NEAREST_RANGE = 32.0D;

    private ServantManualOrders() {
    }

    public static void apply(ServerPlayer player, ServantWheelCommand command, Optional<BlockPos> targetPosition) {
        // Keeps the later cast to ServerLevel in resolveOrderPosition from failing.
        if (!(player.level() instanceof ServerLevel)) {
            return;
        }

        ServantEntity boundServant = MasterData.findBoundServant(player.serverLevel(), player).orElse(null);
        // A servant in another dimension is treated the same as having no servant, so an order
        // never applies across levels.
        if (boundServant == null || boundServant.level() != player.level()) {
            player.displayClientMessage(Component.translatable("message.fateprototype.no_servant").withStyle(ChatFormatting.RED), true);
            return;
        }

        switch (command) {
            case FOLLOW -> orderFollow(player, boundServant);
            case GUARD -> orderGuard(player, boundServant, targetPosition);
            case PATROL -> orderPatrol(player, boundServant, targetPosition);
            case HOLD_FIRE -> orderHoldFire(player, boundServant);
            case PROTECT_MASTER -> orderProtectMaster(player, boundServant);
            case TARGET_NEAREST -> orderTargetNearest(player, boundServant);
            // Any other command is ignored silently, with no message to the player.
            default -> {
            }
        }
    }

    /**
     * Clears the current target and stops pathing so the servant drops what it is doing. The last
     * ability and noble phantasm desires are recorded unchanged alongside the tag.
     */
    private static void orderFollow(ServerPlayer player, ServantEntity servant) {
        servant.setOrder(ServantOrder.FOLLOW);
        servant.setTarget(null);
        servant.getNavigation().stop();
        servant.recordAiDebug("manual_follow", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
        player.displayClientMessage(Component.translatable("message.fateprototype.servant_follow").withStyle(ChatFormatting.GREEN), true);
    }

    /**
     * The centre comes from resolveOrderPosition, so a requested block that is out of range or in
     * an unloaded chunk falls back to a spot near the player.
     */
    private static void orderGuard(ServerPlayer player, ServantEntity servant, Optional<BlockPos> targetPosition) {
        BlockPos guardCenter = resolveOrderPosition(player, servant, targetPosition);
        servant.setGuardArea(guardCenter, AREA_ORDER_RADIUS);
        servant.recordAiDebug("manual_guard", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
        player.displayClientMessage(Component.translatable("message.fateprototype.servant_guard", AREA_ORDER_RADIUS).withStyle(ChatFormatting.AQUA), true);
    }

    private static void orderPatrol(ServerPlayer player, ServantEntity servant, Optional<BlockPos> targetPosition) {
        BlockPos patrolCenter = resolveOrderPosition(player, servant, targetPosition);
        servant.setPatrolArea(patrolCenter, AREA_ORDER_RADIUS);
        servant.recordAiDebug("manual_patrol", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
        player.displayClientMessage(Component.translatable("message.fateprototype.servant_patrol", AREA_ORDER_RADIUS).withStyle(ChatFormatting.AQUA), true);
    }

    private static void orderHoldFire(ServerPlayer player, ServantEntity servant) {
        servant.setOrder(ServantOrder.HOLD_FIRE);
        servant.setTarget(null);
        servant.getNavigation().stop();
        servant.recordAiDebug("manual_hold_fire", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
        player.displayClientMessage(Component.translatable("message.fateprototype.servant_hold_fire").withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * Unlike follow and hold fire, this does not stop navigation, so a path already in progress
     * keeps running.
     */
    private static void orderProtectMaster(ServerPlayer player, ServantEntity servant) {
        servant.setOrder(ServantOrder.PROTECT_MASTER);
        servant.setTarget(null);
        servant.recordAiDebug("manual_protect_master", servant.getLastAbilityDesire(), servant.getLastNoblePhantasmDesire());
        player.displayClientMessage(Component.translatable("message.fateprototype.servant_protect_master").withStyle(ChatFormatting.GREEN), true);
    }

    /**
     * One red message covers both cases: no candidate was found, or trySetMasterCombatTarget
     * refused it. Only the closest candidate is tried; a refusal does not move on to the next one.
     */
    private static void orderTargetNearest(ServerPlayer player, ServantEntity servant) {
        LivingEntity target = findNearestVisibleThreat(player, servant).orElse(null);
        if (target == null || !servant.trySetMasterCombatTarget(target, "manual_target_nearest")) {
            player.displayClientMessage(Component.translatable("message.fateprototype.servant_no_wheel_target").withStyle(ChatFormatting.RED), true);
            return;
        }

        player.displayClientMessage(Component.translatable("message.fateprototype.servant_target_nearest").withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Candidates pass through isVisibleManualTarget and are ranked by squared distance to the
     * player, not to the servant. An empty result gives an empty Optional.
     */
    private static Optional<LivingEntity> findNearestVisibleThreat(ServerPlayer player, ServantEntity servant) {
        AABB area = player.getBoundingBox().inflate(TARGET_NEAREST_RANGE);
        return player.level().getEntitiesOfClass(
                        LivingEntity.class,
                        area,
                        target -> isVisibleManualTarget(player, servant, target)
                )
                .stream()
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(player)));
    }

    /**
     * Excludes the player, the servant, dead entities, and players in creative or spectator mode.
     * ServantTargeting must also allow the target. The identity and state checks run before the
     * two line-of-sight checks, which require both the player and the servant to see it.
     */
    private static boolean isVisibleManualTarget(ServerPlayer player, ServantEntity servant, LivingEntity target) {
        return target != player
                && target != servant
                && target.isAlive()
                && (!(target instanceof Player targetPlayer) || (!targetPlayer.isCreative() && !targetPlayer.isSpectator()))
                && ServantTargeting.isAllowedServantTarget(servant, target)
                && player.hasLineOfSight(target)
                && servant.hasLineOfSight(target);
    }

    /**
     * Example: a requested block 30 blocks away gives a squared distance of 900, which is above
     * 784, so the player's block is used instead. The chosen block's column is scanned for a
     * standing spot; failing that, the player's column is scanned. If both fail, the player's
     * block is returned without any check.
     */
    private static BlockPos resolveOrderPosition(ServerPlayer player, ServantEntity servant, Optional<BlockPos> requestedPosition) {
        ServerLevel level = (ServerLevel) player.level();
        BlockPos requested = requestedPosition
                .filter(position -> isTrustedOrderPosition(level, player, position))
                .orElse(player.blockPosition());
        return findSafeStandingPosition(level, servant, requested)
                .or(() -> findSafeStandingPosition(level, servant, player.blockPosition()))
                .orElse(player.blockPosition());
    }

    private static boolean isTrustedOrderPosition(ServerLevel level, ServerPlayer player, BlockPos position) {
        return level.hasChunkAt(position)
                && Vec3.atCenterOf(position).distanceToSqr(player.position()) <= ORDER_POINT_RANGE * ORDER_POINT_RANGE;
    }

    // Scans downward from two blocks above the center to six blocks below it.
    private static Optional<BlockPos> findSafeStandingPosition(ServerLevel level, ServantEntity servant, BlockPos center) {
        // Nine candidates are checked from the top down, so the highest acceptable spot in the
        // column wins.
        for (int yOffset = 2; yOffset >= -6; yOffset--) {
            BlockPos candidate = center.offset(0, yOffset, 0);
            if (isSafeStandingPosition(level, servant, candidate)) {
                return Optional.of(candidate.immutable());
            }
        }
        return Optional.empty();
    }

    /**
     * A candidate passes only if all of these hold: its chunk is loaded, the block below has a
     * sturdy upward face, and neither the candidate nor the block above it holds fluid.
     */
    private static boolean isSafeStandingPosition(Level level, ServantEntity servant, BlockPos candidate) {
        if (!level.hasChunkAt(candidate)) {
            return false;
        }

        BlockPos below = candidate.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return false;
        }
        if (!level.getFluidState(candidate).isEmpty() || !level.getFluidState(candidate.above()).isEmpty()) {
            return false;
        }

        Vec3 bottomCenter = Vec3.atBottomCenterOf(candidate);
        // Moves the servant's current bounding box so its bottom centre lands on the candidate's
        // bottom centre. This keeps the servant's real size for the collision test.
        AABB movedBox = servant.getBoundingBox().move(bottomCenter.subtract(servant.position()));
        return level.noCollision(servant, movedBox);
    }
}
