// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter (GPUImage for Android, OpenGL
// ES): the colour lookup done on the CPU for GPUImage.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter {

    private Bitmap lookup;

    public GPUImageLookupFilter() {
    }

    /**
     * The lookup table: a 512x512 image (any size in the same proportions) of 8x8 tiles of 64x64
     * cells. Blue picks the tile, red the cell column and green the cell row.
     */
    public void setBitmap(Bitmap bitmap) {
        lookup = bitmap;
    }

    /** Maps every pixel through the table, blending the two tiles nearest its blue; alpha is kept. */
    Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int lw = lookup.getWidth();
        int lh = lookup.getHeight();
        int[] table = new int[lw * lh];
        lookup.getPixels(table, 0, lw, 0, 0, lw, lh);
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Red and green are rounded to the nearest cell, whereas GPUImage's shader samples
            // continuously between cells.
            int cellX = Math.round(((p >> 16) & 0xff) * 63 / 255f);
            int cellY = Math.round(((p >> 8) & 0xff) * 63 / 255f);
            float blue = (p & 0xff) * 63 / 255f;
            int tile = (int) blue;
            float mix = blue - tile;
            int c1 = cell(table, lw, lh, tile, cellX, cellY);
            int c2 = cell(table, lw, lh, Math.min(tile + 1, 63), cellX, cellY);
            int r = Math.round(((c1 >> 16) & 0xff) * (1 - mix) + ((c2 >> 16) & 0xff) * mix);
            int g = Math.round(((c1 >> 8) & 0xff) * (1 - mix) + ((c2 >> 8) & 0xff) * mix);
            int b = Math.round((c1 & 0xff) * (1 - mix) + (c2 & 0xff) * mix);
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** The colour at the centre of cell (x, y) of the given tile. */
    private static int cell(int[] table, int lw, int lh, int tile, int x, int y) {
        int px = (int) (((tile % 8) * 64 + x + 0.5f) * lw / 512f);
        int py = (int) (((tile / 8) * 64 + y + 0.5f) * lh / 512f);
        return table[py * lw + px];
    }
}
