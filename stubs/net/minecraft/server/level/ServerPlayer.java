// Stand-in for Minecraft's ServerPlayer (fateprototype's plain host): a connected player, its chat, permissions and open menu.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.IntegratedClient;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** Creative players build without using up items; creative and spectator players are not seen as enemies. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        // Adventure also turns invulnerable here; in Minecraft only creative and spectator do, and
        // they also get flight.
        getAbilities().invulnerable = mode != GameType.SURVIVAL;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // Records the message on the server instead of sending it to a client.
        server.chat().add(getGameProfile().getName(), actionBar ? "action bar" : "chat", message);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public int getPermissionLevel() {
        // A fixed level 2 for operators; Minecraft takes an operator's level from its op entry, up
        // to 4.
        return server.getPlayerList().isOp(this) ? 2 : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, serverLevel(), position(), getPermissionLevel(), getGameProfile().getName(),
                server, this::sendSystemMessage);
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        extraData.accept(buffer);
        IntegratedClient client = server.getIntegratedClient();
        if (client != null && client.plays(this)) {
            client.openMenu(menu, provider.getDisplayName(), buffer);
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        closeServerMenu();
        IntegratedClient client = server.getIntegratedClient();
        if (client != null && client.plays(this)) {
            client.closeMenu();
        }
    }

    /** Closes the menu on the server side only, as when the client closed it. */
    public void closeServerMenu() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        containerMenu = null;
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    /** A dead player stays until it respawns. */
    @Override
    protected void tickDeath() {
    }

    /** Comes back at the world spawn with full health; like the game, only the PlayerPersisted part of its data survives. */
    public void respawn() {
        for (String key : List.copyOf(getPersistentData().getAllKeys())) {
            if (!key.equals("PlayerPersisted")) {
                getPersistentData().remove(key);
            }
        }
        dead = false;
        deathTime = 0;
        setHealth(getMaxHealth());
        // Reuses this object at a fixed point; Minecraft replaces the player with a new
        // ServerPlayer.
        teleportTo(0.5D, 0.0D, 0.5D);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // A fixed text; Minecraft broadcasts the combat tracker's death message.
        server.getPlayerList().broadcastSystemMessage(Component.literal(getGameProfile().getName() + " died"));
    }
}
