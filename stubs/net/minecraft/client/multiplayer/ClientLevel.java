// Stand-in for Minecraft's ClientLevel (fateprototype's plain host): the client's copies of the server level's entities.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private LocalPlayer localPlayer;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
    }

    public void setLocalPlayer(LocalPlayer player) {
        if (localPlayer != null) {
            removeEntity(localPlayer);
        }
        localPlayer = player;
        addEntity(player);
    }

    @Override
    public List<? extends Player> players() {
        // Only the local player is listed, where the game's client level lists every player it has
        // received.
        return localPlayer == null ? List.of() : List.of(localPlayer);
    }

    /** Makes this level hold a copy of every server entity (same id and UUID) with the server's current state. */
    public void syncFrom(ServerLevel serverLevel, Player serverPlayer) {
        Set<Integer> present = new HashSet<>();
        for (Entity source : serverLevel.getEntities()) {
            // Server players are skipped, so other players get no client-side copy in this level.
            if (source instanceof Player) {
                continue;
            }
            present.add(source.getId());
            Entity copy = getEntity(source.getId());
            if (copy == null) {
                copy = source.getType().create(this);
                if (copy == null) {
                    continue;
                }
                copy.setId(source.getId());
                copy.setUUID(source.getUUID());
                addEntity(copy);
            }
            copy.syncFrom(source);
        }
        for (Entity copy : getEntities()) {
            if (copy != localPlayer && !present.contains(copy.getId())) {
                removeEntity(copy);
            }
        }
        if (localPlayer != null) {
            localPlayer.syncFrom(serverPlayer);
        }
        gameTime = serverLevel.getGameTime();
    }

    public void tickEntities() {
        for (Entity entity : getEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
