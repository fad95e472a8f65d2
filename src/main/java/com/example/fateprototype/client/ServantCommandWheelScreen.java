/*
 * Shows a radial menu of six servant commands while the command-wheel key is held, and sends the
 * chosen command to the server when the key is released. Mouse movement is turned into relative
 * deltas that steer a virtual selector kept inside the wheel's disc, so the selection depends on
 * the direction of movement and not on where the real cursor sits. render and mouseMoved both feed
 * updateSelector, then selectedIndex maps the selector's angle to a slice. Release is seen either
 * in tick or in keyReleased; both lead to submitAndClose, which sends at most once and closes the
 * screen. Closing calls removed, which shows the hidden system cursor again.
 */
package com.example.fateprototype.client;

import com.example.fateprototype.network.ServantCommandWheelPayload;
import com.example.fateprototype.servant.ServantWheelCommand;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class ServantCommandWheelScreen extends Screen {
    /**
     * Slice order is clockwise from straight up: index 0 sits at the top, and each later entry is
     * SLICE radians further round. Labels, separators and hit-testing all depend on this order.
     */
    private static final ServantWheelCommand[] COMMANDS = new ServantWheelCommand[] {
            ServantWheelCommand.FOLLOW,
            ServantWheelCommand.GUARD,
            ServantWheelCommand.PATROL,
            ServantWheelCommand.HOLD_FIRE,
            ServantWheelCommand.TARGET_NEAREST,
            ServantWheelCommand.PROTECT_MASTER
    };
    private static final int INNER_RADIUS = 24;
    private static final int OUTER_RADIUS = 92;
    private static final int LABEL_RADIUS = 122;
    private static final int DEADZONE_RADIUS = 18;
    private static final double SELECTOR_SENSITIVITY = 1.35D;
    /**
     * With six commands each slice spans π/3 radians (60°), centred on i * SLICE.
     */
    private static final double SLICE = (Math.PI * 2.0D) / COMMANDS.length;

    /**
     * The last mouse position seen, used only to work out the next delta.
     */
    private double rawMouseX;
    private double rawMouseY;
    /**
     * Selector offset from the screen centre in GUI pixels, kept within OUTER_RADIUS of the
     * centre.
     */
    private double selectorX;
    private double selectorY;
    /**
     * False until the first position has been recorded, so the first sample sets a baseline and
     * does not move the selector.
     */
    private boolean hasMouseSample;
    private int ticksOpen;
    /**
     * Set once the wheel key has been seen held. The key-up seen in tick only counts after that.
     */
    private boolean releaseArmed;
    private boolean releaseRequested;
    /**
     * Guards against sending twice when tick and keyReleased both request a release.
     */
    private boolean submitted;
    private boolean cursorHidden;

    public ServantCommandWheelScreen() {
        super(Component.translatable("screen.fateprototype.servant_wheel.title"));
    }

    public static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        // Does nothing if a wheel is already open, so the selector and release state of the
        // current wheel are not reset.
        if (!(minecraft.screen instanceof ServantCommandWheelScreen)) {
            minecraft.setScreen(new ServantCommandWheelScreen());
        }
    }

    @Override
    protected void init() {
        // If the key is already held when the screen opens, the coming release is armed at once.
        // Otherwise tick arms it when it first sees the key held.
        releaseArmed = FateKeyMappings.COMMAND_WHEEL.isDown();
        hideNativeCursor(true);
    }

    @Override
    public void tick() {
        ticksOpen++;
        if (FateKeyMappings.COMMAND_WHEEL.isDown()) {
            releaseArmed = true;
        } else if (releaseArmed && ticksOpen > 1) {
            releaseRequested = true;
        }

        if (releaseRequested) {
            submitAndClose();
        }
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Handles the release through key events too, so a key-up does not have to wait for tick
        // to catch it.
        if (FateKeyMappings.COMMAND_WHEEL.matches(keyCode, scanCode)) {
            releaseRequested = true;
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        updateSelector(mouseX, mouseY);
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The selector is also updated here from the int mouse position, so it keeps moving when
        // no mouseMoved event arrives.
        updateSelector(mouseX, mouseY);
        guiGraphics.fill(0, 0, width, height, 0x78000000);
        int selected = selectedIndex();
        drawWheel(guiGraphics, selected);
        drawLabels(guiGraphics, selected);
        drawSelector(guiGraphics, selected);
        // The title sits 28 px above the outer ring and the release hint 20 px below it.
        drawCentered(guiGraphics, title, width / 2, height / 2 - OUTER_RADIUS - 28, 0xFFEFE7FF);
        drawCentered(guiGraphics, Component.translatable("screen.fateprototype.servant_wheel.release"), width / 2, height / 2 + OUTER_RADIUS + 20, 0xFFCAC4D8);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening the wheel does not pause the game.
        return false;
    }

    @Override
    public void removed() {
        // Runs on every close, including setScreen(null) in submitAndClose, so the system cursor
        // is always shown again.
        hideNativeCursor(false);
        super.removed();
    }

    /**
     * Fills the ring one row at a time. Runs of pixels in the same sector are joined into one
     * fill, and a span is flushed each time the sector changes. Pixels inside INNER_RADIUS or
     * beyond OUTER_RADIUS get sector -1 and are not drawn.
     */
    private void drawWheel(GuiGraphics guiGraphics, int selected) {
        int centerX = width / 2;
        int centerY = height / 2;
        int outerSqr = OUTER_RADIUS * OUTER_RADIUS;
        int innerSqr = INNER_RADIUS * INNER_RADIUS;
        for (int y = -OUTER_RADIUS; y <= OUTER_RADIUS; y++) {
            int spanStart = Integer.MIN_VALUE;
            int spanSector = -1;
            for (int x = -OUTER_RADIUS; x <= OUTER_RADIUS; x++) {
                int distanceSqr = x * x + y * y;
                int sector = distanceSqr >= innerSqr && distanceSqr <= outerSqr ? sectorForVector(x, y) : -1;
                if (sector != spanSector) {
                    drawWheelSpan(guiGraphics, centerX, centerY, y, spanStart, x, spanSector, selected);
                    spanStart = x;
                    spanSector = sector;
                }
            }
            // Flushes the row's last span. The exclusive end OUTER_RADIUS + 1 covers the rightmost
            // pixel.
            drawWheelSpan(guiGraphics, centerX, centerY, y, spanStart, OUTER_RADIUS + 1, spanSector, selected);
        }
        drawRingOutline(guiGraphics, centerX, centerY);
        for (int i = 0; i < COMMANDS.length; i++) {
            // Separators are drawn at slice boundaries, half a slice past each label angle.
            drawRadialSeparator(guiGraphics, centerX, centerY, i * SLICE + SLICE / 2.0D);
        }
        guiGraphics.fill(centerX - 4, centerY - 4, centerX + 4, centerY + 4, 0xF01B1824);
    }

    private void drawWheelSpan(GuiGraphics guiGraphics, int centerX, int centerY, int y, int startX, int endX, int sector, int selected) {
        // Skips gaps (sector -1), the Integer.MIN_VALUE start used before a row's first span, and
        // empty spans.
        if (sector < 0 || startX == Integer.MIN_VALUE || startX >= endX) {
            return;
        }
        int color = sector == selected ? 0xD8D6AC54 : 0xB0181721;
        guiGraphics.fill(centerX + startX, centerY + y, centerX + endX, centerY + y + 1, color);
    }

    private void drawRingOutline(GuiGraphics guiGraphics, int centerX, int centerY) {
        for (int angleStep = 0; angleStep < 360; angleStep += 2) {
            double angle = Math.toRadians(angleStep);
            drawPoint(guiGraphics, centerX, centerY, angle, OUTER_RADIUS, 0xFFE7DEFF);
            drawPoint(guiGraphics, centerX, centerY, angle, INNER_RADIUS, 0xFF60556F);
        }
    }

    private void drawRadialSeparator(GuiGraphics guiGraphics, int centerX, int centerY, double angle) {
        for (int radius = INNER_RADIUS; radius <= OUTER_RADIUS; radius++) {
            // sin/-cos puts angle 0 at the top and turns clockwise on screen, where y grows
            // downward. This matches sectorForVector.
            int x = centerX + (int) Math.round(Math.sin(angle) * radius);
            int y = centerY - (int) Math.round(Math.cos(angle) * radius);
            guiGraphics.fill(x, y, x + 1, y + 1, 0x965F586E);
        }
    }

    private void drawPoint(GuiGraphics guiGraphics, int centerX, int centerY, double angle, int radius, int color) {
        int x = centerX + (int) Math.round(Math.sin(angle) * radius);
        int y = centerY - (int) Math.round(Math.cos(angle) * radius);
        guiGraphics.fill(x, y, x + 1, y + 1, color);
    }

    /**
     * Labels sit at each slice's centre angle, LABEL_RADIUS from the centre and so outside the
     * ring. Each gets a dark box padded 5 px around the text.
     */
    private void drawLabels(GuiGraphics guiGraphics, int selected) {
        int centerX = width / 2;
        int centerY = height / 2;
        for (int i = 0; i < COMMANDS.length; i++) {
            double angle = i * SLICE;
            int labelX = centerX + (int) Math.round(Math.sin(angle) * LABEL_RADIUS);
            int labelY = centerY - (int) Math.round(Math.cos(angle) * LABEL_RADIUS);
            Component label = Component.translatable(COMMANDS[i].translationKey());
            int labelWidth = font.width(label);
            int color = i == selected ? 0xFFFFE6A3 : 0xFFE6E1F2;
            int background = i == selected ? 0xEE2B2418 : 0xC6111019;
            guiGraphics.fill(labelX - labelWidth / 2 - 5, labelY - 5, labelX + labelWidth / 2 + 5, labelY + 14, background);
            drawCentered(guiGraphics, label, labelX, labelY, color);
        }
    }

    private void drawSelector(GuiGraphics guiGraphics, int selected) {
        // No marker is drawn while the selector is in the dead zone.
        if (selected < 0) {
            return;
        }
        int centerX = width / 2;
        int centerY = height / 2;
        int x = centerX + (int) Math.round(selectorX);
        int y = centerY + (int) Math.round(selectorY);
        guiGraphics.fill(x - 3, y - 3, x + 4, y + 4, 0xFFEFE7FF);
        guiGraphics.fill(x - 1, y - 1, x + 2, y + 2, 0xFF1B1824);
    }

    private void drawCentered(GuiGraphics guiGraphics, Component text, int centerX, int y, int color) {
        guiGraphics.drawString(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    /**
     * Adds each mouse delta, scaled by 1.35, to the selector. Each axis is clamped to
     * ±OUTER_RADIUS, then the vector is pulled back onto the circle. For example (80, 80) has
     * length ≈113.1 > 92 and is scaled to about (65.1, 65.1), so it keeps its direction.
     */
    private void updateSelector(double mouseX, double mouseY) {
        if (!hasMouseSample) {
            rawMouseX = mouseX;
            rawMouseY = mouseY;
            hasMouseSample = true;
            return;
        }

        double deltaX = mouseX - rawMouseX;
        double deltaY = mouseY - rawMouseY;
        rawMouseX = mouseX;
        rawMouseY = mouseY;
        // An unchanged position does nothing. render calls this every frame even when the mouse
        // has not moved.
        if (deltaX == 0.0D && deltaY == 0.0D) {
            return;
        }

        selectorX = Mth.clamp(selectorX + deltaX * SELECTOR_SENSITIVITY, -OUTER_RADIUS, OUTER_RADIUS);
        selectorY = Mth.clamp(selectorY + deltaY * SELECTOR_SENSITIVITY, -OUTER_RADIUS, OUTER_RADIUS);
        double length = Math.sqrt(selectorX * selectorX + selectorY * selectorY);
        if (length > OUTER_RADIUS) {
            selectorX = selectorX / length * OUTER_RADIUS;
            selectorY = selectorY / length * OUTER_RADIUS;
        }
    }

    private int selectedIndex() {
        // Returns -1 within DEADZONE_RADIUS (18 px, squared 324) of the centre. That means no
        // command, and submitAndClose then closes without sending anything.
        if (selectorX * selectorX + selectorY * selectorY < DEADZONE_RADIUS * DEADZONE_RADIUS) {
            return -1;
        }
        return sectorForVector(selectorX, selectorY);
    }

    /**
     * atan2(dx, -dy) gives a clockwise angle from straight up, wrapped to [0, 2π). Adding half a
     * slice before dividing centres each slice on its label. For example (50, 50), below right,
     * gives 135°, (135 + 30) / 60 = 2.75, so slice 2, PATROL. An angle of 350° gives 380 / 60 → 6,
     * and % 6 wraps it back to slice 0, FOLLOW.
     */
    private int sectorForVector(double dx, double dy) {
        double angle = Math.atan2(dx, -dy);
        if (angle < 0.0D) {
            angle += Math.PI * 2.0D;
        }
        return (int) Math.floor((angle + SLICE / 2.0D) / SLICE) % COMMANDS.length;
    }

    private void submitAndClose() {
        if (submitted) {
            return;
        }
        submitted = true;
        int selected = selectedIndex();
        if (selected >= 0) {
            ServantWheelCommand command = COMMANDS[selected];
            // Only GUARD and PATROL send a position, taken from where the player is looking. The
            // position may still be empty if no block is hit.
            Optional<BlockPos> position = command == ServantWheelCommand.GUARD || command == ServantWheelCommand.PATROL
                    ? lookedAtBlockPosition()
                    : Optional.empty();
            PacketDistributor.sendToServer(new ServantCommandWheelPayload(command, position));
        }
        // Closes whether or not a command was sent. This triggers removed.
        Minecraft.getInstance().setScreen(null);
    }

    private void hideNativeCursor(boolean hidden) {
        Minecraft minecraft = Minecraft.getInstance();
        // cursorHidden records the last mode set, so repeated calls with the same value skip the
        // GLFW call. Nothing is done while there is no window.
        if (minecraft.getWindow() == null || cursorHidden == hidden) {
            return;
        }
        GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR,
                hidden ? GLFW.GLFW_CURSOR_HIDDEN : GLFW.GLFW_CURSOR_NORMAL);
        cursorHidden = hidden;
    }

    private Optional<BlockPos> lookedAtBlockPosition() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return Optional.empty();
        }

        // Ray-casts up to 24 blocks from the eye, with partial tick 0 and fluids ignored.
        HitResult hitResult = minecraft.player.pick(24.0D, 0.0F, false);
        if (hitResult instanceof BlockHitResult blockHitResult && hitResult.getType() == HitResult.Type.BLOCK) {
            // Returns the block next to the hit face, not the hit block. Looking at the top of a
            // block at (5, 64, 5) gives (5, 65, 5).
            return Optional.of(blockHitResult.getBlockPos().relative(blockHitResult.getDirection()));
        }
        return Optional.empty();
    }
}
