// Stand-in for Minecraft's EntityRendererProvider (fateprototype's plain host): builds a renderer from the shared context.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
        private final ModelManager modelManager = new ModelManager();

        public Context() {
        }

        // Every layer the mod bakes is humanoid: a root with the seven humanoid parts.
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            // The layer argument is ignored here, whereas the game bakes the definition registered
            // for that layer and fails on an unknown one.
            return new ModelPart(Map.of(
                    "head", new ModelPart(Map.of()),
                    "hat", new ModelPart(Map.of()),
                    "body", new ModelPart(Map.of()),
                    "right_arm", new ModelPart(Map.of()),
                    "left_arm", new ModelPart(Map.of()),
                    "right_leg", new ModelPart(Map.of()),
                    "left_leg", new ModelPart(Map.of())));
        }

        public ItemInHandRenderer getItemInHandRenderer() {
            return itemInHandRenderer;
        }

        public ModelManager getModelManager() {
            return modelManager;
        }
    }
}
