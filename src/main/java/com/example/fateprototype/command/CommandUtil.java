/*
 * Helpers shared by the command handlers. They look up a player's bound servant and send the right
 * failure message. They also apply the retreat, attack and teleport orders that command spells
 * trigger, and they set or clear duel targets. Each order helper returns true once it has been
 * applied, except the attack order, which fails when no hostile target is found.
 */
package com.example.fateprototype.command;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.ServantTargeting;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

final class CommandUtil {
    private CommandUtil() {
    }

    static boolean applyRetreat(ServerPlayer player, ServantEntity servant) {
        servant.setOrder(ServantOrder.RETREAT);
        servant.setTarget(null);
        // The servant paths to its master at 1.35 times speed. Amplifier 1 means level II, so it
        // gets Speed II for 400 ticks (20 seconds) and Resistance II for 240 ticks (12 seconds).
        servant.getNavigation().moveTo(player, 1.35D);
        servant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 1));
        servant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 240, 1));
        player.displayClientMessage(Component.translatable("message.fateprototype.order_retreat").withStyle(ChatFormatting.AQUA), true);
        return true;
    }

    static boolean applyAttackUntilDeath(CommandSourceStack source, ServerPlayer player, ServantEntity servant) {
        LivingEntity target = findNearestVisibleHostile(player, servant).orElse(null);
        if (target == null) {
            source.sendFailure(Component.translatable("message.fateprototype.no_attack_target"));
            return false;
        }

        // The order and target are set only after a target is found. The buffs are Strength II and
        // Speed II for 600 ticks (30 seconds).
        servant.setOrder(ServantOrder.ATTACK_UNTIL_DEATH);
        servant.setTarget(target);
        servant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 1));
        servant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1));
        player.displayClientMessage(Component.translatable("message.fateprototype.order_attack").withStyle(ChatFormatting.RED), true);
        return true;
    }

    static Optional<ServantEntity> findServant(CommandSourceStack source, ServerPlayer player) {
        Optional<ServantEntity> servantResult = MasterData.findBoundServant((ServerLevel) player.level(), player);
        if (servantResult.isEmpty()) {
            // The message distinguishes a binding whose entity is not loaded from having no
            // binding at all.
            Component message = MasterData.hasBoundServant(player)
                    ? Component.translatable("message.fateprototype.bound_servant_not_loaded")
                    : Component.translatable("message.fateprototype.no_servant");
            source.sendFailure(message);
        }
        return servantResult;
    }

    static Optional<ServantEntity> findServantForTarget(CommandSourceStack source, ServerPlayer player) {
        Optional<ServantEntity> servantResult = MasterData.findBoundServant((ServerLevel) player.level(), player);
        if (servantResult.isEmpty()) {
            // This variant names the target player in the message, for commands run against
            // someone else.
            source.sendFailure(Component.translatable("message.fateprototype.target_no_servant", player.getDisplayName()));
        }
        return servantResult;
    }

    static boolean applyTeleport(ServerPlayer player, ServantEntity servant) {
        servant.setOrder(ServantOrder.FOLLOW);
        servant.setTarget(null);
        // The servant is moved straight to the master's coordinates; its order is reset to FOLLOW
        // and its target cleared first, so it does not keep fighting after arriving.
        servant.teleportTo(player.getX(), player.getY(), player.getZ());
        player.displayClientMessage(Component.translatable("message.fateprototype.order_teleport").withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    static Optional<LivingEntity> findNearestVisibleHostile(ServerPlayer player, ServantEntity servant) {
        // The search box extends 32 blocks on each side of the player. Candidates must be hostile,
        // attackable by the servant and visible to the player. The closest by squared distance
        // wins, and the result is empty when none qualify.
        return player.level().getEntitiesOfClass(
                        LivingEntity.class,
                        player.getBoundingBox().inflate(32.0D),
                        target -> ServantTargeting.isHostileMob(target)
                                && servant.canAttack(target)
                                && player.hasLineOfSight(target)
                ).stream()
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(player)));
    }

    static void startServantDuel(ServantEntity first, ServantEntity second) {
        first.setOrder(ServantOrder.ATTACK_UNTIL_DEATH);
        second.setOrder(ServantOrder.ATTACK_UNTIL_DEATH);
        // Orders are set in any case, but the servants only target each other when they share a
        // level.
        if (first.level() == second.level()) {
            first.setTarget(second);
            second.setTarget(first);
        }
    }

    static void clearDuelTarget(ServerPlayer player) {
        MasterData.findBoundServant((ServerLevel) player.level(), player).ifPresent(servant -> {
            // Only ATTACK_UNTIL_DEATH is downgraded to FOLLOW. Other orders such as RETREAT are
            // kept, while the remembered master target and the current target are both cleared.
            servant.forgetMasterCombatTarget();
            if (servant.getTarget() != null) {
                servant.setTarget(null);
            }
            if (servant.getOrder() == ServantOrder.ATTACK_UNTIL_DEATH) {
                servant.setOrder(ServantOrder.FOLLOW);
            }
        });
    }
}
