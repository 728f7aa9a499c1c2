/*
 * Immutable rectangle in view coordinates that stores its four edges and derives width and height
 * from them.
 */
package com.hikvision.open.hikvideoplayer;

import android.support.annotation.Keep;

/**
 * 矩形区域（视图坐标）
 */
@Keep
public class CustomRect {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public CustomRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    /**
     * Derived, not stored: edges (10, 0, 30, 5) give width 20 and height 5, and nothing stops a
     * negative result when right < left.
     */
    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }
}
