/*
 * JUnit scenarios for the Servant's special actions: Command Spell items and commands, class
 * abilities, Noble Phantasms and the Caster's familiars. Each test starts a game for a player
 * named Alex and summons a Servant through admin commands. It then drives the game with scripted
 * commands and ticks, and checks both the text returned by said and the live entity state. Numbers
 * such as remaining spells, prana and cooldown seconds are asserted as exact values, so changing a
 * cost or a duration means changing these tests.
 */
package com.example.fateprototype;

import static com.example.fateprototype.Play.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fateprototype.entity.CasterFamiliarEntity;
import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.ability.ServantFamiliarMinions;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

class AbilitiesTest {
    /**
     * Auto AI is turned off, so abilities are used only when a test asks for them and cooldowns
     * start only then.
     */
    private static Main withServant(String servantClass) {
        Main game = Play.start("Alex");
        Play.run(game, "op Alex", "/fateprototype admin summon Alex " + servantClass, "/fateprototype admin ai Alex false");
        return game;
    }

    /**
     * Spawns the zombie at x 0.5, so its distance from the Servant near the origin is set mostly
     * by z.
     */
    private static LivingEntity zombieAt(Main game, double z) {
        game.run("spawn zombie 0.5 0 " + z);
        return (LivingEntity) game.requireEntity("zombie");
    }

    @Test
    void theCommandSpellItemsButtonsEachSpendOneSpell() {
        Main game = withServant("saber");
        ServerPlayer alex = game.player();
        ServantEntity saber = Play.servant(game);
        game.run("give command_spell");
        assertTrue(said(game, "use").contains("opened CommandSpellScreen: Use a Command Spell"));
        assertTrue(said(game, "screen").contains("\n  Use a Command Spell"), "the title is drawn over the background");
        // With no hostile mob spawned yet, this order fails before a spell is spent, which the
        // next assertion checks.
        assertTrue(said(game, "click Fight to the Death").contains("No hostile target in sight."));
        assertEquals(3, MasterData.getRemainingCommandSpells(alex));

        LivingEntity zombie = zombieAt(game, 12);
        Play.run(game, "use", "click Fight to the Death");
        assertEquals(ServantOrder.ATTACK_UNTIL_DEATH, saber.getOrder());
        assertSame(zombie, saber.getTarget());
        assertTrue(saber.hasEffect(MobEffects.DAMAGE_BOOST));
        game.tick(200);
        assertFalse(zombie.isAlive());
        // The order falls back on its own once the zombie dies within the 200 ticks, with no
        // further command.
        assertEquals(ServantOrder.FOLLOW, saber.getOrder(), "attack until death ends with the target");
        Play.run(game, "use", "click Retreat");
        assertEquals(ServantOrder.RETREAT, saber.getOrder());
        // Spawns a second zombie 8 blocks away; the retreating Servant must refuse it.
        assertFalse(saber.canAttack(zombieAt(game, 8)), "a retreating servant does not fight");
        game.run("tp 30 0 0");
        String out = said(game, "/fateprototype command_spell teleport");
        assertTrue(out.contains("By this Command Spell: come to me!") && out.contains("Command Spell used. 0 remaining."));
        // A squared distance under 1.0 means the Servant arrived within one block of Alex, who had
        // moved 30 blocks away.
        assertTrue(saber.distanceToSqr(alex) < 1.0D);
        assertTrue(said(game, "/fateprototype command_spell retreat").contains("You have no Command Spells left."));
    }

    @Test
    void eachClassAbilityActsOnItsTargetAndStartsItsCooldown() {
        // Each pass starts a fresh game, so cooldowns and prana from one class never carry into
        // the next.
        for (String servantClass : List.of("saber", "archer", "lancer", "rider", "caster", "assassin", "berserker")) {
            Main game = withServant(servantClass);
            LivingEntity zombie = zombieAt(game, 6);
            String out = said(game, "/fateprototype servant ability " + servantClass);
            assertTrue(out.contains("! Prana left: "), servantClass + ": " + out);
            ServantEntity servant = Play.servant(game);
            assertTrue(servant.getAbilityCooldownTicks() > 0, servantClass);
            // Berserker and Caster abilities act on the Servant itself and on the master, so they
            // are checked for those effects instead of zombie damage.
            if (servantClass.equals("berserker")) {
                assertTrue(servant.isBerserkerRaging());
                continue;
            }
            if (servantClass.equals("caster")) {
                assertTrue(game.player().hasEffect(MobEffects.DAMAGE_BOOST), "the magic circle buffs the master");
                continue;
            }
            if (servantClass.equals("archer")) {
                // Only the Archer's damage is checked after 4 more ticks have run.
                game.tick(4);
            }
            // 20 is a zombie's full health, so any lower value shows the ability hit it.
            assertTrue(zombie.getHealth() < 20.0F, servantClass);
        }
    }

    @Test
    void abilitiesAreRefusedOnCooldownForAnotherClassWithoutPranaOrTargetAndInSpiritForm() {
        Main game = withServant("lancer");
        ServantEntity lancer = Play.servant(game);
        // At (+6, +6) the zombie is about 8.49 blocks away diagonally, beyond the thrust's reach,
        // even though each axis offset is only 6.
        game.run("spawn zombie " + (lancer.getX() + 6.0D) + " 0 " + (lancer.getZ() + 6.0D));
        assertTrue(said(game, "/fateprototype servant ability thrust").contains("No target in range."), "a zombie diagonally beyond reach");
        assertEquals(100.0F, MasterData.getPrana(game.player()), "a failed ability refunds its prana");
        assertTrue(said(game, "/fateprototype servant ability dash").contains("Your Servant does not know that ability. Try: thrust"));
        zombieAt(game, 5);
        String used = said(game, "/fateprototype servant ability thrust");
        // The 10.0 s cooldown is 200 ticks, which is exactly what the next tick(200) call runs to
        // clear it.
        assertTrue(said(game, "/fateprototype servant ability thrust").contains("Ability is recharging: 10.0s left."), used);
        game.tick(200);
        MasterData.setPrana(game.player(), 5.0F);
        // 5 of 22 reports the prana held against the ability's cost.
        assertTrue(said(game, "/fateprototype servant ability thrust").contains("Not enough prana: 5 of 22 needed."));
        Play.run(game, "/gamemode creative", "spawn zombie " + lancer.getX() + " 0 " + (lancer.getZ() + 3.0D));
        // The remaining prana is still 5 after a successful use, which shows creative mode skipped
        // the cost.
        assertTrue(said(game, "/fateprototype servant ability thrust").contains("Prana left: 5."), "a creative master pays no prana");
        game.run("/fateprototype admin spirit Alex");
        assertTrue(said(game, "/fateprototype servant ability thrust").contains("Your Servant must materialize to use an ability."));
    }

    @Test
    void aNoblePhantasmCostsASpellAndPranaThenRecharges() {
        Main game = withServant("lancer");
        ServantEntity lancer = Play.servant(game);
        // A diagonal offset of 20 on each axis is about 28.3 blocks, outside Noble Phantasm range.
        game.run("spawn zombie " + (lancer.getX() + 20.0D) + " 0 " + (lancer.getZ() + 20.0D));
        assertTrue(said(game, "/fateprototype servant np").contains("No target in range."), "a zombie diagonally beyond reach");
        LivingEntity zombie = zombieAt(game, 10);
        // Starting from 100 prana, 28 left means Gae Bolg costs 72, which matches the later "50 of
        // 72".
        assertTrue(said(game, "/fateprototype servant noble_phantasm").contains("Noble Phantasm: Gae Bolg! Prana left: 28."));
        assertFalse(zombie.isAlive());
        // The Noble Phantasm spent one Command Spell, taking the count from 3 to 2.
        assertEquals(2, MasterData.getRemainingCommandSpells(game.player()));
        assertTrue(said(game, "/fateprototype servant np").contains("Noble Phantasm is recharging: 60.0s left."));
        // The 60-second recharge is 1200 ticks, so the Noble Phantasm is available again here.
        game.tick(1200);
        zombieAt(game, 10);
        MasterData.setPrana(game.player(), 50.0F);
        assertTrue(said(game, "/fateprototype servant np").contains("Not enough prana: 50 of 72 needed."));
        // These two calls spend the last 2 spells, leaving 0 for the final attempt.
        MasterData.spendCommandSpell(game.player());
        MasterData.spendCommandSpell(game.player());
        assertTrue(said(game, "/fateprototype servant np").contains("You have no Command Spells left."));
    }

    @Test
    void excaliburRunsToItsEndAndBreaksTheGroundAlongItsLine() {
        Main game = withServant("saber");
        LivingEntity zombie = zombieAt(game, 14);
        assertTrue(said(game, "/fateprototype servant np").contains("Noble Phantasm: Excalibur!"));
        // After 38 ticks the beam has not landed yet: no block broken and the zombie alive. The
        // next 30 ticks cover the landing at tick 39.
        game.tick(38);
        assertTrue(zombie.isAlive() && !said(game, "events").contains("block broken"), "the beam lands at tick 39");
        game.tick(30);
        assertFalse(zombie.isAlive());
        String events = said(game, "events");
        // The event log groups repeats as "(N times)", and this group captures N so the number of
        // broken grass blocks can be compared.
        Matcher broken = Pattern.compile("server block broken minecraft:grass_block \\((\\d+) times\\)").matcher(events);
        assertTrue(broken.find() && Integer.parseInt(broken.group(1)) > 100, events);
        assertTrue(events.contains("server sound minecraft:entity.generic.explode"));
    }

    @Test
    void unlimitedBladeWorksFiresItsVolleysIntoTheField() {
        Main game = withServant("archer");
        LivingEntity zombie = zombieAt(game, 12);
        assertTrue(said(game, "/fateprototype servant np").contains("Noble Phantasm: Unlimited Blade Works!"));
        game.tick(200);
        List<String> events = game.run("events");
        // Nine trident-throw sounds within 200 ticks show that every volley was fired.
        assertTrue(events.contains("server sound minecraft:item.trident.throw (9 times)"), String.join("\n", events));
        assertFalse(zombie.isAlive());
    }

    @Test
    void casterFamiliarsFightItsTargetLeaveNothingAndVanishWithIt() {
        Main game = withServant("caster");
        ServantEntity caster = Play.servant(game);
        // This first zombie is spawned but never attacked, and summon still reports no target.
        zombieAt(game, 6);
        assertTrue(said(game, "/fateprototype servant ability summon").contains("No target in range."));
        LivingEntity zombie = zombieAt(game, 6);
        // The master's attack on the second zombie gives the Caster a target, and summon then
        // succeeds.
        game.run("attack #" + zombie.getId());
        assertTrue(said(game, "/fateprototype servant ability summon").contains("Familiar Summon!"));
        assertEquals(4, ServantFamiliarMinions.activeCount(caster));
        List<CasterFamiliarEntity> familiars = Play.server(game).overworld().getEntitiesOfClass(
                CasterFamiliarEntity.class, caster.getBoundingBox().inflate(8.0D), familiar -> true);
        assertTrue(familiars.stream().allMatch(familiar -> familiar.getTarget() == zombie));
        // The Caster's target is checked on each of 100 ticks, so any single tick on which it
        // picked a familiar would fail the test.
        for (int tick = 0; tick < 100; tick++) {
            game.tick(1);
            assertFalse(caster.getTarget() instanceof CasterFamiliarEntity, "the Caster never targets its own familiars");
        }
        assertFalse(zombie.isAlive());

        CasterFamiliarEntity fallen = familiars.get(0);
        // 500 damage kills a familiar outright, so the next checks can look for dropped experience
        // and items.
        fallen.hurt(fallen.damageSources().generic(), 500.0F);
        List<String> events = game.run("events");
        assertTrue(events.stream().noneMatch(event -> event.contains("experience") && event.contains("Familiar")));
        assertEquals(Collections.emptyList(), Play.server(game).overworld().getEntitiesOfClass(ItemEntity.class, caster.getBoundingBox().inflate(16.0D), item -> true));

        // 100 ticks already ran, and 1100 more make 1200 ticks, or 60 seconds, the upper end of
        // the familiars' lifetime.
        game.tick(1100);
        assertEquals(0, ServantFamiliarMinions.activeCount(caster), "familiars last 45 to 60 seconds");
        assertTrue(familiars.stream().noneMatch(LivingEntity::isAlive));

        game.run("attack #" + zombieAt(game, 6).getId());
        game.run("/fateprototype servant ability summon");
        assertEquals(4, ServantFamiliarMinions.activeCount(caster));
        // Removing the Servant should take its familiars with it, so only 2 ticks are allowed
        // before the empty-area check.
        game.run("/fateprototype admin remove_servant Alex");
        game.tick(2);
        assertTrue(Play.server(game).overworld().getEntitiesOfClass(CasterFamiliarEntity.class, caster.getBoundingBox().inflate(16.0D), familiar -> true).isEmpty());
    }
}
