/*
 * Computes the axis-aligned bounding box of a flat x,y point array into the given RectF, rounding
 * each coordinate to one decimal place first.
 */
package dhn.test.android.stickerview;

import android.graphics.RectF;

class RectUtils {
	public static void calculateBounds(RectF rect, float[] points) {
		// Infinite start values let the first point set every edge; an empty array leaves the
		// edges at infinity.
		rect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

		for (int i = 1; i < points.length; i += 2) {
			// Rounds to one decimal: 12.34 becomes 123.4, rounds to 123, then divides back to
			// 12.3.
			float x = Math.round(points[i - 1] * 10) / 10f;
			float y = Math.round(points[i] * 10) / 10f;
			rect.left = x < rect.left ? x : rect.left;
			rect.top = y < rect.top ? y : rect.top;
			rect.right = x > rect.right ? x : rect.right;
			rect.bottom = y > rect.bottom ? y : rect.bottom;
		}

		rect.sort();
	}
}
