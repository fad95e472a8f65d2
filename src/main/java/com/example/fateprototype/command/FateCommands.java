/*
 * Registers the single /fateprototype command root when NeoForge fires RegisterCommandsEvent,
 * attaching the spell, servant, duel, team and admin subtrees under it.
 */
package com.example.fateprototype.command;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "fateprototype")
public final class FateCommands {
    private FateCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal("fateprototype")
                .then(CommandSpellCommands.register())
                .then(ServantCommands.register())
                .then(DuelCommands.register())
                .then(TeamCommands.register())
                .then(AdminCommands.register())
        );
    }
}
