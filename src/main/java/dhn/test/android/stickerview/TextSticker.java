/*
 * Text sticker drawn over a background drawable whose intrinsic size sets the sticker size.
 * Setters change paint, text or bounds but do not rebuild the layout; updateLayout() shrinks the
 * text until it fits the bounds and builds the StaticLayout that draw() paints. draw() needs
 * updateLayout() to have run first, since textLayout is only assigned there. The text is held in
 * an internal TextView and read back through getText().
 */
package dhn.test.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

public class TextSticker extends StickerItem {
    private final Context context;
    private final TextPaint textPaint;
    private final Rect drawableBounds;
    private final Rect textBounds;
    private StaticLayout textLayout;
    private Drawable drawable;
    private TextView textView;

    private float minTextSize;
    private float textSize;
    private Alignment alignment;

    private boolean autoFit = true;

    //TextView Values
    private float lineMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private int maxLines = 30;

    public TextSticker(@NonNull Context context) {
        this(context, null);
    }

    /**
     * With no drawable the transparent background resource is used; it must be set before the
     * bounds below, which read its intrinsic size.
     */
    public TextSticker(@NonNull Context context, Drawable drawable) {
        this.context = context;
        textView = new TextView(this.context);
        this.drawable = drawable;

        if (drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text bounds start equal to the drawable bounds, so the text may fill the whole sticker.
        drawableBounds = new Rect(0, 0, getWidth(), getHeight());
        textBounds = new Rect(0, 0, getWidth(), getHeight());

        // Sizes are given in sp and stored in px: with a scaledDensity of 2, 6 becomes 12px and 32
        // becomes 64px.
        minTextSize = toScaledPx(6);
        textSize = toScaledPx(32);
        alignment = Alignment.ALIGN_CENTER;
        textPaint.setTextSize(textSize);
    }

    private float toScaledPx(float value) {
        return value * this.context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Changes textPaint's size as a side effect; updateLayout() sets the final size again after
     * measuring.
     */
    protected int measureTextHeight(CharSequence text, int width, float textSize) {
        textPaint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, textPaint, width, Alignment.ALIGN_NORMAL, lineMultiplier, lineSpacingExtra, true);

        return layout.getHeight();
    }

    public Typeface getTypeface() {
        textPaint.getTypeface();
        return textPaint.getTypeface();
    }

    /**
     * Takes sp, stores the px size read back from the paint, and becomes the starting size for the
     * next updateLayout().
     */
    public TextSticker setTextSize(float textSize) {
        textPaint.setTextSize(toScaledPx(textSize));
        this.textSize = textPaint.getTextSize();
        return this;
    }

    /**
     * The extra space between lines, in px. Call updateLayout() afterwards.
     */
    public TextSticker setLineSpacing(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
        return this;
    }

    public TextSticker setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        return this;
    }

    public TextSticker setShadowLayer(int radius, int dx, int dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        return this;
    }

    /**
     * Resets both bounds to the new drawable's intrinsic size.
     */
    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawableBounds.set(0, 0, getWidth(), getHeight());
        textBounds.set(0, 0, getWidth(), getHeight());
        return this;
    }

    public TextSticker setAlignment(Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * A null text is ignored and the previous text stays.
     */
    public TextSticker setText(String text) {
        if (text != null) {
            textView.setText(text);
        }
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Matrix matrix = getMatrix();
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.setBounds(drawableBounds);
            drawable.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        canvas.concat(matrix);
        // Full-width text bounds use the sticker height for centring; otherwise the layout is
        // offset to the text bounds and centred within their height.
        if (textBounds.width() == getWidth()) {
            canvas.translate(0, (getHeight() / 2) - (textLayout.getHeight() / 2));
        } else {
            canvas.translate(textBounds.left, (textBounds.top + (textBounds.height() / 2) - (textLayout.getHeight() / 2)));
        }
        textLayout.draw(canvas);
        canvas.restore();
    }

    public TextSticker setMinTextSize(float minTextSize) {
        this.minTextSize = toScaledPx(minTextSize);
        return this;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setShader(null);
        textPaint.setColor(color);
        return this;
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Does nothing when there is no text or the bounds or size are zero, leaving any earlier
     * layout in place.
     */
    public TextSticker updateLayout() {
        int availableHeightPixels = textBounds.height();
        int availableWidthPixels = textBounds.width();
        CharSequence text = getText();

        if (text != null && text.length() > 0
                && availableHeightPixels > 0 && availableWidthPixels > 0
                && textSize > 0) {
            // Shrink the text until it fits; at the minimum size, ellipsize the last visible line
            float targetTextSize = textSize;
            int targetTextHeight = measureTextHeight(text, availableWidthPixels, targetTextSize);
            // Steps down 2px at a time and clamps at the minimum: from 64 with a minimum of 12 it
            // tries 64, 62, down to 12.
            while (targetTextHeight > availableHeightPixels && targetTextSize > minTextSize) {
                targetTextSize = Math.max(targetTextSize - 2, minTextSize);
                targetTextHeight = measureTextHeight(text, availableWidthPixels, targetTextSize);
            }

            // Even the minimum size overflows, so the text is cut at the line above the one that
            // reaches the bottom edge and ended with an ellipsis.
            if (targetTextSize == minTextSize && targetTextHeight > availableHeightPixels) {
                TextPaint textPaintClone = new TextPaint(textPaint);
                textPaintClone.setTextSize(targetTextSize);
                StaticLayout layout = new StaticLayout(text, textPaintClone, availableWidthPixels, Alignment.ALIGN_NORMAL, lineMultiplier, lineSpacingExtra, false);

                if (layout.getLineCount() > 0) {
                    int lastLine = layout.getLineForVertical(availableHeightPixels) - 1;
                    if (lastLine >= 0) {
                        int start = layout.getLineStart(lastLine);
                        int end = layout.getLineEnd(lastLine);
                        float lineWidth = layout.getLineWidth(lastLine);
                        float ellipsisWidth = textPaintClone.measureText("\u2026");

                        // Drops characters from the end of that line one per pass until the line
                        // plus the ellipsis fits the width.
                        while (availableWidthPixels < lineWidth + ellipsisWidth) {
                            lineWidth = textPaintClone.measureText(text.subSequence(start, --end + 1).toString());
                        }
                        // Replaces the stored text, so getText() now returns the shortened
                        // version.
                        setText(text.subSequence(0, end) + "\u2026");
                    }
                }
            }

            textPaint.setTextSize(targetTextSize);

            // Reads the text from the TextView so the ellipsized version from above is laid out.
            textLayout = new StaticLayout(textView.getText(), textPaint, textBounds.width(), alignment, lineMultiplier, lineSpacingExtra, true);
        }

        return this;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        // Width and height are the drawable's intrinsic size, so a drawable must be set.
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }
}
