// Stand-in for Minecraft's ModelPart (fateprototype's plain host): a named model part with a position, rotation and children.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final float initialX;
    private final float initialY;
    private final float initialZ;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this(0.0F, 0.0F, 0.0F, children);
    }

    public ModelPart(float x, float y, float z, Map<String, ModelPart> children) {
        this.x = this.initialX = x;
        this.y = this.initialY = y;
        this.z = this.initialZ = z;
        this.children = Map.copyOf(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = 0.0F;
        yRot = 0.0F;
        zRot = 0.0F;
    }
}
