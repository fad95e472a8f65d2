/*
 * Drives single duels, ambushes, teams, team orders and team duels through the /fateprototype
 * commands, played by several players in one game. Each test checks the chat every player receives
 * and the servants' resulting targets, orders and health. A shared helper summons one servant per
 * master, each of a different class, and each command runs as whichever player was last switched
 * to. Some tests call DuelManager and TeamDuelManager directly to check the attack rules without
 * chat. Fights are ended by checking that every servant involved stays calm for a stretch of
 * ticks.
 */
package com.example.fateprototype;

import static com.example.fateprototype.Play.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fateprototype.duel.DuelManager;
import com.example.fateprototype.duel.TeamDuelManager;
import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.servant.ServantOrder;

import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DuelTest {
    /** Masters named after the test so the mod's duel and team state of one test never meets another's. */
    private static Main masters(String... names) {
        // The first name starts the game and is made operator, so the admin summons below run with
        // its rights.
        Main game = Play.start(names[0]);
        game.run("op " + names[0]);
        // There are four classes, one per master, so at most four names may be passed; the roster
        // refuses a second master for a class, so each index must stay distinct.
        String[] classes = {"saber", "lancer", "rider", "berserker"};
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                // Each later player joins, and control switches straight back to the first player,
                // the operator, before the summon.
                Play.run(game, "join " + names[i], "switch " + names[0]);
            }
            game.run("/fateprototype admin summon " + names[i] + " " + classes[i]);
        }
        return game;
    }

    private static ServantEntity servantOf(Main game, String name) {
        // orElseThrow fails the test outright when the named player has no bound servant.
        return Play.servantOf(Play.player(game, name)).orElseThrow();
    }

    @Test
    void aChallengedDuelIsFoughtAndStoppedForBoth() {
        Main game = masters("Ann", "Ben", "Cid");
        // Challenging yourself and accepting with nothing pending are both refused before a real
        // challenge is sent.
        assertTrue(said(game, "/fateprototype duel challenge Ann").contains("Choose a different player."));
        assertTrue(said(game, "/fateprototype duel accept").contains("You have no pending duel challenge."));
        String sent = said(game, "/fateprototype duel challenge Ben");
        assertTrue(sent.contains("[Ben] chat (gold): Ann challenges you to a Servant duel."));
        game.run("switch Ben");
        // Accepting as Ben starts the duel, and both masters get the red start line.
        String started = said(game, "/fateprototype duel accept");
        assertTrue(started.contains("[Ann] chat (red): Servant duel started: Ann vs Ben!"));
        assertTrue(started.contains("[Ben] chat (red): Servant duel started: Ann vs Ben!"));
        game.run("switch Cid");
        // A third player cannot challenge someone already duelling.
        assertTrue(said(game, "/fateprototype duel challenge Ben").contains("Ben is already in a duel."));

        ServantEntity saber = servantOf(game, "Ann");
        ServantEntity lancer = servantOf(game, "Ben");
        // Starting the duel sets the servant's target and order at once, before any tick runs.
        assertSame(lancer, saber.getTarget());
        assertEquals(ServantOrder.ATTACK_UNTIL_DEATH, saber.getOrder());
        // 150 ticks of fighting leave both servants below full health.
        game.tick(150);
        assertTrue(saber.getHealth() < saber.getMaxHealth() && lancer.getHealth() < lancer.getMaxHealth());

        game.run("switch Ann");
        String stopped = said(game, "/fateprototype duel stop");
        assertTrue(stopped.contains("[Ben] chat (yellow): Ann stopped the duel."));
        // Ann alone stops the duel, yet Ben's Lancer must calm down too.
        Play.assertFightStaysStopped(game, saber, lancer);
        assertTrue(said(game, "/fateprototype duel stop").contains("You are not in a duel."));
    }

    @Test
    void anAdminDuelAndAnAmbushNeedAServantThatMayBeFought() {
        Main game = masters("Dee", "Eli");
        // With no duel yet, an ambush without a name reports no enemy.
        assertTrue(said(game, "/fateprototype servant ambush").contains("No enemy Servant in sight."));
        assertTrue(said(game, "/fateprototype servant ambush Dee").contains("Choose a different player."));
        assertTrue(said(game, "/fateprototype admin duel Dee Dee").contains("Choose a different player."));
        Play.run(game, "join Fay", "switch Dee");
        // Fay joined without a summon, so an admin duel with her is refused.
        assertTrue(said(game, "/fateprototype admin duel Dee Fay").contains("Fay has no Servant."));
        assertTrue(said(game, "/fateprototype admin duel Dee Eli").contains("Started admin duel: Dee vs Eli"));
        // The admin duel already set Dee's target; clearing it lets the next assertion prove that
        // the ambush itself sets it again.
        servantOf(game, "Dee").setTarget(null);
        assertTrue(said(game, "/fateprototype servant ambush Eli").contains("Your Servant moves in for the ambush!"));
        assertSame(servantOf(game, "Eli"), servantOf(game, "Dee").getTarget());
        game.tick(80);
        // A reset by Dee also ends the fight for Eli's servant, since the stop check covers both.
        assertTrue(said(game, "/fateprototype servant reset").contains("Your Servant's orders and combat state were reset."));
        Play.assertFightStaysStopped(game, servantOf(game, "Dee"), servantOf(game, "Eli"));
    }

    @Test
    void duelRulesLetOnlyDuellingServantsFightEachOther() {
        Main game = masters("Gus", "Hal");
        ServantEntity saber = servantOf(game, "Gus");
        ServantEntity lancer = servantOf(game, "Hal");
        // Without a duel, neither servant may attack the other.
        assertFalse(DuelManager.canAttackServant(saber, lancer));
        ServerPlayer gus = Play.player(game, "Gus");
        ServerPlayer hal = Play.player(game, "Hal");
        DuelManager.createChallenge(gus, hal, 0L);
        // A challenge created at time 0 is gone when consumed at 1300, so 1300 lies past its
        // lifetime.
        assertEquals(java.util.Optional.empty(), DuelManager.consumeChallenge(hal, 1300L), "challenges expire");
        // startDuel works without a consumed challenge.
        DuelManager.startDuel(gus, hal);
        assertTrue(DuelManager.canAttackServant(saber, lancer) && DuelManager.canAttackServant(lancer, saber));
        // Even in a duel, the servant may not turn on the opposing master.
        assertFalse(saber.canAttack(hal), "a duel never targets the enemy master");
        // stopDuel returns the opponent's UUID and clears the duel for both sides, as the check on
        // Hal shows.
        assertEquals(java.util.Optional.of(hal.getUUID()), DuelManager.stopDuel(gus.getUUID()));
        assertFalse(DuelManager.hasActiveDuel(hal.getUUID()));
    }

    @Test
    void teamsAreCreatedJoinedLeftAndDisbandedByTheirRules() {
        Main game = masters("Ivy", "Jon", "Kim", "Lou");
        // 'bad.name' has 8 characters, inside 1-16, so it is refused for its characters, not its
        // length.
        assertTrue(said(game, "/fateprototype team create bad.name").contains("Team name must be 1-16 characters"));
        assertTrue(said(game, "/fateprototype team create Red").contains("Created team Red."));
        // Each player can be in only one team, so the creator of Red cannot create Blue.
        assertTrue(said(game, "/fateprototype team create Blue").contains("You are already in a team."));
        assertTrue(said(game, "/fateprototype team invite Ivy").contains("yourself"));
        // Each invitee is switched to for the accept, then control returns to the leader Ivy.
        for (String member : new String[] {"Jon", "Kim"}) {
            assertTrue(said(game, "/fateprototype team invite " + member).contains("[" + member + "] chat (gold): Ivy invited you"));
            Play.run(game, "switch " + member);
            assertTrue(said(game, "/fateprototype team accept").contains("Joined team Red."));
            game.run("switch Ivy");
        }
        // After Jon and Kim join, the team holds 3, the limit the status shows as [3/3], so Lou's
        // invite is refused.
        assertTrue(said(game, "/fateprototype team invite Lou").contains("full"));
        assertTrue(said(game, "/fateprototype team status").contains("Team Red [3/3] members: Ivy (leader), Jon, Kim | duel: none"));
        // The leader may not leave and can only disband.
        assertTrue(said(game, "/fateprototype team leave").contains("Team leader must disband the team first."));
        Play.run(game, "switch Kim");
        // Kim, a plain member, cannot disband but may leave.
        assertTrue(said(game, "/fateprototype team disband").contains("leader"));
        assertTrue(said(game, "/fateprototype team leave").contains("Left team Red."));
        Play.run(game, "switch Ivy");
        assertTrue(said(game, "/fateprototype team disband").contains("Red"));
        assertTrue(said(game, "/fateprototype team status").contains("You are not in a team."));
    }

    @Test
    void teamOrdersReachEveryLoadedServantOfTheTeam() {
        Main game = masters("Max", "Ned");
        // Team orders need a team first.
        assertTrue(said(game, "/fateprototype team guard").contains("Create or join a team first."));
        Play.run(game, "/fateprototype team create Gold", "/fateprototype team invite Ned", "switch Ned", "/fateprototype team accept", "switch Max");
        // The radius 9 is echoed back, and both Max's and Ned's servants count, giving 2.
        assertTrue(said(game, "/fateprototype team guard 9").contains("Team guard ordered for 2 servant(s), radius 9."));
        // Ned's servant obeys even though Max gave the order.
        assertEquals(ServantOrder.GUARD_AREA, servantOf(game, "Ned").getOrder());
        // Before the zombie is spawned, no valid target is found.
        assertTrue(said(game, "/fateprototype team attack").contains("No valid team attack target found."));
        game.run("spawn zombie 0.5 0 5");
        assertTrue(said(game, "/fateprototype team attack").contains("Team attack ordered for 2 servant(s)."));
        assertEquals(ServantOrder.ATTACK_UNTIL_DEATH, servantOf(game, "Ned").getOrder());
        // The zombie becomes the target of Ned's servant too.
        assertSame(game.requireEntity("zombie"), servantOf(game, "Ned").getTarget());
    }

    @Test
    void aTeamDuelPitsServantsAgainstTheOtherTeamAndSparesAllies() {
        Main game = masters("Oda", "Pia", "Quin", "Rex");
        Play.run(game, "/fateprototype team create Sun", "/fateprototype team invite Pia", "switch Pia", "/fateprototype team accept",
                "switch Quin", "/fateprototype team create Moon", "/fateprototype team invite Rex", "switch Rex", "/fateprototype team accept",
                "switch Oda");
        // A team cannot duel itself.
        assertTrue(said(game, "/fateprototype team duel Sun").contains("own team"));
        assertTrue(said(game, "/fateprototype team duel Moon").contains("Team duel challenge sent: Sun vs Moon."));
        game.run("switch Rex");
        // Rex is in Moon but is not its leader, so only Quin can accept.
        assertTrue(said(game, "/fateprototype team duel_accept").contains("Only the team leader can accept a team duel."));
        game.run("switch Quin");
        String started = said(game, "/fateprototype team duel_accept");
        assertTrue(started.contains("[Pia] chat (red): Team duel started: Sun vs Moon."));
        // While the team duel runs, a single duel challenge from a member is refused.
        assertTrue(said(game, "/fateprototype duel challenge Oda").contains("Your team is already in a team duel."));

        ServantEntity odaServant = servantOf(game, "Oda");
        ServantEntity piaServant = servantOf(game, "Pia");
        // Pia's target must be a servant (the cast fails the test otherwise) whose owner is not
        // her ally Oda.
        UUID enemyMaster = piaServant.getTarget() == null ? null : ((ServantEntity) piaServant.getTarget()).getOwnerUUID();
        assertTrue(enemyMaster != null && !enemyMaster.equals(Play.player(game, "Oda").getUUID()));
        // Unlike a single duel, a team duel lets a servant fight the enemy master.
        assertTrue(TeamDuelManager.canAttack(odaServant, Play.player(game, "Quin")), "enemy masters may be fought");
        game.run("switch Oda");
        // Oda strikes the allied servant directly by entity id, and its health must stay full.
        game.run("attack #" + piaServant.getId());
        assertEquals(piaServant.getMaxHealth(), piaServant.getHealth(), "allies are spared");

        game.tick(60);
        game.run("switch Pia");
        // Pia is not Sun's leader, so the disband is refused and the duel keeps running.
        assertTrue(said(game, "/fateprototype team disband").contains("Only the team leader can disband the team."));
        assertTrue(said(game, "/fateprototype team status").contains("| duel: Moon"), "a refused disband leaves the duel running");
        // A non-leader member may still stop the team duel, and the other team's leader is told.
        String stopped = said(game, "/fateprototype team duel_stop");
        assertTrue(stopped.contains("[Quin] chat (yellow): Team duel stopped."));
        // All four servants, on both teams, must stay out of the fight.
        Play.assertFightStaysStopped(game, odaServant, piaServant, servantOf(game, "Quin"), servantOf(game, "Rex"));
        assertTrue(said(game, "/fateprototype team duel_stop").contains("Your team is not in a team duel."));
    }
}
