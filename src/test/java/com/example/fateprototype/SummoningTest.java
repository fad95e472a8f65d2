/*
 * Covers a master's life with one servant: the relic ritual, class claims in the roster, orders
 * and reset, transfer to another player, the inventory menu, the master book, admin tuning, prana
 * regeneration and the bounds of master data. Most steps go through launcher lines and chat. The
 * roster and master data are also called directly and read back through ServantRoster and
 * MasterData.
 */
package com.example.fateprototype;

import static com.example.fateprototype.Play.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.registry.ModItems;
import com.example.fateprototype.servant.ServantClass;
import com.example.fateprototype.servant.ServantOrder;
import com.example.fateprototype.servant.ServantRoster;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

import org.junit.jupiter.api.Test;

class SummoningTest {
    @Test
    void theRelicRitualSummonsABoundServantOfAFreeClassOnce() {
        Main game = Play.start("Alex");
        // Two relics are given, so the one left in hand afterwards shows that exactly one was
        // used.
        game.run("give heroic_relic 2");
        assertTrue(said(game, "useon 0 -1 5").contains("The summoning ritual begins..."));
        // A second use while the ritual runs is refused.
        assertTrue(said(game, "useon 0 -1 5").contains("A summoning ritual is already in progress."));
        game.tick(55);
        // 55 ticks are not enough; the servant arrives on the single tick run next.
        assertTrue(Play.servantOf(game.player()).isEmpty());
        assertTrue(said(game, "tick").contains("answers your summons!"));

        ServerPlayer alex = game.player();
        ServantEntity servant = Play.servant(game);
        assertSame(alex, servant.getOwner());
        assertFalse(servant.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        // A new master starts with 3 command spells and 100 prana, and the roster records the
        // servant's class for that master.
        assertEquals(3, MasterData.getRemainingCommandSpells(alex));
        assertEquals(100.0F, MasterData.getPrana(alex));
        assertEquals(Optional.of(servant.getServantClass()), ServantRoster.get(Play.server(game)).classForMaster(alex.getUUID()));
        assertEquals(1, alex.getInventory().getSelected().getCount());
        // A bound master cannot start another ritual.
        assertTrue(said(game, "useon 0 -1 5").contains("You are already bound to a Servant."));
    }

    @Test
    void noRelicWorksOnceEveryClassIsClaimed() {
        Main game = Play.start("Alex");
        ServantRoster roster = ServantRoster.get(Play.server(game));
        for (ServantClass servantClass : ServantClass.values()) {
            // Claiming every class with random masters leaves nothing free.
            roster.register(UUID.randomUUID(), UUID.randomUUID(), servantClass);
        }
        game.run("give heroic_relic");
        assertTrue(said(game, "useon 0 -1 5").contains("Every Servant class has already been claimed."));
        // The refused ritual leaves the relic in hand.
        assertEquals(ModItems.HEROIC_RELIC.get(), game.player().getInventory().getSelected().getItem());
    }

    @Test
    void ordersStatusAndResetReachTheServant() {
        Main game = Play.start("Alex");
        Play.run(game, "op Alex", "/fateprototype admin summon Alex lancer");
        ServantEntity lancer = Play.servant(game);
        assertTrue(said(game, "/fateprototype servant guard 8").contains("Your Servant guards this area (radius 8)."));
        assertEquals(ServantOrder.GUARD_AREA, lancer.getOrder());
        // A Lancer has 210 health and 104 posture.
        assertTrue(said(game, "/fateprototype servant status").contains("LANCER | HP 210/210 | Posture 104/104 | Order GUARD_AREA"));
        game.run("/fateprototype admin posture Alex 20");
        // Posture was set to 20 just before; the reset restores the full 104 and sets the order
        // back to FOLLOW.
        assertTrue(said(game, "/fateprototype servant reset").contains("Your Servant's orders and combat state were reset."));
        assertEquals(ServantOrder.FOLLOW, lancer.getOrder());
        assertEquals(104.0F, lancer.getPosture());
        game.run("/fateprototype servant guard 12");
        // follow also replaces a guard order.
        assertTrue(said(game, "/fateprototype servant follow").contains("Your Servant will follow you."));
        assertEquals(ServantOrder.FOLLOW, lancer.getOrder());
    }

    @Test
    void aServantGoesOnlyToAPlayerWithoutOneAndThenObeysThem() {
        Main game = Play.start("Alex");
        Play.run(game, "op Alex", "/fateprototype admin summon Alex saber", "join Bob", "switch Alex",
                "/fateprototype admin summon Bob rider", "join Cara", "switch Alex");
        // A servant may not be handed to its own master or to a player who already has one.
        assertTrue(said(game, "/fateprototype servant transfer Alex").contains("Choose a different player."));
        assertTrue(said(game, "/fateprototype servant transfer Bob").contains("Bob already has a Servant."));
        ServantEntity saber = Play.servant(game);
        // The transfer happens mid-fight, to check that it ends the duel.
        game.run("/fateprototype admin duel Alex Bob");
        game.tick(80);
        String out = said(game, "/fateprototype servant transfer Cara");
        assertTrue(out.contains("[Alex] chat (gold): Your Servant now serves Cara."));
        assertTrue(out.contains("[Cara] chat (gold): Alex handed their Servant over to you."));
        assertTrue(said(game, "/fateprototype servant status").contains("You have no Servant."));

        assertSame(Play.player(game, "Cara"), saber.getOwner());
        // Both the moved Saber and Bob's Rider stop fighting after the handover.
        Play.assertFightStaysStopped(game, saber, Play.servantOf(Play.player(game, "Bob")).orElseThrow());
    }

    @Test
    void theInventoryMenuMovesArmourOnAndOffTheServant() {
        Main game = Play.start("Alex");
        Play.run(game, "op Alex", "/fateprototype admin summon Alex saber");
        ServantEntity saber = Play.servant(game);
        assertTrue(said(game, "/fateprototype servant inventory").contains("opened ServantInventoryScreen: Servant Inventory"));
        String screen = said(game, "screen");
        // Slot 0 holds the Saber's helmet, on the servant's side of the menu.
        assertTrue(screen.contains("Saber") && screen.contains("HP 220/220") && screen.contains("slot 0: 1 fateprototype:saber_helmet"));

        // Shift-clicking slot 0 takes the helmet off and places it at slot 53; shift 53 puts it
        // back on the head.
        game.run("shift 0");
        assertTrue(saber.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertTrue(said(game, "screen").contains("slot 53: 1 fateprototype:saber_helmet"));
        game.run("shift 53");
        assertEquals(ModItems.SABER_HELMET.get(), saber.getItemBySlot(EquipmentSlot.HEAD).getItem());

        game.run("press ESC");
        assertTrue(said(game, "interact Saber").contains("opened ServantInventoryScreen"));
        game.run("tp 30 0 0");
        // Teleporting 30 blocks away closes the open screen on the next tick.
        assertTrue(said(game, "tick").contains("[screen] closed"));
    }

    @Test
    void theMasterBookShowsTheServantOrTheNoServantPage() {
        Main game = Play.start("Alex");
        game.run("give master_book");
        assertTrue(said(game, "use").contains("opened MasterBookScreen: Master Book"));
        // Without a summon, the book shows its no-servant page.
        assertTrue(said(game, "screen").contains("No Servant is bound to you."));
        Play.run(game, "press ESC", "op Alex", "/fateprototype admin summon Alex caster", "/fateprototype servant guard 6", "use");
        String page = said(game, "screen");
        // The Caster page shows health 160, posture 76, 3 spells and 100 prana, plus the Guard
        // Area order set before.
        for (String shown : new String[] {"Caster", "Active", "160/160", "76/76", "Guard Area", "Command Spells", "3", "100/100"}) {
            assertTrue(page.contains(shown), shown);
        }
    }

    @Test
    void adminCommandsSummonRespawnRemoveAndTune() {
        Main game = Play.start("Alex");
        game.run("op Alex");
        assertTrue(said(game, "/fateprototype admin summon Alex mage").contains("Unknown servant class: mage"));
        game.run("/fateprototype admin summon Alex archer");
        Play.run(game, "join Bob", "switch Alex");
        // Alex already holds ARCHER, so Bob's summon of the same class is refused.
        assertTrue(said(game, "/fateprototype admin summon Bob archer").contains("ARCHER is already claimed by another master"));
        assertTrue(said(game, "/fateprototype admin respawn_servant Alex").contains("Respawned ARCHER for Alex"));
        assertTrue(said(game, "/fateprototype admin posture Alex 30").contains("Set posture for Alex to 30"));
        assertTrue(said(game, "/fateprototype admin ai Alex false").contains("Auto ability AI for Alex: false"));
        // spirit with no value toggles, turning the form on.
        assertTrue(said(game, "/fateprototype admin spirit Alex").contains("Spirit form for Alex: true"));
        assertTrue(Play.servant(game).isSpiritForm());
        // Archer posture reads 30 of 82 after the admin set.
        assertTrue(said(game, "/fateprototype admin status Alex").contains("class ARCHER | hp 180/180 | posture 30/82"));
        assertTrue(said(game, "/fateprototype admin remove_servant Alex").contains("Removed servant for Alex"));
        // Removing twice: the second call finds no binding.
        assertTrue(said(game, "/fateprototype admin remove_servant Alex").contains("No servant binding found for Alex"));
        assertTrue(said(game, "/fateprototype admin status Alex").contains("loaded none | bound none | roster none"));
        // remove_servant also drops the roster entry, so respawn no longer knows the class.
        assertTrue(said(game, "/fateprototype admin respawn_servant Alex").contains("No servant class known for Alex"));
    }

    @Test
    void pranaComesBackEachSecondOnlyWhileTheServantIsLoaded() {
        Main game = Play.start("Alex");
        Play.run(game, "op Alex", "/fateprototype admin summon Alex berserker", "/fateprototype servant ability rage");
        ServerPlayer alex = game.player();
        // Rage leaves 76 of 100 prana, so it cost 24.
        assertEquals(76.0F, MasterData.getPrana(alex));
        game.tick(100);
        // 100 ticks add 10 prana, which is 2 per second at 20 ticks a second.
        assertEquals(86.0F, MasterData.getPrana(alex), 0.01F);
        game.run("/fateprototype admin remove_servant Alex");
        game.tick(100);
        // With the servant removed, prana stays at 86 for another 100 ticks.
        assertEquals(86.0F, MasterData.getPrana(alex), 0.01F);
    }

    @Test
    void theRosterKeepsOneServantPerClassAndPerMasterThroughSaveAndLoad() {
        ServantRoster roster = new ServantRoster();
        UUID master = UUID.randomUUID();
        UUID servant = UUID.randomUUID();
        assertTrue(roster.register(master, servant, ServantClass.SABER));
        // SABER is taken, so another master is refused it, and the same master cannot claim a
        // second class.
        assertFalse(roster.register(UUID.randomUUID(), UUID.randomUUID(), ServantClass.SABER));
        assertFalse(roster.register(master, UUID.randomUUID(), ServantClass.ARCHER));

        // Saving to a CompoundTag and loading it back keeps the claim through the round trip.
        ServantRoster loaded = ServantRoster.load(roster.save(new CompoundTag(), RegistryAccess.EMPTY), RegistryAccess.EMPTY);
        assertEquals(Optional.of(ServantClass.SABER), loaded.classForMaster(master));
        assertFalse(loaded.register(UUID.randomUUID(), UUID.randomUUID(), ServantClass.SABER));
        // unregister with a servant UUID that was never registered leaves the SABER claim in
        // place.
        loaded.unregister(master, UUID.randomUUID(), ServantClass.SABER);
        assertTrue(loaded.isClassClaimed(ServantClass.SABER));
        // unregisterMaster frees both the class and the master's binding.
        loaded.unregisterMaster(master);
        assertFalse(loaded.isClassClaimed(ServantClass.SABER));
        assertFalse(loaded.hasMasterBinding(master));
    }

    @Test
    void masterDataKeepsSpellsAndPranaWithinTheirBounds() {
        Main game = Play.start("Alex");
        ServerPlayer alex = game.player();
        for (int i = 0; i < 4; i++) {
            // Four spends from 3 spells leave 0, so the count does not go negative.
            MasterData.spendCommandSpell(alex);
        }
        assertEquals(0, MasterData.getRemainingCommandSpells(alex));
        // 100.5 exceeds the 100 prana held, so nothing is spent; spending 40 then leaves 60.
        assertFalse(MasterData.trySpendPrana(alex, 100.5F));
        assertTrue(MasterData.trySpendPrana(alex, 40.0F));
        // Adding 500 to 60 caps the total at 100.
        MasterData.addPrana(alex, 500.0F);
        assertEquals(100.0F, MasterData.getPrana(alex));
        Play.run(game, "op Alex", "/fateprototype admin summon Alex saber");
        // Summoning restores the spells to 3.
        assertEquals(3, MasterData.getRemainingCommandSpells(alex));
        ServantEntity saber = Play.servant(game);
        MasterData.clearServant(alex, saber);
        // hasBoundServant is false right after clearing, yet the lookup that follows links the
        // servant again.
        assertFalse(MasterData.hasBoundServant(alex));
        assertSame(saber, Play.servant(game), "a nearby owned servant is bound again");
    }
}
