// Stand-in for Mojang's PoseStack (fateprototype's plain host): a stack of translation offsets.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new double[3]);
    }

    public void pushPose() {
        stack.push(stack.peek().clone());
    }

    /**
     * Unlike Minecraft's PoseStack, popping the last remaining pose is ignored here.
     */
    public void popPose() {
        if (stack.size() > 1) {
            stack.pop();
        }
    }

    public void translate(double x, double y, double z) {
        double[] top = stack.peek();
        top[0] += x;
        top[1] += y;
        top[2] += z;
    }

    public double offsetX() {
        return stack.peek()[0];
    }

    public double offsetY() {
        return stack.peek()[1];
    }
}
