/*
 * Renders servants with the player model and a per-class texture, and hides them entirely in
 * spirit form. Both shouldRender and render check spirit form, so a servant in that state is
 * neither counted as visible nor drawn. Two wrapped layers make armor and held items wait for
 * summon-reveal progress, so they appear only after enough of the body has faded in: held items
 * from 0.48 and armor from 0.96.
 */
package com.example.fateprototype.client;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.servant.ServantClass;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class ServantRenderer extends HumanoidMobRenderer<ServantEntity, HumanoidModel<ServantEntity>> {
    /**
     * Built once when the class loads, with one entry for every ServantClass value.
     */
    private static final Map<ServantClass, ResourceLocation> TEXTURES = createTextures();

    public ServantRenderer(EntityRendererProvider.Context ctx) {
        // Uses the baked player model layer driven by ServantModel's animation, with a shadow
        // radius of 0.5.
        super(ctx, new ServantModel(ctx.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        this.addLayer(new RevealAwareArmorLayer(this, ctx));
        this.addLayer(new RevealAwareItemInHandLayer(this, ctx.getItemInHandRenderer()));
    }

    @Override
    public boolean shouldRender(ServantEntity entity, net.minecraft.client.renderer.culling.Frustum frustum, double camX, double camY, double camZ) {
        return !entity.isSpiritForm() && super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void render(ServantEntity entity, float entityYaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight) {
        if (entity.isSpiritForm()) {
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ServantEntity entity) {
        // Lookup by the entity's class in the prebuilt map.
        return TEXTURES.get(entity.getServantClass());
    }

    private static Map<ServantClass, ResourceLocation> createTextures() {
        Map<ServantClass, ResourceLocation> textures = new EnumMap<>(ServantClass.class);
        for (ServantClass servantClass : ServantClass.values()) {
            // Each class maps by its lowercase name; for example, SABER becomes
            // fateprototype:textures/entity/servant/saber.png.
            textures.put(servantClass, ResourceLocation.fromNamespaceAndPath(
                "fateprototype",
                "textures/entity/servant/" + servantClass.name().toLowerCase(Locale.ROOT) + ".png"
            ));
        }
        return textures;
    }

    private static final class RevealAwareArmorLayer extends HumanoidArmorLayer<ServantEntity, HumanoidModel<ServantEntity>, HumanoidModel<ServantEntity>> {
        private RevealAwareArmorLayer(RenderLayerParent<ServantEntity, HumanoidModel<ServantEntity>> renderer, EntityRendererProvider.Context ctx) {
            // Inner and outer armor use the standard player armor model layers.
            super(renderer,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager());
        }

        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight,
                           ServantEntity entity, float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // Armor waits until reveal 0.96, where ServantModel's eased value is about 0.995, so
            // every body part including the hat is already visible.
            if (entity.getSummonRevealProgress(partialTick) < 0.96F) {
                return;
            }
            super.render(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount,
                partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }


    /**
     * Items appear at reveal 0.48, where the model's eased value is about 0.47 (0.2304 × 2.04),
     * just past the thresholds that show both arms (0.42 and 0.46).
     */
    private static final class RevealAwareItemInHandLayer extends ItemInHandLayer<ServantEntity, HumanoidModel<ServantEntity>> {
        private RevealAwareItemInHandLayer(RenderLayerParent<ServantEntity, HumanoidModel<ServantEntity>> renderer,
                                           net.minecraft.client.renderer.ItemInHandRenderer itemInHandRenderer) {
            super(renderer, itemInHandRenderer);
        }

        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight,
                           ServantEntity entity, float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // Hide held items while the body is still being revealed.
            if (entity.getSummonRevealProgress(partialTick) < 0.48F) {
                return;
            }
            super.render(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount,
                partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }

}
