/*
 * Provides the pond geometry shared by hit testing, terrain stamping and vector drawing.
 * Everything works in a local frame centred on the pond with half-extents halfA and halfB, and
 * worldToLocal and localToWorld convert between frames using the pond's angle. containsLocal and
 * buildLocalPath pick the same outline for each type: an oval, a circle on the larger half-extent,
 * a rounded rectangle, or a regular pentagon or hexagon whose corners are replaced by short
 * curves. Polygon hit tests and paths use one shared point list, so the drawn edge matches
 * collisions and stamped tiles.
 */
package com.game.dream.map.pond;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.game.dream.map.TerrainStampUtil;


/**
 * 几何拓扑：碰撞、瓦片烙印、矢量绘制共用。
 * 多边形为规则形 + 角圆弧；池水碰撞与地形烙印轮廓一致。
 */
public final class PondShapeUtil {
    /**
     * Each rounded polygon corner becomes 7 points, so a pentagon outline holds 35.
     */
    private static final int CORNER_ARC_SEGMENTS = 6;

    private PondShapeUtil() {
    }

    /**
     * The radius is the smaller half-extent times cornerFrac clamped to 0.12–0.48: half-extents 10
     * and 6 give 1.8 at 0.3, and 2.88 at any value above 0.48.
     */
    public static float cornerRadius(float halfW, float halfH, float cornerFrac) {
        return Math.min(halfW, halfH) * Math.max(0.12f, Math.min(cornerFrac, 0.48f));
    }

    /** 局部坐标外接半径加 40 余量（用于包围判断）。 */
    public static float boundRadius(PondShapeType type, float halfW, float halfH) {
        switch (type) {
            case CIRCLE:
                return Math.max(halfW, halfH) + 40f;
            case ROUND_RECT:
                // A rectangle's farthest point is its corner, at the diagonal of the half-extents.
                return (float) Math.hypot(halfW, halfH) + 40f;
            default:
                // Oval and polygon vertices lie within the larger half-extent, so that half-extent
                // bounds them.
                return Math.max(halfW, halfH) + 40f;
        }
    }

    private static int regularPolygonSides(PondShapeType type) {
        switch (type) {
            case ROUND_PENTAGON:
                return 5;
            case ROUND_HEXAGON:
                return 6;
            // Only pentagon and hexagon reach this through the callers; any other type gets 5.
            default:
                return 5;
        }
    }

    /** 局部坐标下的碰撞（与 {@link #buildLocalPath} 轮廓一致）。 */
    public static boolean containsLocal(
            PondShapeType type,
            float localX,
            float localY,
            float halfA,
            float halfB,
            float cornerFrac
    ) {
        switch (type) {
            case CIRCLE: {
                float r = Math.max(halfA, halfB);
                return localX * localX + localY * localY <= r * r;
            }
            case ROUND_RECT:
                return inRoundedRect(localX, localY, halfA, halfB, cornerRadius(halfA, halfB, cornerFrac));
            case ROUND_PENTAGON:
            case ROUND_HEXAGON:
                return inRoundedPolygon(localX, localY, halfA, halfB, regularPolygonSides(type), cornerRadius(halfA, halfB, cornerFrac));
            default:
                // The default branch covers OVAL; non-positive half-extents contain nothing.
                if (halfA <= 0f || halfB <= 0f) {
                    return false;
                }
                return localX * localX / (halfA * halfA) + localY * localY / (halfB * halfB) <= 1f;
        }
    }

    public static boolean containsWorld(
            PondShapeType type,
            float worldX,
            float worldY,
            float centerX,
            float centerY,
            float radiusA,
            float radiusB,
            float angle,
            float swimAreaScale,
            float cornerFrac
    ) {
        float[] local = worldToLocal(worldX, worldY, centerX, centerY, angle);
        // Dividing by swimAreaScale tests against an outline scaled by it; 0.93 shrinks the pond
        // to its swim area, as PondInstance.contains does by multiplying the radii.
        float lx = local[0] / swimAreaScale;
        float ly = local[1] / swimAreaScale;
        return containsLocal(type, lx, ly, radiusA, radiusB, cornerFrac);
    }

    public static float[] worldToLocal(float worldX, float worldY, float centerX, float centerY, float angle) {
        float dx = worldX - centerX;
        float dy = worldY - centerY;
        // Rotating by the negative angle undoes localToWorld, so a round trip returns the original
        // point.
        float cos = (float) Math.cos(-angle);
        float sin = (float) Math.sin(-angle);
        return new float[] { dx * cos - dy * sin, dx * sin + dy * cos };
    }

    public static void localToWorld(float localX, float localY, float centerX, float centerY, float angle, float[] out) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        out[0] = centerX + localX * cos - localY * sin;
        out[1] = centerY + localX * sin + localY * cos;
    }

    public static void buildLocalPath(Path path, PondShapeType type, float halfA, float halfB, float cornerFrac) {
        // The path is reset first, so a reused Path holds only this outline.
        path.reset();
        switch (type) {
            case CIRCLE: {
                float r = Math.max(halfA, halfB);
                path.addCircle(0f, 0f, r, Path.Direction.CW);
                break;
            }
            case ROUND_RECT: {
                float cr = cornerRadius(halfA, halfB, cornerFrac);
                RectF rect = new RectF(-halfA, -halfB, halfA, halfB);
                path.addRoundRect(rect, cr, cr, Path.Direction.CW);
                break;
            }
            case ROUND_PENTAGON:
            case ROUND_HEXAGON:
                appendRoundedRegularPolygon(path, halfA, halfB, regularPolygonSides(type), cornerRadius(halfA, halfB, cornerFrac));
                break;
            default:
                path.addOval(new RectF(-halfA, -halfB, halfA, halfB), Path.Direction.CW);
                break;
        }
    }

    public static void drawLocalShape(Canvas canvas, PondShapeType type, float halfA, float halfB, float cornerFrac, Paint paint) {
        Path path = new Path();
        buildLocalPath(path, type, halfA, halfB, cornerFrac);
        canvas.drawPath(path, paint);
    }

    public static void stampShape(
            int[][] map,
            int width,
            int height,
            int centerTileX,
            int centerTileY,
            PondShapeType type,
            float halfA,
            float halfB,
            float angle,
            int terrainId,
            boolean onlyPassable,
            boolean allowRoad,
            float cornerFrac
    ) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The scan covers a square of the larger half-extent plus two tiles around the centre
        // tile; tiles beyond it are never touched.
        float ext = Math.max(halfA, halfB);
        int reach = (int) Math.ceil(ext) + 2;
        for (int dy = -reach; dy <= reach; dy++) {
            int y = centerTileY + dy;
            if (y < 0 || y >= height) {
                continue;
            }
            for (int dx = -reach; dx <= reach; dx++) {
                int x = centerTileX + dx;
                if (x < 0 || x >= width) {
                    continue;
                }
                // Tile offsets are rotated by the negative angle, matching worldToLocal, so the
                // stamp follows the same rotated outline as collisions.
                float lx = dx * cos + dy * sin;
                float ly = -dx * sin + dy * cos;
                if (!containsLocal(type, lx, ly, halfA, halfB, cornerFrac)) {
                    continue;
                }
                int current = map[y][x];
                // With onlyPassable false, every tile inside the outline is overwritten; otherwise
                // TerrainStampUtil decides from the current terrain, with allowRoad passed along.
                if (!onlyPassable || TerrainStampUtil.isPondOverwriteOk(current, allowRoad)) {
                    map[y][x] = terrainId;
                }
            }
        }
    }

    private static boolean inRoundedRect(float localX, float localY, float halfW, float halfH, float cornerRadius) {
        float absX = Math.abs(localX);
        float absY = Math.abs(localY);
        // Points outside the bounding rectangle need no further test.
        if (absX > halfW || absY > halfH) {
            return false;
        }
        float cr = Math.min(cornerRadius, Math.min(halfW, halfH));
        float innerW = halfW - cr;
        float innerH = halfH - cr;
        // A point in the vertical or horizontal band of the inner rectangle is already inside.
        if (absX <= innerW || absY <= innerH) {
            return true;
        }
        // Only corner zones remain, tested against a circle at the inner corner: half-extents 10
        // and 6 with radius 1.8 put it at (8.2, 4.2), and (9.5, 5.5) lies 1.84 away, so it is
        // outside.
        float dx = absX - innerW;
        float dy = absY - innerH;
        return dx * dx + dy * dy <= cr * cr;
    }

    private static boolean inRoundedPolygon(float localX, float localY, float halfW, float halfH, int sides, float cornerR) {
        float[][] poly = buildRoundedPolygonPoints(halfW, halfH, sides, cornerR);
        return pointInPolygon(localX, localY, poly);
    }

    private static void appendRoundedRegularPolygon(Path path, float halfW, float halfH, int sides, float cornerR) {
        float[][] pts = buildRoundedPolygonPoints(halfW, halfH, sides, cornerR);
        // Fewer than three points cannot enclose an area, so nothing is added.
        if (pts.length < 3) {
            return;
        }
        path.moveTo(pts[0][0], pts[0][1]);
        for (int i = 1; i < pts.length; i++) {
            path.lineTo(pts[i][0], pts[i][1]);
        }
        path.close();
    }

    private static float[][] buildRoundedPolygonPoints(float halfW, float halfH, int sides, float cornerR) {
        float[] vx = new float[sides];
        float[] vy = new float[sides];
        for (int i = 0; i < sides; i++) {
            // Vertices start at −π/2, the top in the y-down canvas frame, and are stretched by the
            // half-extents, so they lie on the oval with the same half-extents.
            double theta = -Math.PI / 2.0 + i * (Math.PI * 2.0 / sides);
            vx[i] = (float) Math.cos(theta) * halfW;
            vy[i] = (float) Math.sin(theta) * halfH;
        }
        float[][] out = new float[sides * (CORNER_ARC_SEGMENTS + 1)][2];
        int n = 0;
        // The corner radius is further capped at 35% of the smaller half-extent, so a 10 by 6
        // pentagon gets at most 2.1.
        float r = Math.min(cornerR, Math.min(halfW, halfH) * 0.35f);
        for (int i = 0; i < sides; i++) {
            int prev = (i + sides - 1) % sides;
            int next = (i + 1) % sides;
            float ex1 = vx[i] - vx[prev];
            float ey1 = vy[i] - vy[prev];
            float len1 = (float) Math.hypot(ex1, ey1);
            float ex2 = vx[next] - vx[i];
            float ey2 = vy[next] - vy[i];
            float len2 = (float) Math.hypot(ex2, ey2);
            // Coinciding vertices give no edge direction, so such corners are dropped.
            if (len1 < 0.01f || len2 < 0.01f) {
                continue;
            }
            ex1 /= len1;
            ey1 /= len1;
            ex2 /= len2;
            ey2 /= len2;
            // The curve starts r back along the incoming edge and ends r along the outgoing edge,
            // so the straight edges between corners stay intact.
            float sx = vx[i] - ex1 * r;
            float sy = vy[i] - ey1 * r;
            float ex = vx[i] + ex2 * r;
            float ey = vy[i] + ey2 * r;
            // 以顶点为控制点的二次贝塞尔角圆弧
            for (int s = 0; s <= CORNER_ARC_SEGMENTS; s++) {
                // t runs from 0 to 1 inclusive, so both ends of each corner land in the list.
                float t = s / (float) CORNER_ARC_SEGMENTS;
                float mt = 1f - t;
                float px = mt * mt * sx + 2f * mt * t * vx[i] + t * t * ex;
                float py = mt * mt * sy + 2f * mt * t * vy[i] + t * t * ey;
                out[n][0] = px;
                out[n][1] = py;
                n++;
            }
        }
        // Trimming drops the unused slots left by skipped corners.
        if (n < out.length) {
            float[][] trimmed = new float[n][2];
            System.arraycopy(out, 0, trimmed, 0, n);
            return trimmed;
        }
        return out;
    }

    private static boolean pointInPolygon(float x, float y, float[][] poly) {
        boolean inside = false;
        int n = poly.length;
        // Even-odd ray cast: each edge that crosses the horizontal line through the point to the
        // point's right flips inside. j trails i, which closes the loop from the last point to the
        // first.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = poly[i][0];
            float yi = poly[i][1];
            float xj = poly[j][0];
            float yj = poly[j][1];
            boolean cross = ((yi > y) != (yj > y))
                    && (x < (xj - xi) * (y - yi) / ((yj - yi) + 1e-6f) + xi);
            if (cross) {
                inside = !inside;
            }
        }
        return inside;
    }
}
