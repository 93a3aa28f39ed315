package dhn.test.android.stickerview;

import android.view.MotionEvent;

/**
 * Default touch handling: down is ignored, move is passed to the view, and up reports the current
 * sticker if a sticker listener is set.
 */
public class StickerTouchAdapter implements StickerTouchListener {

    @Override
    public void onDown(StickerView stickerView, MotionEvent motionEvent) {

    }

    @Override
    public void onMove(StickerView stickerView, MotionEvent motionEvent) {
        stickerView.handleCurrentStickerMove(motionEvent);
    }

    @Override
    public void onUp(StickerView stickerView, MotionEvent motionEvent) {
        if (stickerView.getStickerListener() != null) {
            stickerView.getStickerListener().onStickerZoomFinished(stickerView.getCurrentSticker());
        }
    }
}
