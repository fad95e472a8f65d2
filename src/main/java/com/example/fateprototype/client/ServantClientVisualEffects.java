/*
 * Plays servant combat effects on the client. handle receives a visual-effect payload, clamps its
 * intensity and dispatches on the effect type to a spawn routine that adds particles to the client
 * level. Some effects also start a camera shake or a screen flash. Those live in shared static
 * countdowns: startShake and startFlash set them, onClientTick decrements them once per tick, and
 * onCameraAngles and renderFlash read them every frame to fade linearly to nothing. Most spawn
 * routines are built from spawnBurst (a cloud around a point) and spawnLine (particles spread
 * along a segment), with counts taken from scaled.
 */
package com.example.fateprototype.client;

import com.example.fateprototype.network.ServantVisualEffectPayload;
import com.example.fateprototype.servant.ServantClass;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "fateprototype", value = Dist.CLIENT)
public final class ServantClientVisualEffects {
    /**
     * Remaining client ticks of the current shake; zero or less means no shake is applied.
     */
    private static int shakeTicks;
    /**
     * Starting tick count of the current shake, used as the denominator of the linear fade.
     */
    private static int shakeDuration;
    /**
     * Peak angle offset of the shake, reached only on its first tick.
     */
    private static float shakeStrength;
    /**
     * Remaining ticks of the flash overlay; it counts down together with flashDuration the same
     * way the shake fields do.
     */
    private static int flashTicks;
    private static int flashDuration;
    /**
     * ARGB colour whose top byte is the peak alpha of the overlay.
     */
    private static int flashColor;

    /**
     * Only static members exist, so no instance is ever created.
     */
    private ServantClientVisualEffects() {
    }

    /**
     * Runs the effect described by one payload; with no loaded client level it returns before
     * anything is spawned or started.
     */
    public static void handle(ServantVisualEffectPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }

        ServantClass servantClass = ServantClass.byId(payload.servantClassId());
        Vec3 origin = new Vec3(payload.x(), payload.y(), payload.z());
        Vec3 target = new Vec3(payload.targetX(), payload.targetY(), payload.targetZ());
        // Caps how weak or strong an effect can be. For example, 5.0 becomes 3.0 and 0.0 becomes
        // 0.15, so even a zero intensity still spawns particles.
        float intensity = Mth.clamp(payload.intensity(), 0.15F, 3.0F);

        // Effects not listed here fall to the empty default and show nothing.
        switch (payload.effect()) {
            case CLASS_AURA -> spawnSoftAura(level, servantClass, origin, intensity);
            case SLASH_TRAIL -> spawnSlashTrail(level, servantClass, origin, target, intensity);
            case DASH_TRAIL -> spawnDashTrail(level, servantClass, origin, target, intensity);
            case ARCHER_SHOT -> spawnArcherShot(level, origin, target, intensity);
            case MAGIC_CIRCLE -> spawnMagicPulse(level, servantClass, origin, intensity);
            case VANISH -> spawnVanish(level, origin, intensity);
            case RAGE_AURA -> spawnRageAura(level, origin, intensity);
            // Shake strength scales with intensity; at intensity 1.5 this is 0.08 * 1.5 = 0.12
            // over 2 ticks.
            case HEAVY_HIT -> {
                spawnHeavyHit(level, servantClass, origin, intensity);
                startShake(2, 0.08F * intensity);
            }
            case GUARD_BREAK -> {
                spawnGuardBreak(level, servantClass, origin, intensity);
                startShake(4, 0.16F * intensity);
                // A white overlay at alpha 0x10 (16 of 255), faded over 3 ticks.
                startFlash(3, 0x10FFFFFF);
            }
            case NOBLE_PHANTASM -> {
                spawnNoblePhantasm(level, servantClass, origin, target, intensity);
                startShake(6, 0.18F * intensity);
                startFlash(4, 0x14FFFFFF);
            }
            case EXCALIBUR_CHARGE -> spawnExcaliburCharge(level, origin, target, intensity);
            case EXCALIBUR_RELEASE -> {
                spawnExcaliburRelease(level, origin, target, intensity);
                startFlash(3, 0x12FFE9A6);
            }
            case EXCALIBUR_BEAM -> {
                spawnExcaliburBeam(level, origin, target, intensity);
                startShake(4, 0.12F * intensity);
            }
            case EXCALIBUR_IMPACT -> {
                // Uses only the target position; the payload origin is ignored for this effect.
                spawnExcaliburImpact(level, target, intensity);
                startShake(5, 0.15F * intensity);
                startFlash(3, 0x14FFE9A6);
            }
            case DESPERATION -> spawnDesperation(level, servantClass, origin, intensity);
            case ARCHER_PROJECTION_FIELD -> spawnProjectionField(level, origin, target, intensity);
            case ARCHER_BLADE_RAIN -> spawnBladeRain(level, origin, target, intensity);
            case ARCHER_BARRAGE -> spawnArcherBarrage(level, origin, target, intensity);
            default -> {
            }
        }
    }

    /**
     * Runs once per client tick, so shake and flash lengths are measured in ticks, not frames.
     * Each counter stops at zero, which ends its effect.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        if (flashTicks > 0) {
            flashTicks--;
        }
    }

    /**
     * Adds a fading wobble to the camera angles each frame while a shake is active.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shakeTicks <= 0) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Player tick count plus partial tick gives a time that advances smoothly between ticks.
        // Without a player, the remaining tick count is used, which stays fixed within a tick.
        float time = minecraft.player == null
                ? (float) shakeTicks
                : (float) (minecraft.player.tickCount + event.getPartialTick());
        // Linear fade. With duration 4 and 3 ticks left, fade is 0.75, so a strength of 0.16 gives
        // 0.12.
        float fade = shakeDuration <= 0 ? 0.0F : shakeTicks / (float) shakeDuration;
        float strength = shakeStrength * fade;
        // Roll takes the full strength; pitch and yaw take 22% of it. All three use different
        // frequencies so the motion does not repeat as a simple circle.
        event.setRoll(event.getRoll() + Mth.sin(time * 4.4F) * strength);
        event.setPitch(event.getPitch() + Mth.sin(time * 5.7F + 1.1F) * strength * 0.22F);
        event.setYaw(event.getYaw() + Mth.cos(time * 4.0F) * strength * 0.22F);
    }

    /**
     * Draws after the rest of the GUI, so the tint covers the HUD while flashTicks is positive.
     */
    @SubscribeEvent
    public static void renderFlash(RenderGuiEvent.Post event) {
        if (flashTicks <= 0) {
            return;
        }
        GuiGraphics guiGraphics = event.getGuiGraphics();
        Minecraft minecraft = Minecraft.getInstance();
        // Takes the alpha byte from flashColor as the overlay's starting opacity.
        int baseAlpha = (flashColor >>> 24) & 0xFF;
        // Integer division rounds down. For alpha 0x14 (20) with 2 of 4 ticks left, the result is
        // 20 * 2 / 4 = 10.
        int alpha = baseAlpha * flashTicks / Math.max(1, flashDuration);
        // Replaces the alpha byte while keeping the RGB channels.
        int color = (flashColor & 0x00FFFFFF) | (alpha << 24);
        // GUI-scaled width and height make the rectangle cover the whole window.
        guiGraphics.fill(0, 0, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), color);
    }

    /**
     * Scatters class-coloured dust around the body, with every fourth particle (i = 0, 4, 8 and so
     * on) an enchanted hit. Each particle gets an upward lift between 0.012 and 0.03. At intensity
     * 1 this spawns 6 particles; it never spawns more than 12.
     */
    private static void spawnSoftAura(ClientLevel level, ServantClass servantClass, Vec3 origin, float intensity) {
        RandomSource random = level.random;
        DustParticleOptions dust = dust(servantClass, 0.72F);
        int count = scaled(intensity, 6, 12);
        for (int i = 0; i < count; i++) {
            Vec3 point = bodyPoint(origin, random, 0.38, 1.05);
            double lift = 0.012 + random.nextDouble() * 0.018;
            level.addParticle(i % 4 == 0 ? ParticleTypes.ENCHANTED_HIT : dust, point.x, point.y, point.z,
                    random.nextGaussian() * 0.006, lift, random.nextGaussian() * 0.006);
        }
    }

    /**
     * Two lines from origin to target plus one sweep particle exactly at the target.
     */
    private static void spawnSlashTrail(ClientLevel level, ServantClass servantClass, Vec3 origin, Vec3 target, float intensity) {
        spawnLine(level, origin, target, dust(servantClass, 0.7F), scaled(intensity, 11, 34), 0.075, 0.03);
        spawnLine(level, origin, target, ParticleTypes.CRIT, scaled(intensity, 5, 12), 0.04, 0.055);
        level.addParticle(ParticleTypes.SWEEP_ATTACK, target.x, target.y, target.z, 0.0, 0.0, 0.0);
    }

    /**
     * The first line uses a class-dependent particle from speedParticle.
     */
    private static void spawnDashTrail(ClientLevel level, ServantClass servantClass, Vec3 origin, Vec3 target, float intensity) {
        spawnLine(level, origin, target, speedParticle(servantClass), scaled(intensity, 13, 32), 0.16, 0.05);
        spawnLine(level, origin, target, dust(servantClass, 0.54F), scaled(intensity, 8, 20), 0.1, 0.04);
    }

    /**
     * Uses the archer colour whatever class the payload carries.
     */
    private static void spawnArcherShot(ClientLevel level, Vec3 origin, Vec3 target, float intensity) {
        spawnLine(level, origin, target, ParticleTypes.CRIT, scaled(intensity, 12, 30), 0.03, 0.07);
        spawnLine(level, origin, target, dust(ServantClass.ARCHER, 0.55F), scaled(intensity, 8, 18), 0.055, 0.05);
        spawnBurst(level, target, ParticleTypes.ENCHANTED_HIT, scaled(intensity, 5, 12), 0.1, 0.045);
    }

    /**
     * Denser and wider than spawnSoftAura, with every third particle an enchanted hit.
     */
    private static void spawnMagicPulse(ClientLevel level, ServantClass servantClass, Vec3 origin, float intensity) {
        RandomSource random = level.random;
        DustParticleOptions dust = dust(servantClass, 0.78F);
        int count = scaled(intensity, 18, 44);
        for (int i = 0; i < count; i++) {
            Vec3 point = bodyPoint(origin, random, 0.62, 1.2);
            level.addParticle(i % 3 == 0 ? ParticleTypes.ENCHANTED_HIT : dust, point.x, point.y, point.z,
                    random.nextGaussian() * 0.018, 0.026 + random.nextDouble() * 0.04, random.nextGaussian() * 0.018);
        }
    }

    /**
     * Class-independent puffs and smoke around the origin.
     */
    private static void spawnVanish(ClientLevel level, Vec3 origin, float intensity) {
        spawnBurst(level, origin, ParticleTypes.POOF, scaled(intensity, 16, 34), 0.32, 0.04);
        spawnBurst(level, origin, ParticleTypes.SMOKE, scaled(intensity, 8, 18), 0.2, 0.03);
    }

    /**
     * Always uses the berserker colour. The angry-villager burst is raised 0.2 above the origin.
     */
    private static void spawnRageAura(ClientLevel level, Vec3 origin, float intensity) {
        spawnBurst(level, origin, dust(ServantClass.BERSERKER, 0.9F), scaled(intensity, 20, 48), 0.46, 0.06);
        spawnBurst(level, origin, ParticleTypes.CRIT, scaled(intensity, 8, 18), 0.24, 0.08);
        spawnBurst(level, origin.add(0.0, 0.2, 0.0), ParticleTypes.ANGRY_VILLAGER, scaled(intensity, 2, 5), 0.18, 0.01);
    }

    private static void spawnHeavyHit(ClientLevel level, ServantClass servantClass, Vec3 origin, float intensity) {
        spawnBurst(level, origin, dust(servantClass, 0.75F), scaled(intensity, 12, 26), 0.22, 0.08);
        spawnBurst(level, origin, ParticleTypes.CRIT, scaled(intensity, 10, 22), 0.20, 0.09);
    }

    private static void spawnGuardBreak(ClientLevel level, ServantClass servantClass, Vec3 origin, float intensity) {
        spawnBurst(level, origin, ParticleTypes.ELECTRIC_SPARK, scaled(intensity, 24, 54), 0.30, 0.10);
        spawnBurst(level, origin, dust(servantClass, 0.85F), scaled(intensity, 16, 34), 0.26, 0.07);
    }

    /**
     * The aura runs at 1.3 times the intensity, which can exceed the clamp in handle. At 3.0 the
     * aura gets 3.9, yet round(6 * 3.9) = 23 is still capped to 12 by scaled.
     */
    private static void spawnNoblePhantasm(ClientLevel level, ServantClass servantClass, Vec3 origin, Vec3 target, float intensity) {
        spawnSoftAura(level, servantClass, origin, intensity * 1.3F);
        spawnLine(level, origin, target, dust(servantClass, 0.86F), scaled(intensity, 22, 70), 0.10, 0.05);
        spawnLine(level, origin, target, ParticleTypes.END_ROD, scaled(intensity, 10, 30), 0.07, 0.04);
        spawnBurst(level, target, ParticleTypes.ENCHANTED_HIT, scaled(intensity, 16, 40), 0.26, 0.07);
    }

    /**
     * The third position is where the charge gathers: a gold burst there, and a line running to it
     * from the origin.
     */
    private static void spawnExcaliburCharge(ClientLevel level, Vec3 origin, Vec3 sword, float intensity) {
        spawnBurst(level, sword, artoriaGoldDust(0.82F), scaled(intensity, 22, 54), 0.34, 0.06);
        spawnLine(level, origin, sword, ParticleTypes.END_ROD, scaled(intensity, 18, 42), 0.06, 0.03);
    }

    private static void spawnExcaliburRelease(ClientLevel level, Vec3 origin, Vec3 target, float intensity) {
        spawnLine(level, origin, target, artoriaGoldDust(0.92F), scaled(intensity, 26, 80), 0.08, 0.065);
        spawnLine(level, origin, target, ParticleTypes.END_ROD, scaled(intensity, 18, 46), 0.04, 0.05);
    }

    private static void spawnExcaliburBeam(ClientLevel level, Vec3 origin, Vec3 target, float intensity) {
        spawnLine(level, origin, target, ParticleTypes.END_ROD, scaled(intensity, 46, 120), 0.12, 0.06);
        spawnLine(level, origin, target, artoriaGoldDust(0.88F), scaled(intensity, 38, 110), 0.18, 0.07);
        spawnLine(level, origin, target, artoriaIvoryDust(0.62F), scaled(intensity, 18, 58), 0.08, 0.05);
    }

    /**
     * Spawns exactly one explosion particle, with zero spread and speed so it sits precisely on
     * the target, then scaled gold and end-rod bursts.
     */
    private static void spawnExcaliburImpact(ClientLevel level, Vec3 target, float intensity) {
        spawnBurst(level, target, ParticleTypes.EXPLOSION, 1, 0.0, 0.0);
        spawnBurst(level, target, artoriaGoldDust(0.9F), scaled(intensity, 34, 90), 0.55, 0.09);
        spawnBurst(level, target, ParticleTypes.END_ROD, scaled(intensity, 22, 64), 0.42, 0.08);
    }

    private static void spawnDesperation(ClientLevel level, ServantClass servantClass, Vec3 origin, float intensity) {
        spawnBurst(level, origin, dust(servantClass, 0.76F), scaled(intensity, 18, 42), 0.40, 0.055);
        spawnBurst(level, origin, ParticleTypes.ENCHANTED_HIT, scaled(intensity, 7, 18), 0.22, 0.04);
    }

    /**
     * The field centre gets a wide burst, and a second dust burst sits 0.65 above it.
     */
    private static void spawnProjectionField(ClientLevel level, Vec3 origin, Vec3 center, float intensity) {
        spawnLine(level, origin, center, dust(ServantClass.ARCHER, 0.56F), scaled(intensity, 12, 34), 0.10, 0.035);
        spawnBurst(level, center, ParticleTypes.ENCHANTED_HIT, scaled(intensity, 18, 44), 0.75, 0.035);
        spawnBurst(level, center.add(0.0, 0.65, 0.0), dust(ServantClass.ARCHER, 0.60F), scaled(intensity, 15, 38), 0.65, 0.035);
    }

    private static void spawnBladeRain(ClientLevel level, Vec3 origin, Vec3 target, float intensity) {
        spawnLine(level, origin, target, dust(ServantClass.ARCHER, 0.62F), scaled(intensity, 12, 28), 0.05, 0.08);
        spawnBurst(level, target, ParticleTypes.CRIT, scaled(intensity, 8, 20), 0.12, 0.09);
    }

    private static void spawnArcherBarrage(ClientLevel level, Vec3 origin, Vec3 target, float intensity) {
        spawnLine(level, origin, target, ParticleTypes.ENCHANTED_HIT, scaled(intensity, 8, 22), 0.04, 0.06);
        spawnLine(level, origin, target, ParticleTypes.CRIT, scaled(intensity, 6, 16), 0.025, 0.07);
    }

    /**
     * Spreads particles around a point with Gaussian offsets; vertical spread is 0.65 of
     * horizontal, so the cloud is flattened. Vertical speed comes from nextDouble and is never
     * negative, up to 1.8 * speed, while horizontal speed goes either way. A count of 0 spawns
     * nothing here.
     */
    private static void spawnBurst(ClientLevel level, Vec3 origin, ParticleOptions particle, int count, double spread, double speed) {
        RandomSource random = level.random;
        for (int i = 0; i < count; i++) {
            double xSpeed = random.nextGaussian() * speed;
            double ySpeed = random.nextDouble() * speed * 1.8;
            double zSpeed = random.nextGaussian() * speed;
            level.addParticle(particle,
                    origin.x + random.nextGaussian() * spread,
                    origin.y + random.nextGaussian() * spread * 0.65,
                    origin.z + random.nextGaussian() * spread,
                    xSpeed, ySpeed, zSpeed);
        }
    }

    /**
     * Places particles along the segment from origin to target. Each particle drifts along the
     * line at the given speed plus random jitter.
     */
    private static void spawnLine(ClientLevel level, Vec3 origin, Vec3 target, ParticleOptions particle, int count, double spread, double speed) {
        RandomSource random = level.random;
        Vec3 delta = target.subtract(origin);
        // Endpoints closer than 0.01 blocks (squared length under 0.0001) would make normalize
        // unreliable, so the drift is set to zero instead.
        Vec3 direction = delta.lengthSqr() < 0.0001 ? Vec3.ZERO : delta.normalize().scale(speed);
        // Unlike spawnBurst, at least one particle is always placed.
        int safeCount = Math.max(1, count);
        for (int i = 0; i < safeCount; i++) {
            // Each particle falls in its own slice of the segment, so they cover it evenly without
            // clumping. With 4 particles, i = 2 lands in [0.5, 0.75).
            double progress = (i + random.nextDouble()) / safeCount;
            Vec3 point = origin.add(delta.scale(progress));
            level.addParticle(particle,
                    point.x + random.nextGaussian() * spread,
                    point.y + random.nextGaussian() * spread,
                    point.z + random.nextGaussian() * spread,
                    direction.x + random.nextGaussian() * speed * 0.25,
                    direction.y + random.nextGaussian() * speed * 0.18,
                    direction.z + random.nextGaussian() * speed * 0.25);
        }
    }

    /**
     * Picks a point uniformly over a disc of the given radius around the origin; the square root
     * stops points crowding the centre. Height runs from 0.45 below the origin upward. With height
     * 1.05 that is -0.45 to 0.60.
     */
    private static Vec3 bodyPoint(Vec3 origin, RandomSource random, double radius, double height) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = radius * Math.sqrt(random.nextDouble());
        return origin.add(Math.cos(angle) * distance, -0.45 + random.nextDouble() * height, Math.sin(angle) * distance);
    }

    /**
     * Rounds base * intensity and clamps it to 1..max. With intensity 2.5, base 12 and max 26, 30
     * is cut to 26; with intensity 0.15 and base 6, 0.9 rounds to 1.
     */
    private static int scaled(float intensity, int base, int max) {
        return Mth.clamp(Math.round(base * intensity), 1, max);
    }

    /**
     * Saber, Archer and Caster, and any other class, fall through to enchanted hit.
     */
    private static ParticleOptions speedParticle(ServantClass servantClass) {
        return switch (servantClass) {
            case BERSERKER -> ParticleTypes.CRIT;
            case ASSASSIN -> ParticleTypes.SMOKE;
            case RIDER, LANCER -> ParticleTypes.CLOUD;
            default -> ParticleTypes.ENCHANTED_HIT;
        };
    }

    private static DustParticleOptions dust(ServantClass servantClass, float scale) {
        return new DustParticleOptions(color(servantClass), scale);
    }

    /**
     * Uses the same RGB as the Saber class colour.
     */
    private static DustParticleOptions artoriaGoldDust(float scale) {
        return new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.18F), scale);
    }

    private static DustParticleOptions artoriaIvoryDust(float scale) {
        return new DustParticleOptions(new Vector3f(1.0F, 0.94F, 0.72F), scale);
    }

    /**
     * The switch expression has no default, so the language requires it to name every ServantClass
     * constant.
     */
    private static Vector3f color(ServantClass servantClass) {
        return switch (servantClass) {
            case SABER -> new Vector3f(1.0F, 0.78F, 0.18F);
            case ARCHER -> new Vector3f(0.75F, 0.18F, 0.16F);
            case LANCER -> new Vector3f(0.24F, 0.48F, 1.0F);
            case RIDER -> new Vector3f(0.66F, 0.35F, 1.0F);
            case CASTER -> new Vector3f(0.45F, 0.26F, 1.0F);
            case ASSASSIN -> new Vector3f(0.36F, 0.34F, 0.46F);
            case BERSERKER -> new Vector3f(1.0F, 0.08F, 0.06F);
        };
    }

    /**
     * Replaces any running shake rather than adding to it. A tick count below 1 is raised to 1,
     * which keeps the fade denominator positive.
     */
    private static void startShake(int ticks, float strength) {
        shakeDuration = Math.max(1, ticks);
        shakeTicks = shakeDuration;
        shakeStrength = strength;
    }

    /**
     * Replaces any running flash. A tick count below 1 is raised to 1, so the alpha division never
     * sees zero.
     */
    private static void startFlash(int ticks, int color) {
        flashDuration = Math.max(1, ticks);
        flashTicks = flashDuration;
        flashColor = color;
    }
}
