/*
 * Setters read the current values of spline or oscillator objects at a given progress into the
 * fields, and transformPoint then moves a point by those values, weighted by where the point sits
 * in the view. Callers fill the fields first, optionally after reset, then call transformPoint.
 */
package unnamed;

/**
 * Holds rates of change of translation, scale and rotation and applies them to a point.
 */
public class KeyFrameTransform {
    float translateX;
    float rotation;
    float translateY;
    float scaleX;
    float scaleY;
    float pivotRotation;

    /** computes the points new location */
    public void transformPoint(float locationX, float locationY, int width, int height, float[] result) {
        float x = result[0];
        float y = result[1];
        // Maps a 0..1 location to -1..1 around the centre: 0 gives -1, 0.5 gives 0 and 1 gives 1.
        float offsetX = (locationX - 0.5F) * 2.0F;
        float offsetY = (locationY - 0.5F) * 2.0F;
        float translatedX = x + this.translateX;
        float translatedY = y + this.translateY;
        // Scale adds scaleX times that offset, e.g. locationX 1 with scaleX 4 moves x by 4, while
        // the centre point is not moved.
        float scaledX = translatedX + this.scaleX * offsetX;
        float scaledY = translatedY + this.scaleY * offsetY;
        float pathAngle = (float) Math.toRadians(this.pivotRotation);
        float rotate = (float) Math.toRadians(this.rotation);
        double angle = pathAngle;
        double rotatedX = -width * offsetX * Math.sin(angle);
        double scaledHeight = height * offsetY;
        // Rotation, converted from degrees to radians, scales the offset vector (width*offsetX,
        // height*offsetY) turned by pivotRotation; with pivotRotation 0, x shifts by
        // -height*offsetY*rotate and y by width*offsetX*rotate.
        x = scaledX + (float) (rotatedX - Math.cos(angle) * scaledHeight) * rotate;
        y = scaledY + rotate * (float) (width * offsetX * Math.cos(angle) - scaledHeight * Math.sin(angle));
        result[0] = x;
        result[1] = y;
    }

    /** resets all parameters except the pivot rotation */
    public void reset() {
        this.rotation = this.translateY =
        this.translateX = this.scaleY =
        this.scaleX = 0.0F;
    }

    /**
     * Sets the rotation from a spline at the given progress.
     */
    public void setRotationFromSpline(androidx.constraintlayout.motion.widget.e rotation, float progress) {
        if (rotation != null) {
            this.rotation = rotation.b(progress);
        }
    }

    /**
     * Unlike setRotationFromSpline, this also sets pivotRotation from the same object.
     */
    public void setRotationFromKey(androidx.constraintlayout.motion.widget.o rotation, float progress) {
        if (rotation != null) {
            this.rotation = rotation.b(progress);
            this.pivotRotation = rotation.a(progress);
        }
    }

    /** sets the scale from two splines */
    public void interpolateStartRotation(androidx.constraintlayout.motion.widget.e scaleX, androidx.constraintlayout.motion.widget.e scaleY, float progress) {
        // Each axis changes only when its spline is given, so a null keeps the previous scale.
        if (scaleX != null || scaleY != null) {
            if (scaleX != null) {
                this.scaleX = scaleX.b(progress);
            }
            if (scaleY != null) {
                this.scaleY = scaleY.b(progress);
            }
        }
    }

    /** sets the scale from two oscillators */
    public void interpolateKeys(androidx.constraintlayout.motion.widget.o key, androidx.constraintlayout.motion.widget.o attrSet, float progress) {
        if (key != null) {
            this.scaleX = key.b(progress);
        }
        if (attrSet != null) {
            this.scaleY = attrSet.b(progress);
        }
    }

    /** sets the translation from two splines */
    public void interpolateStartTranslate(androidx.constraintlayout.motion.widget.e x, androidx.constraintlayout.motion.widget.e y, float progress) {
        if (x != null) {
            this.translateX = x.b(progress);
        }
        if (y != null) {
            this.translateY = y.b(progress);
        }
    }

    /** sets the translation from two oscillators */
    public void interpolateKeyTranslate(androidx.constraintlayout.motion.widget.o x, androidx.constraintlayout.motion.widget.o y, float progress) {
        if (x != null) {
            this.translateX = x.b(progress);
        }
        if (y != null) {
            this.translateY = y.b(progress);
        }
    }
}
