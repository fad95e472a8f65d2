// Stand-in for Minecraft's MinecraftServer (fateprototype's plain host): one flat overworld, its players, commands and the tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.GameModeCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> queuedWork = new ArrayDeque<>();
    private final ChatLog chat = new ChatLog();
    private IntegratedClient integratedClient;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        GameModeCommand.register(commands.getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ChatLog chat() {
        return chat;
    }

    public IntegratedClient getIntegratedClient() {
        return integratedClient;
    }

    public void setIntegratedClient(IntegratedClient integratedClient) {
        this.integratedClient = integratedClient;
    }

    public void execute(Runnable work) {
        // Work always waits for the end of the next tick(); Minecraft's execute runs it at once
        // when called on the server thread.
        queuedWork.add(work);
    }

    public void runQueuedWork() {
        Runnable work;
        while ((work = queuedWork.poll()) != null) {
            work.run();
        }
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) {
            level.tickEntities();
        }
        // Only PlayerTickEvent.Post is posted, after every level has ticked; in Minecraft each
        // player's own tick posts Pre and Post around its update.
        for (ServerPlayer player : playerList.getPlayers()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runQueuedWork();
    }
}
