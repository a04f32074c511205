// Stand-in for Mojang's PoseStack (not the real class): a stack of 2D transforms (scale and translate on x/y; z is ignored).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** screen = translate + scale * local. */
    private record Pose(float scaleX, float scaleY, float translateX, float translateY) {
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(1.0F, 1.0F, 0.0F, 0.0F));
    }

    public void pushPose() {
        stack.push(stack.peek());
    }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("PoseStack.popPose without a matching pushPose");
        }
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        Pose p = stack.pop();
        stack.push(new Pose(p.scaleX, p.scaleY, p.translateX + p.scaleX * x, p.translateY + p.scaleY * y));
    }

    public void scale(float x, float y, float z) {
        Pose p = stack.pop();
        stack.push(new Pose(p.scaleX * x, p.scaleY * y, p.translateX, p.translateY));
    }

    /**
     * toScreenX, toScreenY and toScreenWidth have no counterpart in the real PoseStack. They read
     * the top pose to map local coordinates to rounded screen pixels.
     */
    public int toScreenX(float x) {
        Pose p = stack.peek();
        return Math.round(p.translateX + p.scaleX * x);
    }

    public int toScreenY(float y) {
        Pose p = stack.peek();
        return Math.round(p.translateY + p.scaleY * y);
    }

    public int toScreenWidth(float width) {
        return Math.round(width * stack.peek().scaleX);
    }
}
