package com.calrira.android.views;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view around the X, Y and Z axes between the
 * given angles, about the center of the view.
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegreesX;
    private final float toDegreesX;
    private final float fromDegreesY;
    private final float toDegreesY;
    private final float fromDegreesZ;
    private final float toDegreesZ;
    private int centerX = 0;
    private int centerY = 0;
    private Camera camera;

    /**
     * Creates a new 3D rotation. All angles are in degrees.
     *
     * @param fromDegreesX the start angle around the X axis
     * @param toDegreesX   the end angle around the X axis
     * @param fromDegreesY the start angle around the Y axis
     * @param toDegreesY   the end angle around the Y axis
     * @param fromDegreesZ the start angle around the Z axis
     * @param toDegreesZ   the end angle around the Z axis
     */
    public Rotate3dAnimation(float fromDegreesX, float toDegreesX, float fromDegreesY,
                             float toDegreesY, float fromDegreesZ, float toDegreesZ) {
        this.fromDegreesX = fromDegreesX;
        this.toDegreesX = toDegreesX;
        this.fromDegreesY = fromDegreesY;
        this.toDegreesY = toDegreesY;
        this.fromDegreesZ = fromDegreesZ;
        this.toDegreesZ = toDegreesZ;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The centre is recomputed whenever the animation is initialized for a view size.
        this.centerX = width / 2;
        this.centerY = height / 2;
        // The camera is created here, so applyTransformation needs initialize first; the Animation
        // framework calls it before any frame.
        this.camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegreesX = this.fromDegreesX;
        final float fromDegreesY = this.fromDegreesY;
        final float fromDegreesZ = this.fromDegreesZ;
        // Linear interpolation. For example, from 0 to 90 at time 0.5 gives 45.
        float degreesX = fromDegreesX + (this.toDegreesX - fromDegreesX) * interpolatedTime;
        float degreesY = fromDegreesY + (this.toDegreesY - fromDegreesY) * interpolatedTime;
        float degreesZ = fromDegreesZ + (this.toDegreesZ - fromDegreesZ) * interpolatedTime;
        final Matrix matrix = t.getMatrix();

        this.camera.save();
        // Rotations apply in X, then Y, then Z order.
        this.camera.rotateX(degreesX);
        this.camera.rotateY(degreesY);
        this.camera.rotateZ(degreesZ);
        camera.getMatrix(matrix);
        // Restore so each frame starts from an unrotated camera.
        this.camera.restore();

        // Shifting the centre to the origin, rotating, and shifting back pivots about the centre.
        // For example, a 200x100 view translates by -100,-50 and then +100,+50.
        matrix.preTranslate(-this.centerX, -this.centerY);
        matrix.postTranslate(this.centerX, this.centerY);
    }
}
