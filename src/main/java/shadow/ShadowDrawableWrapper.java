/*
 * A subclass of appcompat's DrawableWrapper holding the shadow padding formulas. The horizontal
 * padding is the shadow size; the vertical padding is 1.5 times it. Either can add (1 - cos 45°)
 * of the corner radius, which is how far the 45° point of a quarter circle sits in from its
 * bounding square.
 */
package shadow;

import android.graphics.Rect;

public class ShadowDrawableWrapper extends androidx.appcompat.graphics.drawable.DrawableWrapper {
    /**
     * cos 45° is about 0.7071, so 1 - COS_45 adds about 0.2929 of the corner radius.
     */
    static final double COS_45 = Math.cos(Math.toRadians(45));

    /**
     * Returns {@code maxShadowSize}, plus (1 - cos 45°) times {@code radius}
     * when {@code addPaddingForCorners} is set.
     */
    public static float calculateHorizontalPadding(float maxShadowSize, float radius,
                                                    boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // Example: maxShadowSize 4 and radius 10 give 4 + 2.93 = 6.93.
            return (float) (maxShadowSize + (1 - COS_45) * radius);
        } else {
            return maxShadowSize;
        }
    }

    /**
     * Same as {@link #calculateHorizontalPadding(float, float, boolean)}, with
     * {@code maxShadowSize} scaled by 1.5.
     */
    public static float calculateVerticalPadding(float maxShadowSize, float radius,
                                                  boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // Example: maxShadowSize 4 and radius 10 give 6 + 2.93 = 8.93; without corner padding
            // the result is 6.
            return (float) (maxShadowSize * 1.5f + (1 - COS_45) * radius);
        } else {
            return maxShadowSize * 1.5f;
        }
    }

    public void setShadowSize(float shadowSize, float maxShadowSize) {
        throw null;
    }

    public final void a(float radius) {
        throw null;
    }

    public float b() {
        throw null;
    }

    public void b(float size) {
        throw null;
    }

    @Override
    public boolean getPadding(Rect padding) {
        throw null;
    }

    /**
     * It passes null as the wrapped drawable, and because it is protected, only subclasses or this
     * package can create one.
     */
    protected ShadowDrawableWrapper() {
        super(null);
    }
}
