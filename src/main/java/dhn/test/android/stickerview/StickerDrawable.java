package dhn.test.android.stickerview;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * A sticker drawn from a drawable at the drawable's intrinsic size.
 */
public class StickerDrawable extends StickerItem {
    private final Drawable drawable;

    public StickerDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * The sticker's level from 0 (invisible) to 255 (opaque), as the seek bar sets it.
     */
    public StickerDrawable setAlpha(int alpha) {
        // This changes the wrapped drawable; call StickerView.updateSticker afterwards to redraw.
        drawable.setAlpha(alpha);
        return this;
    }

    /**
     * Paints every visible pixel in color, keeping the drawable's own transparency.
     */
    public StickerDrawable setTintColor(int color) {
        // SRC_IN keeps the drawable's alpha and replaces its colour; a new tint replaces any
        // earlier one.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep this sticker's matrix from reaching later drawing.
        canvas.save();
        canvas.concat(getMatrix());
        // The bounds are always the intrinsic size; the sticker's matrix does all scaling and
        // placement.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        // A drawable with no intrinsic size returns -1 here, so the sticker then has no area.
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }
}
