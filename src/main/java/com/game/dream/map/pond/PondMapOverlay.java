/*
 * Draws pond outlines onto the minimap, the scrolling world map and the whole-world overview
 * bitmap. The entry points differ only in how they turn a pond's world centre into canvas
 * coordinates and in the scale and stroke width they use. drawPond then moves the canvas to that
 * point, rotates it by the pond angle and draws a filled shape plus an outline built by
 * PondShapeUtil. Null or empty pond lists draw nothing.
 */
package com.game.dream.map.pond;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/** 小地图、大地图、地图集中池塘轮廓。 */
public final class PondMapOverlay {
    private static final int FILL = Color.rgb(58, 102, 82);
    private static final int STROKE = Color.rgb(95, 145, 118);

    private PondMapOverlay() {
    }

    /** 小地图：居中于玩家 */
    public static void drawOnMinimap(Canvas canvas, List<PondInstance> ponds,
                                     float playerWorldX, float playerWorldY,
                                     float centerX, float centerY, float viewScale) {
        if (ponds == null || ponds.isEmpty()) {
            return;
        }
        // New paints are built on every call and shared by all ponds drawn in it.
        Paint fill = buildFillPaint();
        Paint stroke = buildStrokePaint(1.5f);
        for (PondInstance p : ponds) {
            // The offset from the player is scaled and added to the minimap centre, so the player
            // sits at centerX, centerY.
            float sx = centerX + (p.centerX - playerWorldX) * viewScale;
            float sy = centerY + (p.centerY - playerWorldY) * viewScale;
            drawPond(canvas, sx, sy, p, viewScale, fill, stroke);
        }
    }

    /** 大地图：平移原点对齐视图左上角 */
    public static void drawOnWorldMap(Canvas canvas, List<PondInstance> ponds,
                                      float viewScale, float panWorldX, float panWorldY,
                                      float mapViewLeft, float mapViewTop) {
        if (ponds == null || ponds.isEmpty()) {
            return;
        }
        Paint fill = buildFillPaint();
        Paint stroke = buildStrokePaint(2f);
        for (PondInstance p : ponds) {
            // panWorldX, panWorldY is the world point shown at the view's top-left corner.
            float sx = mapViewLeft + (p.centerX - panWorldX) * viewScale;
            float sy = mapViewTop + (p.centerY - panWorldY) * viewScale;
            drawPond(canvas, sx, sy, p, viewScale, fill, stroke);
        }
    }

    /** 地图集整图：世界坐标乘以 scale，过小的池塘放大到最小可见尺寸 */
    public static void drawOnOverviewBitmap(Canvas canvas, List<PondInstance> ponds, float scale) {
        if (ponds == null || ponds.isEmpty()) {
            return;
        }
        Paint fill = buildFillPaint();
        Paint stroke = buildStrokePaint(1f);
        for (PondInstance p : ponds) {
            // The overview bitmap's origin is the world origin, so no offset applies.
            float sx = p.centerX * scale;
            float sy = p.centerY * scale;
            float dotMin = Math.max(4f, Math.max(p.radiusA, p.radiusB) * scale);
            float pondScale = scale;
            if (p.radiusA * scale < dotMin || p.radiusB * scale < dotMin) {
                pondScale = dotMin / Math.max(p.radiusA, p.radiusB);
            }
            drawPond(canvas, sx, sy, p, pondScale, fill, stroke);
        }
    }

    private static void drawPond(Canvas canvas, float sx, float sy, PondInstance p,
                                 float viewScale, Paint fill, Paint stroke) {
        float a = p.radiusA * viewScale;
        float b = p.radiusB * viewScale;
        // Ponds smaller than one pixel on both axes are skipped.
        if (a < 1f && b < 1f) {
            return;
        }
        // save and restore bracket the translate and rotate, so the next pond starts from an
        // untouched canvas.
        canvas.save();
        canvas.translate(sx, sy);
        // Canvas rotation takes degrees, while the pond angle is in radians, as in localToWorld.
        canvas.rotate((float) Math.toDegrees(p.angle));
        if (p.shapeType == PondShapeType.CIRCLE) {
            float m = Math.max(a, b);
            a = b = m;
        }
        PondShapeUtil.drawLocalShape(canvas, p.shapeType, a, b, p.cornerFrac, fill);
        // The outline is built as its own path from the same dimensions, so it traces the edge of
        // the fill.
        Path strokePath = new Path();
        PondShapeUtil.buildLocalPath(strokePath, p.shapeType, a, b, p.cornerFrac);
        canvas.drawPath(strokePath, stroke);
        canvas.restore();
    }

    private static Paint buildFillPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(FILL);
        return p;
    }

    private static Paint buildStrokePaint(float width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
        p.setColor(STROKE);
        return p;
    }
}
