/*
 * Hit test for touches on canvas-drawn controls.
 */
package com.game.dream.utils;

import android.graphics.Rect;

public final class TouchUtil {

    private TouchUtil() {
    }

    /** 左、上边含，右、下边不含；空矩形永不命中 */
    public static boolean checkIsInTouchRectFloat(Rect rect, float x, float y) {
        return x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom;
    }
}
