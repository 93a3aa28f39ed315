// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (GPUImage for Android renders through
// OpenGL ES, which this host lacks): applies the set filter to the set image on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap; the set image is left as it was. */
    public Bitmap getBitmapWithFilterApplied() {
        // Unlike GPUImage, no default filter exists.
        return filter.apply(image);
    }
}
