/*
 * Pinch zoom and one-finger panning for an ImageView through two matrices. update() fits the
 * drawable into the padded content box into baseMatrix and clears zoomMatrix. Gestures change only
 * zoomMatrix, and apply() joins the two into drawMatrix after correcting the pan so the picture
 * covers or centres in the view. A layout size change refits, so the zoom is lost then.
 */
package dhn.test.android.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag for an ImageView. The picture is fitted to the view by the chosen scale
 * type (base matrix); the user's zoom and pan (zoom matrix) go on top and are kept inside the view.
 */
public class ImageScaler implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * This cap applies to zoomMatrix alone, so it is a multiple of the fitted size and not of the
     * drawable's pixels.
     */
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * This is scratch space for reading zoomMatrix's scale in onScale, reused to avoid allocating
     * during a gesture.
     */
    private final float[] values = new float[9];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX, lastY;

    public ImageScaler(ImageView imageView) {
        this.imageView = imageView;
        // Only the MATRIX scale type makes the view honour setImageMatrix, so the fitting is done
        // here in update() instead.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomMatrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                // The factor is clamped so the zoom scale stays within 1 to MAX_SCALE. At scale
                // 2.5 a gesture factor of 1.5 becomes min(1.5, 3/2.5) = 1.2, giving 3. At scale 1
                // a factor of 0.8 becomes max(1, 0.8) = 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // The image matrix works in content coordinates inside the padding, so the touch
                // focus is shifted by the padding.
                zoomMatrix.postScale(factor, factor, detector.getFocusX() - ImageScaler.this.imageView.getPaddingLeft(),
                        detector.getFocusY() - ImageScaler.this.imageView.getPaddingTop());
                apply();
                return true;
            }
        });
    }

    /** The way the picture is fitted when not zoomed: CENTER_INSIDE never enlarges it. */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** Fits the current picture to the view again and drops any zoom. */
    public void update() {
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int width = viewWidth(), height = viewHeight();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            // A 1000x500 drawable in a 500x500 box gets min(0.5, 1) = 0.5. The next step then
            // moves it down by (500 - 250) / 2 = 125. Scale types other than CENTER_INSIDE are
            // fitted this way.
            float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(scale, 1f);
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f,
                    (height - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        reset();
    }

    /** Drops the user's zoom and pan. */
    public void reset() {
        zoomMatrix.reset();
        apply();
    }

    public void refresh() {
        update();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the detector first, so isInProgress() reflects the current gesture
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                // The last point is recorded even when no pan happens, so the first move after a
                // pinch does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the drag goes on from the finger that stays down
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                lastX = event.getX();
                lastY = event.getY();
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height refits; moving the view keeps the current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    /** Keeps the zoomed picture over the view (centred where it is smaller) and shows it. */
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // The correction is added to zoomMatrix itself so it persists into later gestures, and
            // then drawMatrix is rebuilt from it.
            zoomMatrix.postTranslate(offset(rect.left, rect.right, viewWidth()), offset(rect.top, rect.bottom, viewHeight()));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Take size 500. A picture spanning 100..300 fits, so it moves by 150 - 100 = 50 and is
     * centred. For 50..1050 it moves by -50, and for -600..400 it moves by 100, closing the gap at
     * that edge.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * This is the content box the drawable is fitted into, the view's width less its side padding.
     */
    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
