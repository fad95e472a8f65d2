// Stand-in for Minecraft's client (fateprototype's plain host): the integrated client with one player, its screen, keys, HUD and frames.
package net.minecraft.client;

import java.util.Map;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.IntegratedClient;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.NetworkWiring;

public class Minecraft implements IntegratedClient {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window(854, 480, 2);
    private final Map<EntityType<?>, EntityRenderer<?>> renderers;
    private ServerPlayer serverPlayer;
    private ClientPacketListener connection;
    private GuiGraphics lastHud;
    private GuiGraphics lastScreen;
    private float[] lastCameraAngles = new float[3];
    private double mouseX = window.getGuiScaledWidth() / 2.0D;
    private double mouseY = window.getGuiScaledHeight() / 2.0D;

    public Minecraft(MinecraftServer server) {
        instance = this;
        this.renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        server.setIntegratedClient(this);
        NetworkWiring.clientPlayerFor = target -> target == serverPlayer ? player : null;
        NetworkWiring.serverPlayerOfClient = () -> serverPlayer;
        NetworkWiring.serverExecutor = server::execute;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Makes the client play the given server player (as when logging in as them). */
    public void playAs(ServerPlayer target) {
        if (screen != null) {
            setScreen(null);
        }
        serverPlayer = target;
        if (level == null) {
            level = new ClientLevel(target.serverLevel());
        }
        player = new LocalPlayer(level, target);
        level.setLocalPlayer(player);
        connection = new ClientPacketListener(target);
        level.syncFrom(target.serverLevel(), target);
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        // A null screen stays null here; Minecraft substitutes its title screen when no level is
        // loaded, or a death screen for a dead player.
        screen = newScreen;
        // Keys are released here even when closing to no screen; Minecraft releases them only when
        // a screen opens, and also calls the new screen's added() before init.
        KeyMapping.releaseAll();
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void tick() {
        syncFromServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        level.tickEntities();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void syncFromServer() {
        level.syncFrom(serverPlayer.serverLevel(), serverPlayer);
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        AbstractContainerMenu clientMenu = player.containerMenu;
        if (serverMenu != null && clientMenu != null && serverMenu.containerId == clientMenu.containerId) {
            for (int slot = 0; slot < serverMenu.slots.size(); slot++) {
                clientMenu.slots.get(slot).set(serverMenu.slots.get(slot).getItem().copy());
            }
            for (int index = 0; index < serverMenu.dataCount(); index++) {
                clientMenu.setData(index, serverMenu.getDataValue(index));
            }
            clientMenu.setCarried(serverMenu.getCarried().copy());
        }
    }

    /** Draws one frame: every entity through its renderer, the camera angles, the HUD and the open screen. */
    public void renderFrame(float partialTick) {
        level.getEntities().forEach(entity -> renderEntity(entity, partialTick));
        ViewportEvent.ComputeCameraAngles camera = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeCameraAngles(partialTick, player.getYRot(), player.getXRot(), 0.0F));
        lastCameraAngles = new float[] {camera.getYaw(), camera.getPitch(), camera.getRoll()};
        lastHud = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(lastHud));
        lastScreen = null;
        if (screen != null) {
            lastScreen = new GuiGraphics();
            screen.render(lastScreen, (int) mouseX, (int) mouseY, partialTick);
        }
    }

    /** Draws one entity through its renderer when it has one and is in view; says whether it was drawn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean renderEntity(Entity entity, float partialTick) {
        EntityRenderer renderer = renderers.get(entity.getType());
        if (entity == player || renderer == null
                || !renderer.shouldRender(entity, new Frustum(), player.getX(), player.getEyePosition().y, player.getZ())) {
            return false;
        }
        // Every entity is drawn at full-bright packed light 0xF000F0, whereas Minecraft passes the
        // light level at the entity's position.
        renderer.render(entity, entity.getYRot(), partialTick, new PoseStack(), new MultiBufferSource() {
        }, 0xF000F0);
        return true;
    }

    public GuiGraphics lastHud() {
        return lastHud;
    }

    public GuiGraphics lastScreen() {
        return lastScreen;
    }

    public float[] lastCameraAngles() {
        return lastCameraAngles;
    }

    public EntityRenderer<?> rendererFor(Entity entity) {
        return renderers.get(entity.getType());
    }

    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
        } else {
            KeyMapping.set(keyCode, true);
        }
    }

    public void releaseKey(int keyCode) {
        KeyMapping.set(keyCode, false);
        if (screen != null) {
            screen.keyReleased(keyCode, 0, 0);
        }
    }

    public void moveMouse(double dx, double dy) {
        mouseX += dx;
        mouseY += dy;
        if (screen != null) {
            screen.mouseMoved(mouseX, mouseY);
        }
    }

    @Override
    public boolean plays(ServerPlayer target) {
        return target == serverPlayer;
    }

    @Override
    public void openMenu(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData) {
        AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId, player.getInventory(), extraData);
        player.containerMenu = clientMenu;
        syncFromServer();
        setScreen(MenuScreens.create(serverMenu.getType(), clientMenu, player.getInventory(), title));
    }

    @Override
    public void closeMenu() {
        player.containerMenu = null;
        if (screen instanceof MenuAccess<?>) {
            setScreen(null);
        }
    }
}
