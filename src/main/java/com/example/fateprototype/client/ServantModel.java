/*
 * Poses a humanoid servant each frame by starting from the standard humanoid pose and layering
 * class-specific adjustments onto the same model parts. setupAnim first hides parts according to
 * summon-reveal progress. It then either forces a fixed collapsed pose for downed servants or,
 * when Java animations are enabled in config, runs the idle, class stance, archer combat, noble
 * phantasm, parry and stun steps in that order. Most steps blend with Mth.lerp from whatever
 * rotation the previous step left, and the rest add offsets, so later steps win over earlier ones.
 * Each step gets the partial tick as ageInTicks minus the entity's tickCount before asking the
 * entity for animation scales.
 */
package com.example.fateprototype.client;

import com.example.fateprototype.config.FatePrototypeConfig;
import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.servant.ServantClass;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BowItem;

/**
 * Humanoid servant model with light, class-aware procedural animation.
 */
public class ServantModel extends HumanoidModel<ServantEntity> {
    /**
     * Multiplier from degrees to radians (π/180), used to turn the head yaw and pitch angles into
     * part rotations.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    public ServantModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(ServantEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The vanilla humanoid pose (walk swing, head look, attack swing) is the base that every
        // later step adjusts.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        applySummonRevealVisibility(entity, ageInTicks);

        // A downed servant gets only the collapsed pose and skips the config switch and all other
        // poses, so it still shows even when Java animations are disabled.
        if (entity.isDowned()) {
            applyDownedPose(ageInTicks);
            return;
        }
        if (!FatePrototypeConfig.enableServantJavaAnimations()) {
            return;
        }

        // Order matters because each later call lerps from or adds to the rotations left by the
        // one before, so parry and stun, applied last, override stance and combat poses.
        applyIdleBreathing(ageInTicks);
        applyClassStance(entity, limbSwingAmount, ageInTicks);
        applyArcherCombatPose(entity, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        applyNoblePhantasmPose(entity, ageInTicks);
        applyParryPose(entity, ageInTicks);
        applyStunPose(entity, ageInTicks);
    }

    private void applySummonRevealVisibility(ServantEntity entity, float ageInTicks) {
        // Reveal progress is read at the current partial tick, and parts become visible from the
        // legs upward.
        float reveal = entity.getSummonRevealProgress(ageInTicks - entity.tickCount);
        if (reveal >= 1.0F) {
            // Once the reveal is complete, every part is set back to visible, which also clears
            // flags that a partial reveal set to false.
            setAllPartsVisible(true);
            return;
        }

        // Smoothstep easing: reveal 0.5 gives 0.25 × 2.0 = 0.5, so both legs, the body and both
        // arms are shown while the head (0.66) and hat (0.74) stay hidden.
        float eased = reveal * reveal * (3.0F - 2.0F * reveal);
        rightLeg.visible = eased >= 0.04F;
        leftLeg.visible = eased >= 0.08F;
        body.visible = eased >= 0.28F;
        rightArm.visible = eased >= 0.42F;
        leftArm.visible = eased >= 0.46F;
        head.visible = eased >= 0.66F;
        hat.visible = eased >= 0.74F;
    }

    private void setAllPartsVisible(boolean visible) {
        head.visible = visible;
        hat.visible = visible;
        body.visible = visible;
        rightArm.visible = visible;
        leftArm.visible = visible;
        rightLeg.visible = visible;
        leftLeg.visible = visible;
    }

    private void applyIdleBreathing(float ageInTicks) {
        // Slow sine with an amplitude of 0.025 radians and a period of about 78 ticks (2π / 0.08),
        // with the arms moving against the body at 60% of that amplitude.
        float breath = Mth.sin(ageInTicks * 0.08F) * 0.025F;
        body.xRot += breath;
        rightArm.xRot -= breath * 0.6F;
        leftArm.xRot -= breath * 0.6F;
    }

    private void applyClassStance(ServantEntity entity, float limbSwingAmount, float ageInTicks) {
        // Stance strength falls off with movement: limbSwingAmount 0.1 gives 0.7, and anything at
        // or above one third gives 0, which skips the stance.
        float idleBlend = Mth.clamp(1.0F - limbSwingAmount * 3.0F, 0.0F, 1.0F);
        // A combat-locked servant keeps its base pose here so its combat animation is not
        // overridden.
        if (idleBlend <= 0.0F || entity.isCombatLocked()) {
            return;
        }

        // Small shared sway; arms that use it with opposite signs move in counter-phase.
        float idleMotion = Mth.sin(ageInTicks * 0.12F) * 0.035F * idleBlend;
        switch (entity.getServantClass()) {
            case SABER -> {
                // Each lerp moves the part only part of the way to its target; for example, a
                // still Saber (idleBlend 1) moves its right arm 55% of the way toward -0.92.
                rightArm.xRot = Mth.lerp(idleBlend * 0.55F, rightArm.xRot, -0.92F + idleMotion);
                rightArm.yRot = Mth.lerp(idleBlend * 0.55F, rightArm.yRot, -0.18F);
                leftArm.xRot = Mth.lerp(idleBlend * 0.35F, leftArm.xRot, -0.32F);
            }
            case ARCHER -> {
                rightArm.xRot = Mth.lerp(idleBlend * 0.42F, rightArm.xRot, -0.42F + idleMotion);
                rightArm.yRot = Mth.lerp(idleBlend * 0.25F, rightArm.yRot, -0.12F);
                rightArm.zRot += 0.08F * idleBlend;
                leftArm.xRot = Mth.lerp(idleBlend * 0.42F, leftArm.xRot, -0.34F - idleMotion);
                leftArm.yRot = Mth.lerp(idleBlend * 0.25F, leftArm.yRot, 0.16F);
                leftArm.zRot -= 0.06F * idleBlend;
                body.yRot += idleMotion * 0.7F;
            }
            case LANCER -> {
                rightArm.xRot = Mth.lerp(idleBlend * 0.6F, rightArm.xRot, -1.05F + idleMotion);
                rightArm.yRot = Mth.lerp(idleBlend * 0.5F, rightArm.yRot, -0.32F);
                leftArm.xRot = Mth.lerp(idleBlend * 0.5F, leftArm.xRot, -0.78F - idleMotion);
                leftArm.yRot = Mth.lerp(idleBlend * 0.45F, leftArm.yRot, 0.28F);
            }
            case RIDER -> {
                body.xRot += 0.05F * idleBlend;
                rightArm.xRot = Mth.lerp(idleBlend * 0.35F, rightArm.xRot, -0.48F);
                leftArm.xRot = Mth.lerp(idleBlend * 0.35F, leftArm.xRot, -0.42F);
            }
            case CASTER -> {
                rightArm.xRot = Mth.lerp(idleBlend * 0.55F, rightArm.xRot, -0.82F + idleMotion);
                rightArm.yRot = Mth.lerp(idleBlend * 0.45F, rightArm.yRot, -0.36F);
                leftArm.xRot = Mth.lerp(idleBlend * 0.55F, leftArm.xRot, -0.72F - idleMotion);
                leftArm.yRot = Mth.lerp(idleBlend * 0.45F, leftArm.yRot, 0.36F);
            }
            case ASSASSIN -> {
                body.xRot += 0.08F * idleBlend;
                rightArm.zRot += 0.16F * idleBlend;
                leftArm.zRot -= 0.16F * idleBlend;
                head.xRot += 0.04F * idleBlend;
            }
            case BERSERKER -> {
                body.xRot += 0.15F * idleBlend;
                head.xRot += 0.10F * idleBlend;
                rightArm.xRot = Mth.lerp(idleBlend * 0.45F, rightArm.xRot, -0.35F + idleMotion);
                leftArm.xRot = Mth.lerp(idleBlend * 0.45F, leftArm.xRot, -0.35F - idleMotion);
                rightArm.zRot += 0.12F * idleBlend;
                leftArm.zRot -= 0.12F * idleBlend;
            }
            // Classes without a listed case keep the pose left by the earlier steps.
            default -> {
            }
        }
    }

    private void applyArcherCombatPose(ServantEntity entity, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.getServantClass() != ServantClass.ARCHER) {
            return;
        }
        // While an archer noble phantasm animation is playing, this pose yields to
        // applyArcherNoblePhantasmPose.
        if (entity.getNoblePhantasmAnimationScale(ageInTicks - entity.tickCount) > 0.0F) {
            return;
        }

        boolean holdingBow = isHoldingArcherBow(entity);
        float moveBlend = Mth.clamp(limbSwingAmount * 2.2F, 0.0F, 1.0F);
        // Turns the attack swing into a bump that is 0 at the start and end and 1 at attackTime
        // 0.5.
        float attackBlend = Mth.sin(Mth.clamp(attackTime, 0.0F, 1.0F) * Mth.PI);
        float yaw = netHeadYaw * DEG_TO_RAD;
        float targetPitch = headPitch * DEG_TO_RAD;
        float breath = Mth.sin(ageInTicks * 0.16F) * 0.025F;

        if (holdingBow) {
            // Aim strength starts at 0.62 at rest, rises with the attack swing and drops slightly
            // with movement; full movement at the peak of a swing gives 0.62 + 0.38 − 0.12 = 0.88.
            float aimBlend = Mth.clamp(0.62F + attackBlend * 0.38F - moveBlend * 0.12F, 0.0F, 1.0F);
            // Draw amount ranges from 0.45 at rest to 1.0 at the peak of a swing and shifts the
            // left arm further back.
            float drawBlend = Mth.clamp(0.45F + attackBlend * 0.55F, 0.0F, 1.0F);

            body.xRot = Mth.lerp(aimBlend * 0.35F, body.xRot, -0.03F);
            body.yRot = Mth.lerp(aimBlend * 0.45F, body.yRot, -0.12F + yaw * 0.18F + breath);
            head.xRot = Mth.lerp(aimBlend * 0.22F, head.xRot, targetPitch * 0.82F - 0.02F);

            // Arm targets follow the head pitch and yaw so the bow aim tracks where the servant
            // looks.
            rightArm.xRot = Mth.lerp(aimBlend, rightArm.xRot, -1.48F + targetPitch * 0.62F - drawBlend * 0.04F);
            rightArm.yRot = Mth.lerp(aimBlend, rightArm.yRot, -0.14F + yaw * 0.28F);
            rightArm.zRot = Mth.lerp(aimBlend, rightArm.zRot, 0.05F + breath);

            leftArm.xRot = Mth.lerp(aimBlend, leftArm.xRot, -1.40F + targetPitch * 0.50F + drawBlend * 0.06F);
            leftArm.yRot = Mth.lerp(aimBlend, leftArm.yRot, 0.44F + yaw * 0.28F + drawBlend * 0.18F);
            leftArm.zRot = Mth.lerp(aimBlend, leftArm.zRot, -0.24F - drawBlend * 0.10F - breath);

            rightLeg.xRot -= 0.04F * aimBlend;
            leftLeg.xRot += 0.03F * aimBlend;
            rightLeg.yRot += 0.05F * aimBlend;
            leftLeg.yRot -= 0.06F * aimBlend;
            return;
        }

        // Without a bow, the archer keeps its stance and only changes pose during an attack swing,
        // as a two-armed slash.
        if (attackBlend <= 0.0F) {
            return;
        }

        float slashBlend = Mth.clamp(attackBlend, 0.0F, 1.0F);
        body.yRot += 0.24F * slashBlend;
        body.xRot += 0.04F * slashBlend;
        head.yRot -= 0.08F * slashBlend;

        rightArm.xRot = Mth.lerp(slashBlend, rightArm.xRot, -1.18F + breath);
        rightArm.yRot = Mth.lerp(slashBlend, rightArm.yRot, -0.70F);
        rightArm.zRot = Mth.lerp(slashBlend, rightArm.zRot, 0.36F);

        leftArm.xRot = Mth.lerp(slashBlend, leftArm.xRot, -1.02F - breath);
        leftArm.yRot = Mth.lerp(slashBlend, leftArm.yRot, 0.62F);
        leftArm.zRot = Mth.lerp(slashBlend, leftArm.zRot, -0.32F);
    }

    private boolean isHoldingArcherBow(ServantEntity entity) {
        return entity.getMainHandItem().getItem() instanceof BowItem;
    }

    private void applyNoblePhantasmPose(ServantEntity entity, float ageInTicks) {
        // Only Archer and Saber have a noble phantasm pose, because the Saber method returns for
        // every other class.
        if (entity.getServantClass() == ServantClass.ARCHER) {
            applyArcherNoblePhantasmPose(entity, ageInTicks);
            return;
        }

        applySaberNoblePhantasmPose(entity, ageInTicks);
    }

    private void applySaberNoblePhantasmPose(ServantEntity entity, float ageInTicks) {
        if (entity.getServantClass() != ServantClass.SABER) {
            return;
        }

        float partialTick = ageInTicks - entity.tickCount;
        float anim = entity.getNoblePhantasmAnimationScale(partialTick);
        if (anim <= 0.0F) {
            return;
        }

        float progress = entity.getNoblePhantasmAnimationProgress(partialTick);
        // Strike weight stays 0 until progress 0.58 and reaches 1 at 0.76; progress 0.67 gives
        // 0.5, halfway between the raised and thrust arm.
        float strike = Mth.clamp((progress - 0.58F) / 0.18F, 0.0F, 1.0F);
        float windUp = 1.0F - strike;
        float tremble = Mth.sin(ageInTicks * 0.16F) * 0.04F;
        // The raised sword arm trembles during the wind-up, while the stabbed target has no
        // tremble.
        float raisedArm = -2.78F + tremble;
        float stabbedArm = -1.32F;

        body.xRot = Mth.lerp(anim * 0.82F, body.xRot, -0.10F - 0.08F * strike);
        // Body sway fades out as the strike lands because it is scaled by windUp.
        body.yRot += Mth.sin(ageInTicks * 0.18F) * 0.05F * anim * windUp;

        head.xRot = Mth.lerp(anim * 0.58F, head.xRot, -0.18F + 0.14F * strike);

        rightArm.xRot = Mth.lerp(anim, rightArm.xRot, Mth.lerp(strike, raisedArm, stabbedArm));
        rightArm.yRot = Mth.lerp(anim, rightArm.yRot, -0.10F + 0.18F * strike);
        rightArm.zRot = Mth.lerp(anim, rightArm.zRot, 0.20F - 0.12F * strike);

        leftArm.xRot = Mth.lerp(anim * 0.78F, leftArm.xRot, -1.34F + 0.32F * strike);
        leftArm.yRot = Mth.lerp(anim * 0.7F, leftArm.yRot, 0.34F - 0.16F * strike);
        leftArm.zRot = Mth.lerp(anim * 0.65F, leftArm.zRot, -0.22F);

        rightLeg.xRot -= 0.06F * anim;
        leftLeg.xRot += 0.04F * anim;
    }

    private void applyArcherNoblePhantasmPose(ServantEntity entity, float ageInTicks) {
        float partialTick = ageInTicks - entity.tickCount;
        float anim = entity.getNoblePhantasmAnimationScale(partialTick);
        if (anim <= 0.0F) {
            return;
        }

        float progress = entity.getNoblePhantasmAnimationProgress(partialTick);
        // Release weight rises from 0 at progress 0.58 to 1 at 0.80, so progress 0.69 gives 0.5.
        float release = Mth.clamp((progress - 0.58F) / 0.22F, 0.0F, 1.0F);
        float tremble = Mth.sin(ageInTicks * 0.22F) * 0.045F;
        // Both arms converge on -1.34 at release, so the drawn-bow pose relaxes into matching
        // outstretched arms.
        float rightBow = Mth.lerp(release, -1.68F + tremble, -1.34F);
        float leftPull = Mth.lerp(release, -1.38F - tremble, -1.34F);

        body.xRot = Mth.lerp(anim * 0.82F, body.xRot, -0.07F + 0.05F * release);
        body.yRot += Mth.sin(ageInTicks * 0.16F) * 0.07F * anim * (1.0F - release * 0.35F);

        head.xRot = Mth.lerp(anim * 0.62F, head.xRot, -0.10F + 0.08F * release);
        head.yRot = Mth.lerp(anim * 0.35F, head.yRot, 0.0F);

        rightArm.xRot = Mth.lerp(anim, rightArm.xRot, rightBow);
        rightArm.yRot = Mth.lerp(anim, rightArm.yRot, Mth.lerp(release, -0.74F, -0.25F));
        rightArm.zRot = Mth.lerp(anim, rightArm.zRot, Mth.lerp(release, 0.46F, 0.16F));

        leftArm.xRot = Mth.lerp(anim, leftArm.xRot, leftPull);
        leftArm.yRot = Mth.lerp(anim, leftArm.yRot, Mth.lerp(release, 0.78F, 0.25F));
        leftArm.zRot = Mth.lerp(anim, leftArm.zRot, Mth.lerp(release, -0.48F, -0.16F));

        rightLeg.xRot -= 0.07F * anim;
        leftLeg.xRot += 0.05F * anim;
        rightLeg.yRot += 0.07F * anim;
        leftLeg.yRot -= 0.07F * anim;
    }

    private void applyParryPose(ServantEntity entity, float ageInTicks) {
        float parry = entity.getParryAnimationScale(ageInTicks - entity.tickCount);
        if (parry <= 0.0F) {
            return;
        }
        // The scale is clamped to 0..1 before use, and the left arm follows at 85% of that
        // strength.
        float pulse = Mth.clamp(parry, 0.0F, 1.0F);
        rightArm.xRot = Mth.lerp(pulse, rightArm.xRot, -1.28F);
        rightArm.yRot = Mth.lerp(pulse, rightArm.yRot, -0.42F);
        rightArm.zRot = Mth.lerp(pulse, rightArm.zRot, 0.34F);

        leftArm.xRot = Mth.lerp(pulse * 0.85F, leftArm.xRot, -1.02F);
        leftArm.yRot = Mth.lerp(pulse * 0.85F, leftArm.yRot, 0.46F);
        leftArm.zRot = Mth.lerp(pulse * 0.85F, leftArm.zRot, -0.28F);
        body.yRot += Mth.sin(ageInTicks * 0.60F) * 0.05F * pulse;
    }

    private void applyStunPose(ServantEntity entity, float ageInTicks) {
        // Stun offsets are added on top of everything before, including a parry pose, and shake
        // the body quickly at sin(ageInTicks × 1.7).
        float stun = entity.getParryStunAnimationScale(ageInTicks - entity.tickCount);
        if (stun <= 0.0F) {
            return;
        }
        float shiver = Mth.clamp(stun, 0.0F, 1.0F);
        body.xRot += 0.10F * shiver;
        head.xRot += 0.18F * shiver;
        rightArm.xRot += 0.28F * shiver;
        leftArm.xRot += 0.28F * shiver;
        body.yRot += Mth.sin(ageInTicks * 1.70F) * 0.08F * shiver;
    }

    private void applyDownedPose(float ageInTicks) {
        float slowBreath = Mth.sin(ageInTicks * 0.18F) * 0.018F;
        // Vertical drop in model units applied only to the upper-body parts, while the legs keep
        // their position.
        float worldDrop = 3.20F;

        // Lower the upper body so the downed servant reads as collapsed.
        body.y += worldDrop;
        head.y += worldDrop;
        hat.y += worldDrop;
        rightArm.y += worldDrop;
        leftArm.y += worldDrop;

        body.xRot = 0.36F + slowBreath;
        body.yRot = Mth.sin(ageInTicks * 0.09F) * 0.035F;
        head.xRot = 0.22F - slowBreath * 0.70F;
        head.yRot = -body.yRot * 0.35F;
        // The hat layer copies the head rotation so it stays aligned with the head.
        hat.xRot = head.xRot;
        hat.yRot = head.yRot;

        rightArm.xRot = -0.30F + slowBreath;
        leftArm.xRot = -0.26F - slowBreath;
        rightArm.zRot = 0.18F;
        leftArm.zRot = -0.18F;
        rightLeg.xRot = -0.46F;
        leftLeg.xRot = -0.24F;
        rightLeg.yRot = 0.08F;
        leftLeg.yRot = -0.08F;
    }
}
