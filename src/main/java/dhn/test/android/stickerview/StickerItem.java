/*
 * Base type for a sticker drawn through its own Matrix: subclasses supply the size, drawable and
 * drawing, and this class maps points, reads rotation and hit-tests. The four corners are the
 * flip-aware unit square scaled to getWidth() by getHeight(), mapped by the matrix. isInside()
 * undoes the rotation on both those corners and the touch point so a plain rectangle test works.
 * Scratch arrays and the RectF are shared fields reused by every call, so calls on one instance
 * must not overlap.
 */
package dhn.test.android.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class StickerItem {
    /**
     * Scratch buffer filled by getMatrixValue on every call; its contents are only valid until the
     * next call.
     */
    private final float[] matrixValues = new float[9];
    private final float[] mappedPoints = new float[8];
    private final float[] touchPoint = new float[2];
    private final float[] pointsTemp = new float[8];
    private final float[] cornerPoints = new float[8];
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();

    private boolean flippedHorizontally;
    private boolean flippedVertically;

    /**
     * Reads from the matrix passed in, not this sticker's own, using the Matrix index constants
     * such as MSCALE_X.
     */
    public float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Copies the values into the held matrix, so later changes to the argument do not move the
     * sticker.
     */
    public StickerItem setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public StickerItem setFlippedHorizontally(boolean flipped) {
        this.flippedHorizontally = flipped;
        return this;
    }

    public abstract void draw(Canvas canvas);

    public void getCenter(PointF center) {
        center.set(getWidth() * 1f / 2, getHeight() * 1f / 2);
    }

    /**
     * On return, center and mapped[0..1] both hold the sticker's middle in mapped coordinates. For
     * example, a 200x100 sticker starts from (100, 50). unmapped and mapped each need at least 2
     * floats.
     */
    public void mapCenter(PointF center, float[] mapped, float[] unmapped) {
        getCenter(center);
        unmapped[0] = center.x;
        unmapped[1] = center.y;
        mapPoints(mapped, unmapped);
        center.set(mapped[0], mapped[1]);
    }

    /**
     * Writes the four corners as x,y pairs into dst, which needs 8 floats, in the order top-left,
     * top-right, bottom-left, bottom-right of the unflipped sticker. A horizontal flip swaps the 0
     * and width x values and a vertical flip swaps the 0 and height y values, e.g. 200x100 flipped
     * horizontally starts (200,0), (0,0).
     */
    public void getFlippedCorners(float[] dst) {
        if (!flippedHorizontally) {
            if (!flippedVertically) {
                dst[0] = 0;
                dst[1] = 0;
                dst[2] = getWidth();
                dst[3] = 0;
                dst[4] = 0;
                dst[5] = getHeight();
                dst[6] = getWidth();
                dst[7] = getHeight();
            } else {
                dst[0] = 0;
                dst[1] = getHeight();
                dst[2] = getWidth();
                dst[3] = getHeight();
                dst[4] = 0;
                dst[5] = 0;
                dst[6] = getWidth();
                dst[7] = 0;
            }
        } else {
            if (!flippedVertically) {
                dst[0] = getWidth();
                dst[1] = 0;
                dst[2] = 0;
                dst[3] = 0;
                dst[4] = getWidth();
                dst[5] = getHeight();
                dst[6] = 0;
                dst[7] = getHeight();
            } else {
                dst[0] = getWidth();
                dst[1] = getHeight();
                dst[2] = 0;
                dst[3] = getHeight();
                dst[4] = getWidth();
                dst[5] = 0;
                dst[6] = 0;
                dst[7] = 0;
            }
        }
    }

    public void mapPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    /**
     * A rotation of d degrees stores cos d in MSCALE_X and -sin d in MSKEW_X, so atan2 of the
     * negated skew and the scale gives d; for 90°, atan2(1, 0) is 90. A uniform scale multiplies
     * both terms and cancels out.
     */
    public float calculateRotation(Matrix matrix) {
        double radians = Math.atan2(-getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X));
        return (float) Math.toDegrees(radians);
    }

    public StickerItem setFlippedVertically(boolean flipped) {
        this.flippedVertically = flipped;
        return this;
    }

    /**
     * point holds one x,y pair in view coordinates. Corners go through the sticker matrix, then
     * corners and touch point are both rotated by minus the sticker's rotation about the origin,
     * so the sticker becomes axis-aligned and its bounding box is tested with contains().
     */
    public boolean isInside(float[] point) {
        Matrix tempMatrix = new Matrix();
        tempMatrix.setRotate(-getRotation());
        getFlippedCorners(pointsTemp);
        mapPoints(cornerPoints, pointsTemp);
        tempMatrix.mapPoints(mappedPoints, cornerPoints);
        tempMatrix.mapPoints(touchPoint, point);
        RectUtils.calculateBounds(rect, mappedPoints);
        return rect.contains(touchPoint[0], touchPoint[1]);
    }

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public abstract int getHeight();

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    /**
     * Returns the live held matrix, so changes made by callers move the sticker directly.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public float getRotation() {
        return calculateRotation(matrix);
    }
}
