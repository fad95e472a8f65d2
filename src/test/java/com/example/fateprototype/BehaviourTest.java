/*
 * JUnit scenarios for how a Servant chooses its fights and holds up in them: guard and patrol
 * areas, following, ranged and kiting combat, Hold Fire and Protect orders, answering the master's
 * attacks, posture, parries, being downed, desperation buffs and the automatic ability AI. Each
 * test builds its own game through withServant, and some tests build a second or third game so
 * that each scenario starts from a clean state. Distances are compared as squared values, so 9.0
 * means three blocks, 16.0 four and 36.0 six. getLastAiIntent is checked or shown in failure
 * messages, naming the choice the AI made on its last decision.
 */
package com.example.fateprototype;

import static com.example.fateprototype.Play.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.ServantRoster;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BehaviourTest {
    /**
     * autoAi is passed to the admin ai command, which switches the Servant's automatic ability use
     * on or off.
     */
    private static Main withServant(String servantClass, boolean autoAi) {
        Main game = Play.start("Alex");
        Play.run(game, "op Alex", "/fateprototype admin summon Alex " + servantClass, "/fateprototype admin ai Alex " + autoAi);
        return game;
    }

    private static Mob zombieAt(Main game, double x, double z) {
        game.run("spawn zombie " + x + " 0 " + z);
        return (Mob) game.requireEntity("zombie");
    }

    @Test
    void aHostileMobHuntsTheServantWhichGuardsItsAreaAndComesBack() {
        Main game = withServant("saber", false);
        ServantEntity saber = Play.servant(game);
        game.run("/fateprototype servant guard 12");
        // Alex moves 60 blocks away, so the zombie has only the guarding Servant to hunt.
        game.run("tp 0.5 0 -60");
        Mob zombie = zombieAt(game, 0.5, 16);
        // The loop stops on the first tick the zombie targets the Servant, with 100 ticks as the
        // upper bound.
        for (int tick = 0; tick < 100 && zombie.getTarget() != saber; tick++) {
            game.tick(1);
        }
        assertSame(saber, zombie.getTarget(), "hostile mobs hunt servants");
        game.tick(300);
        assertFalse(zombie.isAlive());
        // Returning within 3 blocks of the guard position shows the Servant went back to its area
        // after the fight.
        assertTrue(saber.distanceToSqr(Vec3.atBottomCenterOf(saber.getGuardPosition())) < 9.0D);
    }

    @Test
    void aServantFollowsItsMasterAwayFromAHostileMobOutOfFightingRange() {
        Main game = withServant("saber", true);
        ServantEntity saber = Play.servant(game);
        // The zombie sits 31 blocks away, and after Alex teleports 100 blocks the other way,
        // following must win over fighting it.
        zombieAt(game, 0.5, 31);
        Play.run(game, "tick 40", "tp 0.5 0 -100", "tick 20");
        assertTrue(saber.distanceToSqr(game.player()) < 36.0D, saber.getLastAiIntent());
    }

    @Test
    void theArcherShootsFromRangeAndTheCasterKeepsItsDistance() {
        Main game = withServant("archer", false);
        ServantEntity archer = Play.servant(game);
        Mob target = zombieAt(game, 0.5, 14);
        boolean shotFromRange = false;
        for (int i = 0; i < 160 && !shotFromRange; i++) {
            float before = target.getHealth();
            game.tick(1);
            // A hit counts as ranged only when health dropped on this tick while the Archer was
            // more than 4 blocks away.
            shotFromRange = target.getHealth() < before && archer.distanceToSqr(target) > 16.0D;
        }
        assertTrue(shotFromRange, "the Archer's bow hits from range");

        Main second = withServant("caster", false);
        ServantEntity caster = Play.servant(second);
        // A 32-block guard radius keeps the kiting Caster from being pulled back toward its guard
        // position.
        second.run("/fateprototype servant guard 32");
        Mob zombie = zombieAt(second, 0.5, 6);
        second.run("attack #" + zombie.getId());
        second.tick(60);
        assertSame(zombie, caster.getTarget());
        // Keeping more than 3 blocks from a target it still holds shows the Caster backs away
        // rather than closing to melee.
        assertTrue(caster.distanceToSqr(zombie) > 9.0D, "the Caster kites away from melee");
    }

    @Test
    void aFollowingServantCatchesUpByTeleportWhenFarBehind() {
        Main game = withServant("rider", false);
        ServantEntity rider = Play.servant(game);
        game.run("tp 90 0 0");
        game.tick(3);
        // Within 3 ticks the Rider covers most of a 90-block gap, which only a teleport can do,
        // and the intent names that catch-up step.
        assertTrue(rider.distanceToSqr(game.player()) < 25.0D);
        assertEquals("owner_catchup", rider.getLastAiIntent());
    }

    @Test
    void areaOrdersEngageOnlyInsideTheirRadiusAndPatrolsMoveInside() {
        Main game = withServant("lancer", false);
        ServantEntity lancer = Play.servant(game);
        game.run("/fateprototype servant guard 6");
        game.run("tp 0.5 0 -60");
        // The zombie at z 30 is far outside the 6-block guard radius, so for the first 20 ticks
        // the Servant must not target it.
        Mob outside = zombieAt(game, 0.5, 30);
        game.tick(20);
        assertTrue(lancer.getTarget() != outside);
        game.tick(500);
        assertFalse(outside.isAlive(), "the zombie walked into the area and was fought");

        // Pitch 60 looks down at the ground; holding G opens the order wheel, and moving the mouse
        // to (35, 20) picks the patrol sector.
        Play.run(game, "tp 0.5 0 0.5", "look 0 60", "hold G", "tick", "mouse 0 0", "mouse 35 20", "release G", "tick 2");
        assertEquals(ServantOrder.PATROL_AREA, lancer.getOrder());
        Vec3 start = lancer.position();
        double farthest = 0.0D;
        // Over 30 steps of 10 ticks each, the patrol must stay within 20 blocks of its start and
        // move more than one block at some point.
        for (int i = 0; i < 30; i++) {
            game.tick(10);
            farthest = Math.max(farthest, lancer.position().distanceTo(start));
            assertTrue(lancer.position().distanceTo(start) < 20.0D);
        }
        assertTrue(farthest > 1.0D, "a patrol walks around");
    }

    @Test
    void holdFireAndProtectFightOnlyWhatThreatensTheServantOrMaster() {
        Main game = withServant("saber", false);
        ServantEntity saber = Play.servant(game);
        Mob zombie = zombieAt(game, 0.5, 14);
        // Clearing the zombie's target makes it a non-threat, so Hold Fire alone decides the next
        // canAttack result.
        zombie.setTarget(null);
        assertTrue(saber.canAttack(zombie));
        saber.setOrder(ServantOrder.HOLD_FIRE);
        assertFalse(saber.canAttack(zombie));
        // Once the zombie targets the master it counts as a threat, and even Hold Fire lets the
        // Servant attack it.
        zombie.setTarget(game.player());
        assertTrue(saber.canAttack(zombie));

        zombie.setTarget(null);
        saber.setOrder(ServantOrder.PROTECT_MASTER);
        // With Alex at z -10 and the zombie at z 14, the 24-block gap puts it out of reach of
        // Protect Master; moving Alex to z 6 brings it within range.
        game.player().teleportTo(0.5D, 0.0D, -10.0D);
        assertFalse(saber.canAttack(zombie), "too far from the master");
        game.run("tp 0.5 0 6");
        game.tick(30);
        assertSame(zombie, saber.getTarget());

        Main second = withServant("saber", false);
        ServantEntity held = Play.servant(second);
        Play.run(second, "join Bob", "tp 0.5 0 12", "switch Alex");
        // Under both restrictive orders, a target the master picked by attacking Bob overrides the
        // restriction.
        for (ServantOrder order : new ServantOrder[] {ServantOrder.HOLD_FIRE, ServantOrder.PROTECT_MASTER}) {
            held.setOrder(order);
            Play.run(second, "attack Bob", "tick 10");
            assertSame(Play.player(second, "Bob"), held.getTarget(), "the master's target stays under " + order);
        }
    }

    @Test
    void theMastersAttackIsJoinedAndTheirOwnServantCannotBeHit() {
        Main game = withServant("saber", false);
        ServantEntity saber = Play.servant(game);
        Mob zombie = zombieAt(game, 0.5, 6);
        game.run("attack #" + zombie.getId());
        assertSame(zombie, saber.getTarget());
        assertTrue(saber.getLastAiIntent().startsWith("assist_master"));

        game.run("attack Saber");
        // The master's hit on their own Servant leaves its health at the asserted 220.
        assertEquals(220.0F, saber.getHealth());

        Main second = withServant("saber", false);
        ServantEntity guard = Play.servant(second);
        guard.setOrder(ServantOrder.HOLD_FIRE);
        Mob biter = zombieAt(second, 0.5, 2);
        // A zombie's hit on the master makes even a Hold Fire Servant answer it, and the intent is
        // reported as defend_master.
        biter.doHurtTarget(second.player());
        assertSame(biter, guard.getTarget());
        assertEquals("defend_master", guard.getLastAiIntent());

        Main third = withServant("saber", false);
        ServantEntity guarding = Play.servant(third);
        Play.run(third, "/fateprototype servant guard 4", "tp 0.5 0 -12");
        Mob outsider = zombieAt(third, 0.5, -14);
        // The zombie stands outside the radius-4 guard area, and the master's attack on it is
        // still answered with defend_master.
        Play.run(third, "tick 5", "attack #" + outsider.getId(), "tick 15");
        assertSame(outsider, guarding.getTarget(), "the bite outside the guard area is answered");
        assertEquals("defend_master", guarding.getLastAiIntent());
    }

    @Test
    void postureFallsUnderHitsAndBreaksTheGuardAtZero() {
        Main game = withServant("saber", false);
        ServantEntity saber = Play.servant(game);
        Mob zombie = zombieAt(game, 0.5, 3);
        saber.hurt(saber.damageSources().mobAttack(zombie), 5.0F);
        assertTrue(saber.getPosture() < saber.getMaxPosture());
        saber.damagePosture(500.0F, zombie);
        assertTrue(saber.isGuardBroken() && saber.isCombatLocked());
        // Breaking the guard resets posture to 32% of its maximum, with 0.01 tolerance for float
        // rounding.
        assertEquals(saber.getMaxPosture() * 0.32F, saber.getPosture(), 0.01F);
        assertTrue(said(game, "/fateprototype servant ability dash").contains("Your Servant cannot use an ability right now."));
    }

    @Test
    void onlyAnEnemyServantInADuelCanBeParried() {
        Main game = withServant("saber", false);
        Play.run(game, "join Bob", "switch Alex", "/fateprototype admin summon Bob lancer", "/fateprototype admin ai Bob false");
        ServantEntity saber = Play.servant(game);
        ServantEntity lancer = Play.servantOf(Play.player(game, "Bob")).orElseThrow();
        Mob zombie = zombieAt(game, 8.5, 0.5);
        // 40 tries against a zombie must all fail to parry, while a Servant from an enemy duel
        // must be parried within 40.
        assertFalse(parriedWithin(saber, zombie, 40), "mobs are never parried");
        game.run("/fateprototype admin duel Alex Bob");
        assertTrue(parriedWithin(saber, lancer, 40));
    }

    /**
     * Each try resets combat state and turns the defender's look toward the attacker. It zeroes
     * invulnerableTime so the hurt cooldown cannot be what blocks the hit, then deals 1 damage. A
     * parry counts only when hurt returns false, health is unchanged and a parry counter is
     * pending.
     */
    private static boolean parriedWithin(ServantEntity defender, LivingEntity attacker, int hits) {
        for (int i = 0; i < hits; i++) {
            defender.resetCombatState();
            defender.getLookControl().setLookAt(attacker, 30.0F, 30.0F);
            defender.getLookControl().tick();
            float before = defender.getHealth();
            defender.invulnerableTime = 0;
            if (!defender.hurt(defender.damageSources().mobAttack(attacker), 1.0F) && defender.getHealth() == before
                    && defender.hasParryCounter()) {
                return true;
            }
        }
        return false;
    }

    @Test
    void theFirstLethalHitDownsALaterOneOrTheTimerKills() {
        Main game = withServant("assassin", false);
        ServerPlayer alex = game.player();
        ServantEntity assassin = Play.servant(game);
        Mob zombie = zombieAt(game, 0.5, 4);
        assassin.setHealth(5.0F);
        // Absorption at amplifier 1 gives 8 extra points. The 10 hit takes all 8 plus 2 health,
        // leaving 3; the 12 hit lands inside the hurt cooldown, so only 12 - 10 = 2 applies,
        // leaving 1.
        assassin.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        assassin.hurt(assassin.damageSources().mobAttack(zombie), 10.0F);
        assassin.hurt(assassin.damageSources().mobAttack(zombie), 12.0F);
        assertFalse(assassin.isDowned(), "absorption and the hurt cooldown take what exceeds the health");
        assertEquals(1.0F, assassin.getHealth(), 0.01F);
        // The lethal hit downs the Servant instead of killing it: health stays at 1 and its order
        // switches to Retreat.
        assertTrue(assassin.hurt(assassin.damageSources().mobAttack(zombie), 500.0F));
        assertTrue(assassin.isDowned() && assassin.isAlive());
        assertEquals(1.0F, assassin.getHealth());
        assertEquals(ServantOrder.RETREAT, assassin.getOrder());
        assertFalse(assassin.hurt(assassin.damageSources().mobAttack(zombie), 5.0F), "downed servants take no damage");
        // Healing a downed Servant stands it up again and puts its order back to Follow.
        assassin.heal(20.0F);
        assertFalse(assassin.isDowned());
        assertEquals(ServantOrder.FOLLOW, assassin.getOrder());

        // A second lethal hit after recovering kills, and the master's binding is cleared both on
        // the player and in the roster.
        assassin.hurt(assassin.damageSources().mobAttack(zombie), 500.0F);
        assertFalse(assassin.isAlive(), "a servant is downed only once");
        assertFalse(MasterData.hasBoundServant(alex));
        assertFalse(ServantRoster.get(Play.server(game)).hasMasterBinding(alex.getUUID()));

        Main second = withServant("rider", false);
        ServantEntity rider = Play.servant(second);
        rider.hurt(rider.damageSources().generic(), 1000.0F);
        // The downed timer runs 240 ticks: at tick 239 the Rider is still downed, and 2 more ticks
        // pass the end.
        second.tick(239);
        assertTrue(rider.isDowned());
        second.tick(2);
        assertFalse(rider.isAlive());
        second.tick(20);
        String status = said(second, "/fateprototype servant status");
        assertTrue(status.contains("You have no Servant."), status);
    }

    @Test
    void desperationBuffsStartAtThirtyPercentHealth() {
        Main game = withServant("saber", false);
        ServantEntity saber = Play.servant(game);
        // Health of 70 stays above the 30% threshold and 60 falls below it. The buff is applied
        // only during ticks, so 40 ticks run before each effect check.
        saber.setHealth(70.0F);
        game.tick(40);
        assertFalse(saber.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        saber.setHealth(60.0F);
        assertTrue(saber.isDesperate());
        game.tick(40);
        assertTrue(saber.hasEffect(MobEffects.DAMAGE_RESISTANCE));
    }

    @Test
    void theAutoAbilityAiActsOnlyWhenEnabled() {
        // The same duel runs with auto AI off and then on. Any nonzero cooldown on either Servant
        // within 80 steps of 10 ticks means an ability or Noble Phantasm was used, which should
        // happen only when the AI is enabled.
        for (boolean enabled : new boolean[] {false, true}) {
            Main game = withServant("saber", enabled);
            Play.run(game, "join Bob", "switch Alex", "/fateprototype admin summon Bob lancer",
                    "/fateprototype admin ai Bob " + enabled, "/fateprototype admin duel Alex Bob");
            ServantEntity saber = Play.servant(game);
            ServantEntity lancer = Play.servantOf(Play.player(game, "Bob")).orElseThrow();
            boolean used = false;
            for (int i = 0; i < 80 && !used; i++) {
                game.tick(10);
                used = saber.getAbilityCooldownTicks() + saber.getNoblePhantasmCooldownTicks()
                        + lancer.getAbilityCooldownTicks() + lancer.getNoblePhantasmCooldownTicks() > 0;
            }
            assertEquals(enabled, used);
        }
    }
}
