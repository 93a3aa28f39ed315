package dhn.test.android.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns a plain frame bitmap, which has no nine-patch chunk of its own, into a NinePatchDrawable.
 */
public class NinePatchUtils {
    /**
     * This region colour means "not one solid colour", so every region is drawn from the bitmap.
     */
    private static final int NO_COLOR = 0x00000001;

    /**
     * The middle third of each side stretches and the four corner thirds keep their size, so the
     * frame fits any view while its corners stay sharp.
     */
    public static NinePatchDrawable createNinePatch(Resources res, Bitmap bitmap) {
        // Example: a width of 90 gives divisions at 30 and 60, so each third is 30 px wide.
        int[] xDivs = {bitmap.getWidth() / 3, bitmap.getWidth() * 2 / 3};
        int[] yDivs = {bitmap.getHeight() / 3, bitmap.getHeight() * 2 / 3};
        // Two divisions per axis make 3 x 3 = 9 regions, and each region needs one colour.
        int colors = (xDivs.length + 1) * (yDivs.length + 1);

        // The chunk is the serialized Res_png_9patch: a 32-byte header in native byte order, then
        // the x divisions, the y divisions and one colour per region.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors))
                .order(ByteOrder.nativeOrder());
        // The wasDeserialized byte must be 0 in the serialized form.
        chunk.put((byte) 0);
        chunk.put((byte) xDivs.length);
        chunk.put((byte) yDivs.length);
        chunk.put((byte) colors);
        // Offsets are counted from the start of the chunk: x divisions at 32, y divisions after
        // them, colours after both.
        chunk.putInt(32);
        chunk.putInt(32 + 4 * xDivs.length);
        // Padding left, right, top and bottom.
        chunk.putInt(0).putInt(0).putInt(0).putInt(0);
        chunk.putInt(32 + 4 * (xDivs.length + yDivs.length));
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            chunk.putInt(NO_COLOR);
        }
        // The empty Rect gives the drawable no padding.
        return new NinePatchDrawable(res, bitmap, chunk.array(), new Rect(), null);
    }
}
