/*
 * Heals a player's bound servant by one pulse and charges the master for it. A pulse is skipped
 * unless the servant is alive, owned by the player, hurt, within 24 blocks and in line of sight.
 * The heal amount is chosen and clamped to missing health before any cost is taken, so a
 * full-health servant never costs anything. The cost is drawn from saturation, then food, then the
 * master's own health, and a successful pulse also grants prana.
 */
package com.example.fateprototype.servant;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;

public final class ServantLifeTransfer {
    private static final double RANGE = 24.0;
    private static final float HEAL_PER_PULSE = 2.0F;
    private static final float COMBAT_HEAL_PER_PULSE = 1.0F;
    private static final float SATURATION_COST = 0.75F;
    private static final int FOOD_COST = 1;
    private static final float LIFE_COST = 1.0F;
    /**
     * The health draw is refused if it would leave the master below this value.
     */
    private static final float MIN_MASTER_HEALTH = 8.0F;
    private static final float PRANA_PER_PULSE = 2.0F;
    private static final float LOW_PRANA_HEAL_MULTIPLIER = 0.5F;
    private static final float LOW_PRANA_THRESHOLD = 12.0F;

    private ServantLifeTransfer() {}

    public static void tryTransfer(ServerPlayer player) {
        if (player.isSpectator()) {
            return;
        }

        Optional<ServantEntity> servantResult = MasterData.findBoundServant(player.serverLevel(), player);
        if (servantResult.isEmpty()) {
            return;
        }

        ServantEntity servant = servantResult.get();
        if (!canReceiveLife(player, servant)) {
            return;
        }

        // Example: servant fighting (has a target) and prana 10 gives 1.0 × 0.5 = 0.5; if only 0.3
        // health is missing, the heal is clamped to 0.3.
        float healAmount = servant.getTarget() == null ? HEAL_PER_PULSE : COMBAT_HEAL_PER_PULSE;
        if (MasterData.getPrana(player) < LOW_PRANA_THRESHOLD) {
            healAmount *= LOW_PRANA_HEAL_MULTIPLIER;
        }
        healAmount = Math.min(healAmount, servant.getMaxHealth() - servant.getHealth());
        if (healAmount <= 0.0F) {
            return;
        }

        // Payment comes after the amount check so that no cost is charged when there is nothing to
        // heal; if payment fails, the servant is not healed.
        if (!payCost(player)) {
            return;
        }

        // Read before healing so the revive message appears only when this heal moves the servant
        // out of the downed state.
        boolean wasDowned = servant.isDowned();
        servant.heal(healAmount);
        if (wasDowned && !servant.isDowned()) {
            player.displayClientMessage(
                    Component.translatable("message.fateprototype.servant_revived"), true);
        }
        // Prana is granted on every paid pulse, which can lift the master back over the low-prana
        // threshold.
        MasterData.addPrana(player, PRANA_PER_PULSE);
    }

    private static boolean canReceiveLife(ServerPlayer player, ServantEntity servant) {
        return servant.isAlive()
                && servant.isOwnedBy(player)
                && servant.getHealth() < servant.getMaxHealth()
                && servant.distanceToSqr(player) <= RANGE * RANGE
                && player.hasLineOfSight(servant);
    }

    /**
     * Creative players pay nothing. Otherwise the first source that has any left is used:
     * saturation drops by 0.75 (floored at 0), else food drops by 1, else 1 health. Example: at 9
     * health, 9 − 1 = 8 ≥ 8 so the player pays; at 8.5 health the pulse is refused.
     */
    private static boolean payCost(ServerPlayer player) {
        if (player.isCreative()) {
            return true;
        }

        FoodData foodData = player.getFoodData();
        if (foodData.getSaturationLevel() > 0.0F) {
            foodData.setSaturation(Math.max(0.0F, foodData.getSaturationLevel() - SATURATION_COST));
            return true;
        }

        if (foodData.getFoodLevel() > 0) {
            foodData.setFoodLevel(Math.max(0, foodData.getFoodLevel() - FOOD_COST));
            return true;
        }

        if (player.getHealth() - LIFE_COST >= MIN_MASTER_HEALTH) {
            // hurt returns false when the damage does not apply, and that also cancels the heal.
            return player.hurt(player.damageSources().magic(), LIFE_COST);
        }

        return false;
    }
}
