/*
 * JUnit scenarios for the client-side controls and visuals: holding V to transfer life, pressing B
 * for spirit form and N for the Noble Phantasm, the G order wheel, the HUD, screen effects and the
 * Servant models. The tests send key, mouse and tick commands to the game, then check chat output,
 * entity state, the open screen, the HUD drawing dump, events and model poses. wheel captures the
 * gesture shared by the order tests, and it opens the wheel with G before each choice.
 */
package com.example.fateprototype;

import static com.example.fateprototype.Play.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.visual.ServantVisualEffect;
import com.example.fateprototype.servant.visual.ServantVisualEffects;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class ClientTest {
    private static Main withServant(String servantClass) {
        Main game = Play.start("Alex");
        Play.run(game, "op Alex", "/fateprototype admin summon Alex " + servantClass, "/fateprototype admin ai Alex false");
        return game;
    }

    @Test
    void holdingVTransfersLifeToAHurtOrDownedServantOnly() {
        Main game = withServant("saber");
        ServerPlayer alex = game.player();
        ServantEntity saber = Play.servant(game);
        Play.run(game, "hold V", "tick 30", "release V");
        // A new player's saturation is 5.0, so an unchanged value shows that no life was
        // transferred to a Servant at full health.
        assertEquals(5.0F, alex.getFoodData().getSaturationLevel(), "nothing happens at full health");

        saber.setHealth(100.0F);
        Play.run(game, "hold V", "tick 30", "release V");
        assertTrue(saber.getHealth() > 100.0F);
        assertTrue(alex.getFoodData().getSaturationLevel() < 5.0F);

        saber.hurt(saber.damageSources().generic(), 1000.0F);
        assertTrue(saber.isDowned());
        game.run("hold V");
        // Only the output of these 60 ticks is searched for the revival message.
        String out = String.join("\n", Play.run(game, "tick 60"));
        assertTrue(out.contains("Your Servant is back on their feet!"), out);
        assertFalse(saber.isDowned());
    }

    @Test
    void pressingBTogglesSpiritFormButNotInCombat() {
        Main game = withServant("lancer");
        ServantEntity lancer = Play.servant(game);
        game.run("press B");
        assertTrue(said(game, "tick 2").contains("Your Servant turns into spirit form."));
        assertTrue(lancer.isSpiritForm() && !lancer.attackable());
        Play.run(game, "tp 10 0 10", "tick 5");
        // A squared distance of 6.25 means the spirit-form Servant stayed within 2.5 blocks after
        // Alex moved.
        assertTrue(lancer.distanceToSqr(game.player()) < 6.25D, "follows unseen");
        game.run("press B");
        assertTrue(said(game, "tick 2").contains("Your Servant materializes."));
        assertFalse(lancer.isSpiritForm());
        assertTrue(lancer.distanceToSqr(game.player()) < 6.25D);

        game.run("spawn zombie 10.5 0 16");
        // Giving the Servant a target counts as fighting, so the toggle must now be refused.
        lancer.setTarget((Mob) game.requireEntity("zombie"));
        game.run("press B");
        assertTrue(said(game, "tick 2").contains("Your Servant cannot enter spirit form while fighting."));
        assertFalse(lancer.isSpiritForm());
    }

    @Test
    void pressingNReleasesTheNoblePhantasm() {
        Main game = withServant("berserker");
        game.run("press N");
        // Pressing N fires the Berserker's Noble Phantasm; from 100 prana, 28 left means it cost
        // 72.
        assertTrue(said(game, "tick 2").contains("Noble Phantasm: Nine Lives! Prana left: 28."));
    }

    /**
     * Holding G and ticking once opens the wheel. The mouse is placed at the centre (0, 0) and
     * then moved by (dx, dy), with y growing downward, and releasing G picks the sector in that
     * direction. The method returns the output of the next 2 ticks.
     */
    private static String wheel(Main game, int dx, int dy) {
        Play.run(game, "hold G", "tick");
        assertTrue(Minecraft.getInstance().screen != null, "the wheel opens while G is held");
        Play.run(game, "mouse 0 0", "mouse " + dx + " " + dy, "release G");
        return String.join("\n", Play.run(game, "tick 2"));
    }

    @Test
    void theCommandWheelGivesEveryManualOrderAndEscapeGivesNone() {
        Main game = withServant("saber");
        ServantEntity saber = Play.servant(game);
        game.run("look 0 60");
        // Sectors as this test maps them: up gives Follow, upper right Guard, lower right Patrol,
        // down Hold Fire, lower left Attack and upper left Protect.
        assertTrue(wheel(game, 35, -20).contains("Your Servant guards this area (radius 12)."));
        assertEquals(ServantOrder.GUARD_AREA, saber.getOrder());
        BlockPos lookedAt = saber.getGuardPosition();
        assertTrue(lookedAt.getY() == 0 && lookedAt.getZ() > 0, "guards the block looked at: " + lookedAt);
        assertTrue(wheel(game, 35, 20).contains("Your Servant patrols this area (radius 12)."));
        assertEquals(ServantOrder.PATROL_AREA, saber.getOrder());
        assertTrue(wheel(game, 0, 40).contains("Your Servant holds fire unless threatened."));
        assertEquals(ServantOrder.HOLD_FIRE, saber.getOrder());
        assertTrue(wheel(game, -35, -20).contains("Your Servant will protect you."));
        assertEquals(ServantOrder.PROTECT_MASTER, saber.getOrder());
        assertTrue(wheel(game, 0, -40).contains("Your Servant will follow you."));
        assertEquals(ServantOrder.FOLLOW, saber.getOrder());
        // The attack sector is tried before any zombie is spawned, so it must report that no
        // target is in sight.
        assertTrue(wheel(game, -35, 20).contains("No target in sight."));
        game.run("spawn zombie 0.5 0 8");
        assertTrue(wheel(game, -35, 20).contains("Your Servant attacks the nearest threat."));
        assertSame(game.requireEntity("zombie"), saber.getTarget());

        ServantOrder before = saber.getOrder();
        // Pressing Escape while the pointer sits in the Hold Fire sector closes the wheel without
        // giving an order.
        Play.run(game, "hold G", "tick", "mouse 0 40", "press ESC", "release G", "tick 2");
        assertEquals(null, Minecraft.getInstance().screen);
        assertEquals(before, saber.getOrder(), "escape gives no hold fire order");
    }

    @Test
    void theHudShowsTheServantsStateAndHidesWithoutOne() {
        Main game = Play.start("Alex");
        game.tick(10);
        // Without a Servant, the HUD dump reports that nothing was drawn.
        assertTrue(said(game, "hud").contains("hud: (nothing drawn)"));
        Play.run(game, "op Alex", "/fateprototype admin summon Alex rider", "/fateprototype servant ability charge");
        game.run("spawn zombie 0.5 0 6");
        game.run("/fateprototype servant ability charge");
        game.tick(10);
        String hud = said(game, "hud");
        // "/240" and "/115" are the maximum values shown after the slashes in the Rider's HUD
        // lines.
        for (String shown : new String[] {"Rider", "Materialized", "/240", "/115", "NP", "Ability cooldown: "}) {
            assertTrue(hud.contains(shown), shown + " in\n" + hud);
        }
        Play.run(game, "/fateprototype admin remove_servant Alex", "tick 10");
        assertTrue(said(game, "hud").contains("hud: (nothing drawn)"));
    }

    @Test
    void visualEffectsSpawnClientParticlesShakeTheCameraAndFlash() {
        Main game = withServant("saber");
        ServantEntity saber = Play.servant(game);
        // Reading events here clears the earlier ones, so the later read holds only what the
        // emitted effect produced.
        game.run("events");
        ServantVisualEffects.emit(saber, ServantVisualEffect.GUARD_BREAK, saber.position(), 1.0F);
        game.run("tick");
        List<String> events = game.run("events");
        assertTrue(events.stream().anyMatch(event -> event.startsWith("client particle")), String.join("\n", events));
        String hud = said(game, "hud");
        // A roll other than 0.00 shows the camera shake, and a fill starting at 0,0 is the
        // full-screen flash.
        assertFalse(hud.contains("roll 0.00"), hud);
        assertTrue(hud.contains("fill 0,0.."), "a full screen flash");
    }

    @Test
    void eachServantIsShownInItsOwnJavaPose() {
        Main game = withServant("archer");
        Play.run(game, "join Bob", "switch Bob", "op Bob", "/fateprototype admin summon Bob caster");
        ServantEntity caster = Play.servant(game);
        caster.hurt(caster.damageSources().generic(), 1000.0F);
        game.tick(5);
        List<String> models = game.run("models");
        assertEquals(2, models.size(), String.join("\n", models));
        assertTrue(models.get(1).contains("body x0.3") && models.get(1).contains("z0.18"), "the downed Caster collapses: " + models);
        // A standing body pose may print as x0.0 or x-0.0, since float negative zero formats with
        // its sign.
        assertTrue(models.get(0).contains("body x0.0") || models.get(0).contains("body x-0.0"), "the Archer stands: " + models);
    }
}
