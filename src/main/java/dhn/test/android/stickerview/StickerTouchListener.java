/*
 * Callbacks for the down, move and up phases of a touch on a StickerView, each given the view and
 * the event.
 */
package dhn.test.android.stickerview;

import android.view.MotionEvent;

public interface StickerTouchListener {
    void onDown(StickerView stickerView, MotionEvent motionEvent);

    void onMove(StickerView stickerView, MotionEvent motionEvent);

    void onUp(StickerView stickerView, MotionEvent motionEvent);
}
