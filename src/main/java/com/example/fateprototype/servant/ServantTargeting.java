/*
 * Decides whether a servant may attack a living entity. It rules out dead entities, the servant
 * itself, its owner and friendly fire. Servants and players are left to the duel managers, and
 * other mobs are allowed only if they count as hostile.
 */
package com.example.fateprototype.servant;

import com.example.fateprototype.duel.DuelManager;
import com.example.fateprototype.duel.TeamDuelManager;
import com.example.fateprototype.entity.ServantEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public final class ServantTargeting {
	private ServantTargeting() {
	}

	public static boolean isAllowedServantTarget(ServantEntity servant, LivingEntity target) {
		if (servant == null || target == null || !target.isAlive() || target == servant
				|| TeamDuelManager.isFriendlyFire(servant, target)) {
			return false;
		}

		LivingEntity owner = servant.getOwner();
		if (owner != null && target == owner) {
			return false;
		}

		if (target instanceof ServantEntity enemyServant) {
			if (enemyServant.isDowned()) {
				return false;
			}
			// Downed servants are never targets. Otherwise, permission from either the team duel
			// or the single duel is enough.
			return TeamDuelManager.canAttack(servant, enemyServant) || DuelManager.canAttackServant(servant, enemyServant);
		}

		if (target instanceof Player) {
			return TeamDuelManager.canAttack(servant, target);
		}

		return isHostileMob(target);
	}

	public static boolean isHostileMob(LivingEntity target) {
		// Hostile means implementing Enemy, except for bats and players.
		return target != null && target.isAlive() && target instanceof Enemy && !(target instanceof Bat) && !(target instanceof Player);
	}
}
