package dhn.test.android.color;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour-matrix filters for the editor's adjustment bar. Each one leaves the picture unchanged at
 * its neutral value: 0, or 255 for temperature.
 */
public class ColorFilterUtils {

    /**
     * value runs from -100 to 100 and is added to red, green and blue on the 0..255 scale.
     */
    public static ColorFilter adjustBrightness(int value) {
        // The fifth column of each colour row is an offset on the 0..255 scale, and alpha is
        // untouched. Example: value 20 turns a red of 100 into 120.
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * value runs from -100 (grey) through 0 to 100 (twice the saturation).
     */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix cm = new ColorMatrix();
        // Float division keeps fractions: -100 gives 0 (grey), 50 gives 1.5. Integer division
        // would give only -1, 0 or 1.
        cm.setSaturation(1 + value / 100f);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * value runs from -100 to 100 in photographic stops of 1/100: -100 halves every channel and
     * 100 doubles it.
     */
    public static ColorFilter adjustExposure(float value) {
        // Example: 50 gives 2^0.5, about 1.41; -100 gives 0.5; 0 gives 1.
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * value runs from -100 to 100, a hue rotation of -180 to 180 degrees that keeps luminance.
     */
    public static ColorFilter adjustHue(float value) {
        // The factor 1.8 maps -100..100 onto -180..180 degrees.
        double radians = Math.toRadians(value * 1.8f);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // These weights sum to 1, and each row's sine terms cancel, so every row sums to 1 and
        // greys stay grey at any angle.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        ColorMatrix cm = new ColorMatrix(new float[]{
                lumR + cos * (1 - lumR) - sin * lumR, lumG - cos * lumG - sin * lumG, lumB - cos * lumB + sin * (1 - lumB), 0, 0,
                lumR - cos * lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB - cos * lumB - sin * 0.283f, 0, 0,
                lumR - cos * lumR - sin * (1 - lumR), lumG - cos * lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * value runs from 0 (cool) through 255 (neutral) to 510 (warm): warmth raises red and lowers
     * blue by up to 30 percent.
     */
    public static ColorFilter adjustTemperature(int value) {
        // Example: 510 gives 0.3 (red x1.3, blue x0.7), 0 gives -0.3, and 255 gives 0.
        float warmth = (value - 255) / 255f * 0.3f;
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(1 + warmth, 1, 1 - warmth, 1);
        return new ColorMatrixColorFilter(cm);
    }
}
