// Stand-in for Minecraft's ClientPacketListener (fateprototype's plain host): the client's connection to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Sends a chat command (without its slash): the server runs it as this client's player. */
    public void sendCommand(String command) {
        serverPlayer.getServer().getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }
}
