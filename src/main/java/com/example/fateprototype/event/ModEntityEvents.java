/*
 * Server-side entity event handlers that tie servants into combat. Hostile mobs get a goal to
 * target servants when they join a level. Player attacks and incoming damage are first checked
 * against team duel friendly fire and cancelled if it applies. Otherwise the master's bound
 * servant is pointed at whoever the master hits or whoever hurts the master, and a servant that is
 * hurt turns on its attacker.
 */
package com.example.fateprototype.event;

import com.example.fateprototype.duel.TeamDuelManager;
import com.example.fateprototype.entity.CasterFamiliarEntity;
import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@EventBusSubscriber(modid = "fateprototype")
public final class ModEntityEvents {

    private ModEntityEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Goals are added only on the server, where mob AI runs.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)
                || !(event.getEntity() instanceof Enemy)
                || event.getEntity() instanceof CasterFamiliarEntity) {
            return;
        }

        // Hostile mobs (except Caster familiars) also hunt Servants.
        mob.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(mob, ServantEntity.class, true));
    }

    @SubscribeEvent
    public static void onPlayerAttackEntity(AttackEntityEvent event) {
        // Only server players count as masters; client-side attack events are ignored.
        if (!(event.getEntity() instanceof ServerPlayer master) || master.level().isClientSide) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity target) || !target.isAlive()) {
            return;
        }
        // Friendly fire is cancelled before any servant is sent after the target.
        if (TeamDuelManager.isFriendlyFire(master, target)) {
            event.setCanceled(true);
            return;
        }
        if (!(master.level() instanceof ServerLevel level)) {
            return;
        }
        MasterData.findBoundServant(level, master).ifPresent(servant -> {
            if (!servant.isAlive()) {
                return;
            }
            servant.trySetMasterCombatTarget(target, "assist_master_attack");
        });
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }

        Entity sourceEntity = event.getSource().getEntity();
        LivingEntity victim = event.getEntity();
        if (TeamDuelManager.isFriendlyFire(sourceEntity, victim)) {
            event.setCanceled(true);
            return;
        }
        // Damage with no living source, from a dead source, or dealt to oneself starts no servant
        // response.
        if (!(sourceEntity instanceof LivingEntity attacker)
                || !attacker.isAlive()
                || attacker == victim) {
            return;
        }

        // Both blocks below can run for one hit: when a player hurts another player, the
        // attacker's servant assists and the victim's servant defends.
        if (sourceEntity instanceof ServerPlayer master && victim.isAlive()) {
            commandBoundServant(master, victim, "assist_master_damage");
        }

        if (victim instanceof ServerPlayer victimPlayer) {
            commandBoundServant(victimPlayer, attacker, "defend_master");
        } else if (victim instanceof ServantEntity servant && servant.isAlive()) {
            // A hurt servant targets its attacker directly, without going through a master.
            servant.trySetMasterCombatTarget(attacker, "defend_self");
        }
    }

    /**
     * Unlike the direct attack handler, this also requires the servant to be in the same level as
     * its target.
     */
    private static void commandBoundServant(ServerPlayer master, LivingEntity target, String intent) {
        if (!(master.level() instanceof ServerLevel level) || target == null || !target.isAlive()) {
            return;
        }
        MasterData.findBoundServant(level, master).ifPresent(servant -> {
            if (!servant.isAlive() || servant.level() != target.level()) {
                return;
            }
            servant.trySetMasterCombatTarget(target, intent);
        });
    }
}
