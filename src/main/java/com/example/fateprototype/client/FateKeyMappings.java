/*
 * Defines four client key bindings (V, B, N and G by default), registers them, and polls them once
 * per client tick. G opens the command wheel when no screen is open. Each press of B or N sends
 * one spirit-form or noble-phantasm payload. Holding V sends life-transfer payloads at a throttled
 * rate. A single static cooldown counter does the throttling. It is reset to zero whenever there
 * is no player or level, a screen is open, the wheel opens, or V is released.
 */
package com.example.fateprototype.client;

import com.example.fateprototype.FatePrototype;
import com.example.fateprototype.network.LifeTransferPayload;
import com.example.fateprototype.network.NoblePhantasmPayload;
import com.example.fateprototype.network.SpiritFormPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = FatePrototype.MODID, value = Dist.CLIENT)
public final class FateKeyMappings {
    public static final KeyMapping LIFE_TRANSFER = new KeyMapping("key.fateprototype.life_transfer",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.fateprototype");
    public static final KeyMapping SPIRIT_FORM = new KeyMapping("key.fateprototype.spirit_form",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "key.categories.fateprototype");
    public static final KeyMapping NOBLE_PHANTASM = new KeyMapping("key.fateprototype.noble_phantasm",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.fateprototype");
    public static final KeyMapping COMMAND_WHEEL = new KeyMapping("key.fateprototype.command_wheel",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.fateprototype");

    private static final int TRANSFER_PACKET_INTERVAL_TICKS = 5;

    /**
     * This counts down the ticks left before the next life-transfer send is allowed. Zero means
     * the next tick with V held sends at once.
     */
    private static int transferPacketCooldown;

    private FateKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(LIFE_TRANSFER);
        event.register(SPIRIT_FORM);
        event.register(NOBLE_PHANTASM);
        event.register(COMMAND_WHEEL);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            transferPacketCooldown = 0;
            return;
        }

        // The method returns right after opening the wheel, so no other key is handled on that
        // tick.
        if (minecraft.screen == null && COMMAND_WHEEL.isDown()) {
            ServantCommandWheelScreen.open();
            transferPacketCooldown = 0;
            return;
        }

        if (minecraft.screen != null) {
            transferPacketCooldown = 0;
            return;
        }

        // The loop drains every queued press. Several presses between two ticks each send their
        // own payload.
        while (SPIRIT_FORM.consumeClick()) {
            PacketDistributor.sendToServer(SpiritFormPayload.INSTANCE);
        }

        while (NOBLE_PHANTASM.consumeClick()) {
            PacketDistributor.sendToServer(NoblePhantasmPayload.INSTANCE);
        }

        // Releasing V clears the cooldown, so the next press sends on its first tick.
        if (!LIFE_TRANSFER.isDown()) {
            transferPacketCooldown = 0;
            return;
        }

        // While held, life transfer is sent at most once every few ticks
        if (transferPacketCooldown > 0) {
            transferPacketCooldown--;
            return;
        }

        // Holding V sends on the first tick and sets the counter to 5. The next five ticks count
        // it down from 5 to 0, and the seventh tick sends again. That works out to one payload
        // every 6 ticks.
        transferPacketCooldown = TRANSFER_PACKET_INTERVAL_TICKS;
        PacketDistributor.sendToServer(LifeTransferPayload.INSTANCE);
    }
}
