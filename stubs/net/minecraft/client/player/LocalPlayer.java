// Stand-in for Minecraft's LocalPlayer (fateprototype's plain host): the client's copy of the player it plays.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, new GameProfile(serverPlayer.getUUID(), serverPlayer.getGameProfile().getName()));
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer.isSpectator();
    }

    /** Closing a menu on the client closes it on the server too. */
    @Override
    public void closeContainer() {
        serverPlayer.closeServerMenu();
        super.closeContainer();
    }
}
