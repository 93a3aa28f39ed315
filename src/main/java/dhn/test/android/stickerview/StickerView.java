package dhn.test.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer that draws StickerItems and moves them by touch. One finger drags the sticker under it,
 * two fingers zoom and rotate the current one, and the current sticker's corner handles delete it
 * (top-left), flip it (top-right) or zoom and rotate it (bottom-right). Two taps on the same
 * sticker within the double-tap timeout make a double tap.
 */
public class StickerView extends View {
    /**
     * Placement flags of setCurrentSticker(StickerItem, int).
     */
    private static final int CENTER_HORIZONTAL = 0x1;
    private static final int CENTER_VERTICAL = 0x2;
    private static final int FIT = 0x4;

    /**
     * The gesture in progress. It is set on down and cleared on the last finger up.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_HANDLE = 3;

    private final List<StickerItem> stickers = new ArrayList<>();
    /**
     * One handle per corner, in the order top-left, top-right, bottom-left, bottom-right; null
     * means no handle at that corner.
     */
    private final StickerTouchListener[] handles = new StickerTouchListener[4];
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four corners as x,y pairs, reused on every draw and hit test.
     */
    private final float[] corners = new float[8];
    private final float[] point = new float[2];
    private final float[] unmapped = new float[2];
    /**
     * The fixed point of scaling and turning: the sticker's middle for the handle, and the
     * midpoint of the fingers for a pinch.
     */
    private final PointF pivot = new PointF();
    /**
     * The sticker's matrix at the start of the gesture. Each move is applied afresh to a copy of
     * it, so rounding errors never add up.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private final Matrix flipMatrix = new Matrix();
    private final int touchSlop;

    /**
     * A listener that does nothing, so the callbacks need no null checks. Passing null to
     * setStickerListener would make them throw.
     */
    private StickerViewListener stickerListener = new StickerViewListener() {
    };
    private StickerItem currentSticker;
    private StickerTouchListener currentHandle;
    private StickerItem lastClickedSticker;
    private long lastClickTime;
    private boolean locked;
    private boolean constrained;
    private int mode = MODE_NONE;
    private float downX, downY, downDistance, downAngle, handleRadius;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Travel within this distance still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets up the paints and the corner handles; the view draws no handles before this.
     */
    public void configure() {
        float density = getResources().getDisplayMetrics().density;
        // 12 dp is both the drawn radius of a handle and the radius it reacts to.
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * density);
        // Delete acts on finger up, so it happens once per touch.
        handles[0] = new StickerTouchAdapter() {
            @Override
            public void onMove(StickerView stickerView, MotionEvent motionEvent) {
            }

            @Override
            public void onUp(StickerView stickerView, MotionEvent motionEvent) {
                StickerItem deleted = currentSticker;
                // The listener still receives the sticker after it has left the list.
                stickers.remove(deleted);
                currentSticker = null;
                stickerListener.onStickerDeleted(deleted);
            }
        };
        handles[1] = new StickerTouchAdapter() {
            @Override
            public void onMove(StickerView stickerView, MotionEvent motionEvent) {
            }

            @Override
            public void onUp(StickerView stickerView, MotionEvent motionEvent) {
                // The flip is stored on the sticker, not in its matrix; onDraw applies it.
                currentSticker.setFlippedHorizontally(!currentSticker.isFlippedHorizontally());
                stickerListener.onStickerFlipped(currentSticker);
            }
        };
        // handles[2] stays null, so the bottom-left corner has no handle.
        handles[3] = new StickerTouchAdapter();
    }

    /**
     * A locked view draws no border or handles and ignores touches, so a capture shows the
     * stickers alone.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        // The redraw hides or shows the border and handles at once.
        invalidate();
    }

    /**
     * A constrained view keeps the middle of a dragged sticker inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerListener(StickerViewListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public StickerViewListener getStickerListener() {
        return stickerListener;
    }

    public StickerItem getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Adds sticker centred and shrunk to fit the view, and makes it the current one.
     */
    public void addSticker(StickerItem sticker) {
        setCurrentSticker(sticker, CENTER_HORIZONTAL | CENTER_VERTICAL | FIT);
    }

    /**
     * Redraws after a change to the sticker's own content, such as its text, paint, tint or level;
     * it keeps its place.
     */
    public void updateSticker(StickerItem sticker) {
        invalidate();
    }

    public void unselectAll() {
        // The sticker stays in the view; only its border and handles go.
        currentSticker = null;
        invalidate();
    }

    public void setCurrentSticker(StickerItem sticker) {
        // This does not add the sticker; the two-argument form does that.
        currentSticker = sticker;
        invalidate();
    }

    /**
     * Makes sticker the current one. A sticker the view does not hold yet is added first and
     * placed by position: 0x1 centres it horizontally, 0x2 vertically, and 0x4 shrinks it to fit
     * inside the view. A sticker already held keeps its place.
     */
    public void setCurrentSticker(StickerItem sticker, int position) {
        // A sticker already held keeps its matrix.
        if (!stickers.contains(sticker)) {
            float scale = 1;
            // Before layout the size is 0, so the sticker keeps scale 1. Fitting only shrinks.
            // Example: a 400x200 sticker in a 200x300 view gives 0.5.
            if ((position & FIT) != 0 && getWidth() > 0 && getHeight() > 0) {
                scale = Math.min(1, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
            }
            moveMatrix.setScale(scale, scale);
            // Continuing the example, x = (200 - 200) / 2 = 0 and y = (300 - 100) / 2 = 100.
            moveMatrix.postTranslate((position & CENTER_HORIZONTAL) != 0 ? (getWidth() - sticker.getWidth() * scale) / 2 : 0,
                    (position & CENTER_VERTICAL) != 0 ? (getHeight() - sticker.getHeight() * scale) / 2 : 0);
            sticker.setMatrix(moveMatrix);
            stickers.add(sticker);
            // The listener hears of the sticker before it becomes the current one.
            stickerListener.onStickerAdded(sticker);
        }
        setCurrentSticker(sticker);
    }

    /**
     * Zooms and rotates the current sticker about its middle, following the finger on the
     * zoom handle.
     */
    public void handleCurrentStickerMove(MotionEvent event) {
        // pivot is the sticker's middle as mapped when the handle was pressed. Scale and angle are
        // measured from there to the finger.
        transformCurrentSticker(pivot.x, pivot.y, event.getX(), event.getY());
    }

    /**
     * The callers resize this layer to the photo's box, centred in the same place, so each
     * sticker moves by half the change to stay where it was on screen.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (StickerItem sticker : stickers) {
            // Example: when the width grows from 800 to 1000, every sticker moves 100 px right.
            sticker.getMatrix().postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem sticker : stickers) {
            canvas.save();
            // A flip is drawn about the sticker's own middle and kept out of its matrix, so that
            // getRotation() and isInside() read a plain rotation.
            if (sticker.isFlippedHorizontally() || sticker.isFlippedVertically()) {
                // The canvas gets the matrix, then the flip, then the inverse. draw() adds the
                // matrix again, so the net result is the flip about the middle, then the matrix.
                canvas.concat(sticker.getMatrix());
                canvas.scale(sticker.isFlippedHorizontally() ? -1 : 1, sticker.isFlippedVertically() ? -1 : 1,
                        sticker.getWidth() / 2f, sticker.getHeight() / 2f);
                sticker.getMatrix().invert(flipMatrix);
                canvas.concat(flipMatrix);
            }
            sticker.draw(canvas);
            canvas.restore();
        }
        if (currentSticker != null && !locked) {
            // The corners are in view coordinates, so the border follows rotation and flip-free
            // scale.
            mapCorners(currentSticker);
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], borderPaint);
            canvas.drawLine(corners[0], corners[1], corners[4], corners[5], borderPaint);
            canvas.drawLine(corners[2], corners[3], corners[6], corners[7], borderPaint);
            canvas.drawLine(corners[4], corners[5], corners[6], corners[7], borderPaint);
            // Handle i sits on corner i, at corners[2i] and corners[2i + 1].
            for (int i = 0; i < handles.length; i++) {
                if (handles[i] != null) {
                    drawHandle(canvas, i, corners[2 * i], corners[2 * i + 1]);
                }
            }
        }
    }

    /**
     * A dark disc with a white mark: a cross to delete, a plus to flip, a diagonal to zoom.
     */
    private void drawHandle(Canvas canvas, int corner, float x, float y) {
        float mark = handleRadius / 2;
        // 0xCC is about 80 percent opacity.
        handlePaint.setColor(0xCC333333);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        handlePaint.setColor(Color.WHITE);
        if (corner == 1) {
            canvas.drawLine(x - mark, y, x + mark, y, handlePaint);
            canvas.drawLine(x, y - mark, x, y + mark, handlePaint);
        } else {
            canvas.drawLine(x - mark, y - mark, x + mark, y + mark, handlePaint);
            if (corner == 0) {
                canvas.drawLine(x - mark, y + mark, x + mark, y - mark, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // Returning false on down means this view gets no more of the gesture, and views under
            // it can take the touch.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Handles are tried before stickers, so a handle over another sticker still wins.
                currentHandle = findHandle(downX, downY);
                if (currentHandle != null) {
                    mode = MODE_HANDLE;
                    currentSticker.mapCenter(pivot, point, unmapped);
                    startTransform(pivot.x, pivot.y, downX, downY);
                    currentHandle.onDown(this, event);
                } else {
                    // Touching empty space clears the current sticker.
                    currentSticker = findSticker(downX, downY);
                    mode = currentSticker != null ? MODE_DRAG : MODE_NONE;
                    if (currentSticker != null) {
                        downMatrix.set(currentSticker.getMatrix());
                    }
                }
                if (currentSticker != null) {
                    stickerListener.onStickerTouchedDown(currentSticker);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. A handle gesture is not interrupted, and
                // the pinch always works on the current sticker, wherever the second finger lands.
                if (currentSticker != null && mode != MODE_HANDLE && event.getPointerCount() == 2) {
                    mode = MODE_ZOOM;
                    // The pinch turns about the fingers' first midpoint, which does not move with
                    // them.
                    pivot.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startTransform(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    stickerListener.onStickerZoomStarted(currentSticker);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    moveMatrix.set(downMatrix);
                    // Offsetting the start matrix by the total travel keeps the sticker exactly
                    // under the finger.
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(moveMatrix);
                    if (constrained) {
                        keepInside(currentSticker);
                    }
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                    transformCurrentSticker(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                } else if (mode == MODE_HANDLE) {
                    currentHandle.onMove(this, event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch, and the finger left down does not start a
                // drag.
                if (mode == MODE_ZOOM) {
                    stickerListener.onStickerZoomFinished(currentSticker);
                    reportRotation();
                    mode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_HANDLE) {
                    currentHandle.onUp(this, event);
                    reportRotation();
                } else if (mode == MODE_DRAG) {
                    // Travel beyond the touch slop counts as a drag; anything within it counts as
                    // a click.
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        stickerListener.onStickerDragFinished(currentSticker);
                    } else {
                        stickerListener.onStickerClicked(currentSticker);
                        // A double tap is the same sticker clicked again within the timeout.
                        if (currentSticker == lastClickedSticker
                                && event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                            stickerListener.onStickerDoubleTapped(currentSticker);
                        }
                        // Each click becomes the reference for the next one, so three quick taps
                        // give two double taps.
                        lastClickedSticker = currentSticker;
                        lastClickTime = event.getEventTime();
                    }
                }
                // Every gesture, the handle gesture included, ends here.
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        // The view redraws on every event, so the border and handles follow the sticker.
        invalidate();
        // Returning true keeps the rest of the gesture coming, even one that began on empty space.
        return true;
    }

    /**
     * Records the current sticker's matrix and the distance and angle from (x0, y0) to (x1, y1)
     * that later moves are measured against; the sticker turns about pivot.
     */
    private void startTransform(float x0, float y0, float x1, float y1) {
        downMatrix.set(currentSticker.getMatrix());
        // A distance of 0 makes transformCurrentSticker do nothing, which avoids dividing by zero.
        downDistance = (float) Math.hypot(x1 - x0, y1 - y0);
        downAngle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    private void transformCurrentSticker(float x0, float y0, float x1, float y1) {
        if (currentSticker == null || downDistance == 0) {
            return;
        }
        // Example: fingers 100 px apart at the start and 150 px now give a scale of 1.5. A line
        // turning from 0 to 90 degrees turns the sticker 90 degrees.
        float scale = (float) Math.hypot(x1 - x0, y1 - y0) / downDistance;
        float angle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0)) - downAngle;
        moveMatrix.set(downMatrix);
        // A uniform scale and a rotation about the same pivot commute, so the order of these two
        // steps does not matter.
        moveMatrix.postScale(scale, scale, pivot.x, pivot.y);
        moveMatrix.postRotate(angle, pivot.x, pivot.y);
        currentSticker.setMatrix(moveMatrix);
    }

    private void reportRotation() {
        // The rotation is reported only when the angle differs from that of the matrix at the
        // start.
        if (currentSticker != null && currentSticker.getRotation() != currentSticker.calculateRotation(downMatrix)) {
            stickerListener.onStickerRotated(currentSticker);
        }
    }

    /**
     * Only the middle is kept inside the view; the rest of the sticker may hang over the edge.
     */
    private void keepInside(StickerItem sticker) {
        sticker.mapCenter(pivot, point, unmapped);
        // Example: a middle at x = -30 gives dx = 30, which pulls it back onto the left edge.
        float dx = Math.max(0, Math.min(getWidth(), pivot.x)) - pivot.x;
        float dy = Math.max(0, Math.min(getHeight(), pivot.y)) - pivot.y;
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /**
     * Writes the sticker's corners in view coordinates: top-left, top-right, bottom-left,
     * bottom-right.
     */
    private void mapCorners(StickerItem sticker) {
        // These are the sticker's own corners, in the order that handles[] uses.
        float[] src = {0, 0, sticker.getWidth(), 0, 0, sticker.getHeight(), sticker.getWidth(), sticker.getHeight()};
        sticker.mapPoints(corners, src);
    }

    private StickerTouchListener findHandle(float x, float y) {
        if (currentSticker != null) {
            mapCorners(currentSticker);
            for (int i = 0; i < handles.length; i++) {
                if (handles[i] != null && Math.hypot(corners[2 * i] - x, corners[2 * i + 1] - y) <= handleRadius) {
                    return handles[i];
                }
            }
        }
        return null;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private StickerItem findSticker(float x, float y) {
        point[0] = x;
        point[1] = y;
        // The search runs from the end because later stickers are drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).isInside(point)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Events of the stickers in the view. Each screen overrides only those it needs.
     */
    public interface StickerViewListener {
        default void onStickerAdded(StickerItem sticker) {
        }

        default void onStickerClicked(StickerItem sticker) {
        }

        default void onStickerDeleted(StickerItem sticker) {
        }

        default void onStickerDragFinished(StickerItem sticker) {
        }

        default void onStickerTouchedDown(StickerItem sticker) {
        }

        default void onStickerZoomStarted(StickerItem sticker) {
        }

        default void onStickerZoomFinished(StickerItem sticker) {
        }

        default void onStickerRotated(StickerItem sticker) {
        }

        default void onStickerFlipped(StickerItem sticker) {
        }

        default void onStickerDoubleTapped(StickerItem sticker) {
        }
    }
}
