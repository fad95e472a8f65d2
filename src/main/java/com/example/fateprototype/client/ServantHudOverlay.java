/*
 * Draws a panel for the player's servant on the HUD after each GUI render, using the latest
 * ServantHudPayload passed to update. The payload is kept in one static field, and every frame
 * rebuilds the panel from it: health, posture, prana and noble-phantasm bars, a class name, a
 * state label, and a border whose colour shows urgency. Nothing is drawn until a payload with
 * visible() true and a positive maxHealth has been stored.
 */
package com.example.fateprototype.client;

import com.example.fateprototype.network.ServantHudPayload;
import com.example.fateprototype.servant.ServantClass;
import com.example.fateprototype.servant.ability.ServantNoblePhantasms;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "fateprototype", value = Dist.CLIENT)
public final class ServantHudOverlay {
    /**
     * Starts as HIDDEN, so nothing is drawn before the first update. Each update replaces it
     * whole.
     */
    private static ServantHudPayload lastPayload = ServantHudPayload.HIDDEN;

    private ServantHudOverlay() {
    }

    public static void update(ServantHudPayload payload) {
        lastPayload = payload;
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        // The maxHealth check also keeps the health ratio below from dividing by zero or a
        // negative number.
        if (!lastPayload.visible() || lastPayload.maxHealth() <= 0.0F) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = minecraft.font;
        ServantClass servantClass = ServantClass.byId(lastPayload.servantClassId());

        int x = 10;
        int y = 32;
        int width = 204;
        int height = 98;
        int classColor = servantClass.hudColor();
        // All bar ratios are clamped to [0, 1]. Posture and prana fall back to 0 when their
        // maximum is not positive.
        float healthRatio = Math.max(0.0F, Math.min(1.0F, lastPayload.health() / lastPayload.maxHealth()));
        float postureRatio = lastPayload.maxPosture() <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, lastPayload.posture() / lastPayload.maxPosture()));
        float pranaRatio = lastPayload.maxPrana() <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, lastPayload.prana() / lastPayload.maxPrana()));
        boolean downed = lastPayload.downedTicks() > 0;
        // During cooldown the NP bar fills with the share of cooldown already passed. If
        // cooldownTicks() were 1200 and 300 ticks remained, it would show 0.75. Otherwise it shows
        // prana progress toward pranaCost(), capped at 1.
        float npRatio = lastPayload.noblePhantasmCooldownTicks() > 0
                ? Math.max(0.0F, 1.0F - (float) lastPayload.noblePhantasmCooldownTicks() / ServantNoblePhantasms.cooldownTicks())
                : Math.min(1.0F, lastPayload.prana() / ServantNoblePhantasms.pranaCost());
        Component className = Component.translatable(servantClass.translationKey());
        Component hpText = Component.translatable(
                "hud.fateprototype.servant_hp",
                (int) Math.ceil(lastPayload.health()),
                (int) Math.ceil(lastPayload.maxHealth())
        );
        Component postureText = Component.literal((int) Math.ceil(lastPayload.posture()) + "/" + (int) Math.ceil(lastPayload.maxPosture()));
        Component pranaText = Component.literal((int) Math.ceil(lastPayload.prana()) + "/" + (int) Math.ceil(lastPayload.maxPrana()));
        Component spiritText = downed
                ? Component.translatable("hud.fateprototype.downed", String.format(Locale.ROOT, "%.0f", Math.ceil(lastPayload.downedTicks() / 20.0F)))
                : Component.translatable(lastPayload.spiritForm()
                ? "hud.fateprototype.spirit_form"
                : "hud.fateprototype.materialized");
        // Border priority: downed, then desperate, then health at or below 25%, then class colour.
        int borderColor = downed
                ? 0xFFFF7070
                : lastPayload.desperate()
                ? 0xFFFFEFA6
                : healthRatio <= 0.25F
                ? 0xFFE05252
                : classColor;
        // Flips between 0 and 1 every 6 player ticks while any urgent state holds. Only the bottom
        // border uses it to flash.
        int pulse = (downed || lastPayload.desperate() || healthRatio <= 0.25F)
                ? ((minecraft.player == null ? 0 : minecraft.player.tickCount) / 6) % 2
                : 0;

        guiGraphics.fill(x, y, x + width, y + height, 0xBB08070C);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xDD17121F);
        guiGraphics.fill(x, y, x + width, y + 1, borderColor);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, pulse == 1 ? (lastPayload.desperate() ? 0xFFFFFFFF : 0xFFFF7070) : borderColor);
        guiGraphics.fill(x, y, x + 1, y + height, borderColor);
        guiGraphics.fill(x + width - 1, y, x + width, y + height, borderColor);

        guiGraphics.fill(x + 8, y + 7, x + 28, y + 27, 0xFF0D0B12);
        // Keeps the class colour's RGB but forces alpha to 0xAA for the icon square.
        guiGraphics.fill(x + 10, y + 9, x + 26, y + 25, 0xAA000000 | (classColor & 0x00FFFFFF));
        String state = trimToWidth(font, spiritText.getString(), 74);
        int stateWidth = font.width(state);
        // The state label is right-aligned 8 px from the panel edge and trimmed to 74 px. The
        // class name gets the width left of it, but never less than 36 px.
        int stateX = x + width - 8 - stateWidth;
        guiGraphics.fill(stateX - 4, y + 6, x + width - 6, y + 19, 0x6607060A);
        guiGraphics.drawString(font, state, stateX, y + 8, downed ? 0xFFFF9B9B : lastPayload.spiritForm() ? 0xFFB7C7FF : 0xFFFFE9B8, false);
        int classMaxWidth = Math.max(36, stateX - (x + 34) - 8);
        guiGraphics.drawString(font, trimToWidth(font, className.getString(), classMaxWidth), x + 34, y + 8, 0xF4EAFF, false);
        Component npText = lastPayload.noblePhantasmCooldownTicks() > 0
                ? Component.translatable("hud.fateprototype.noble_phantasm_cooldown", String.format(Locale.ROOT, "%.0f", Math.ceil(lastPayload.noblePhantasmCooldownTicks() / 20.0F)))
                : Component.translatable(lastPayload.prana() >= ServantNoblePhantasms.pranaCost() ? "hud.fateprototype.noble_phantasm_ready" : "hud.fateprototype.noble_phantasm_charge");

        int barX = x + 8;
        int barWidth = width - 16;
        // Bars are 15 px apart. Each has a text row and a 6 px bar starting 8 px lower.
        drawBar(guiGraphics, font, barX, y + 31, barWidth, 6, healthRatio, barColor(servantClass, healthRatio), "HP", hpText);
        drawBar(guiGraphics, font, barX, y + 46, barWidth, 6, postureRatio, postureRatio <= 0.25F ? 0xFFFF5858 : 0xFFFFC84A, "POSTURE", postureText);
        drawBar(guiGraphics, font, barX, y + 61, barWidth, 6, pranaRatio, 0xFF62D9FF, "PRANA", pranaText);
        // The NP bar takes the class colour only when it is ready: enough prana and no cooldown
        // left.
        drawBar(guiGraphics, font, barX, y + 76, barWidth, 6, npRatio, lastPayload.prana() >= ServantNoblePhantasms.pranaCost() && lastPayload.noblePhantasmCooldownTicks() <= 0 ? classColor : 0xFF7F6FA5, "NP", npText);

        if (lastPayload.abilityCooldownTicks() > 0) {
            Component cooldown = Component.translatable(
                    "hud.fateprototype.ability_cooldown",
                    String.format(Locale.ROOT, "%.1f", lastPayload.abilityCooldownTicks() / 20.0F)
            );
            // The ability cooldown is shown below the panel, with one decimal of seconds.
            guiGraphics.drawString(font, trimToWidth(font, cooldown.getString(), width - 16), x + 8, y + height + 3, 0xFFCFC5EA, false);
        }
    }

    private static void drawBar(GuiGraphics guiGraphics, Font font, int x, int y, int width, int height, float ratio, int color, String label, Component value) {
        // The value is trimmed to the room left after the label plus a 10 px gap, then
        // right-aligned.
        String valueText = trimToWidth(font, value.getString(), width - font.width(label) - 10);
        // Fill width is rounded from the clamped ratio. For example 188 px × 0.5 = 94 px.
        int fill = Math.round(width * ratio);
        int barY = y + 8;
        guiGraphics.drawString(font, label, x, y, 0xFFB8AFCB, false);
        guiGraphics.drawString(font, valueText, x + width - font.width(valueText), y, 0xFFEDE6FF, false);
        guiGraphics.fill(x, barY, x + width, barY + height, 0xFF07060A);
        guiGraphics.fill(x, barY, x + fill, barY + height, color);
        // A light top row and a dark bottom row give the bar a bevel.
        guiGraphics.fill(x, barY, x + width, barY + 1, 0x44FFFFFF);
        guiGraphics.fill(x, barY + height - 1, x + width, barY + height, 0x55000000);
    }

    private static int barColor(ServantClass servantClass, float healthRatio) {
        if (healthRatio <= 0.25F) {
            return 0xFFE05252;
        }
        return servantClass.hudColor();
    }

    private static String trimToWidth(Font font, String text, int maxWidth) {
        // A non-positive maxWidth returns the text unchanged, as does text that already fits.
        if (maxWidth <= 0 || font.width(text) <= maxWidth) {
            return text;
        }
        // If even the ellipsis does not fit, an empty string is returned.
        if (maxWidth <= font.width("...")) {
            return "";
        }

        String ellipsis = "...";
        String trimmed = font.plainSubstrByWidth(text, maxWidth - font.width(ellipsis));
        // Removes characters one at a time until the text plus "..." fits. This covers any width
        // not accounted for by plainSubstrByWidth.
        while (!trimmed.isEmpty() && font.width(trimmed + ellipsis) > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + ellipsis;
    }
}
