/*
 * Toggles the player's bound servant between spirit form and a materialized state. It does nothing
 * for spectators, and nothing for a servant the player does not own or that is dead. Entering
 * spirit form is refused while the servant is combat locked or has a living target.
 */
package com.example.fateprototype.servant;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServantSpiritForm {
    private ServantSpiritForm() {
    }

    public static void tryToggle(ServerPlayer player) {
        if (player.isSpectator()) {
            return;
        }

        Optional<ServantEntity> servantResult = MasterData.findBoundServant(player.serverLevel(), player);
        if (servantResult.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.fateprototype.no_servant"), true);
            return;
        }

        ServantEntity servant = servantResult.get();
        // An unowned or dead servant makes the call return without any message.
        if (!servant.isOwnedBy(player) || !servant.isAlive()) {
            return;
        }

        if (servant.isSpiritForm()) {
            servant.materializeNear(player);
            servant.setSpiritForm(false);
            player.displayClientMessage(Component.translatable("message.fateprototype.servant_materialized").withStyle(ChatFormatting.AQUA), true);
            return;
        }

        // Since && binds tighter than ||, this blocks when the servant is combat locked, or when
        // it has a target that is still alive. A dead target does not block.
        if (servant.isCombatLocked() || servant.getTarget() != null && servant.getTarget().isAlive()) {
            player.displayClientMessage(Component.translatable("message.fateprototype.servant_spirit_form_combat").withStyle(ChatFormatting.RED), true);
            return;
        }

        if (servant.level() instanceof ServerLevel) {
            servant.setSpiritForm(true);
            player.displayClientMessage(Component.translatable("message.fateprototype.servant_spirit_form").withStyle(ChatFormatting.GRAY), true);
        }
    }
}
