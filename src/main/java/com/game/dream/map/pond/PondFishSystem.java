/*
 * Process-wide holder of the current map's ponds, serving per-frame fish updates, water hit tests
 * and two render passes. init replaces the list, clear empties it, and update steps every fish
 * with the same delta. Drawing adds the negated camera offset to world coordinates and culls
 * against the view widened by a padding. draw paints water before fish so the fish appear on top.
 * The single list has no synchronization.
 */
package com.game.dream.map.pond;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 水塘鱼系统单例：
 * - 地图加载时 {@link #init(List)} 注入池塘实例；
 * - 每帧 {@link #update(long)} 推进鱼游动；
 * - 渲染：{@link #drawWaterSurfaces}（水面）+ {@link #drawFish}（鱼）。
 */
public class PondFishSystem {

    /**
     * The instance is created eagerly, and the private constructor keeps it the only one.
     */
    private static PondFishSystem instance = new PondFishSystem();
    public static PondFishSystem getInstance() { return instance; }

    private final List<PondInstance> ponds = new ArrayList<PondInstance>();

    private PondFishSystem() {}

    /** 地图加载：注入所有池塘实例（含鱼数组）。 */
    public void init(List<PondInstance> newPonds) {
        // The entries are copied into the owned list, so later edits to the caller's list have no
        // effect, but the PondInstance objects are shared. A null argument leaves no ponds.
        ponds.clear();
        if (newPonds != null) {
            ponds.addAll(newPonds);
        }
    }

    /** 离开地图：清空。 */
    public void clear() {
        ponds.clear();
    }

    public boolean hasPonds() {
        return !ponds.isEmpty();
    }

    public List<PondInstance> getPonds() {
        // The view is read-only, yet it reflects later init or clear calls.
        return Collections.unmodifiableList(ponds);
    }

    /**
     * 世界坐标是否落在任一池塘水域内。
     */
    public boolean isInsideWaterBody(float worldX, float worldY) {
        if (ponds.isEmpty()) {
            return false;
        }
        for (PondInstance pond : ponds) {
            // The hit test uses factor 1.0, while fish movement tests with 0.9021.
            if (pond.contains(worldX, worldY, 1.0f)) {
                return true;
            }
        }
        return false;
    }

    /** 驱动所有鱼游动。 */
    public void update(long delta) {
        if (ponds.isEmpty()) return;
        for (PondInstance pond : ponds) {
            for (PondFish f : pond.getFish()) {
                f.update(delta);
            }
        }
    }

    private static final float SURFACE_OUTSET = 18f;   // 水面相对池塘半径外扩
    private static final float SHORE_RING_OUTSET = 26f; // 泥岸相对水面外扩

    /**
     * 渲染池塘"水面"（泥岸外圈、暗绿渐变、高光、涟漪），形状随各池塘的 shapeType。
     */
    public void drawWaterSurfaces(Canvas canvas, float cameraX, float cameraY, int viewW, int viewH) {
        if (ponds.isEmpty()) return;
        // The screen offset is the negated camera position truncated to int, and every pond and
        // fish is shifted by it.
        int offX = (int) (-cameraX);
        int offY = (int) (-cameraY);

        // Surfaces use 160 px of padding and add the 26 px shore ring to each bound, so a shore
        // that is only partly visible still renders. Fish use 120 px.
        float pad = 160f;
        float l = cameraX - pad;
        float t = cameraY - pad;
        float r = cameraX + viewW + pad;
        float b = cameraY + viewH + pad;

        // Ripples are timed from the wall clock, so their motion does not depend on update being
        // called.
        long now = System.currentTimeMillis();

        for (PondInstance pond : ponds) {
            float bound = pond.getBoundRadius() + SHORE_RING_OUTSET;
            if (pond.centerX + bound < l || pond.centerX - bound > r
                    || pond.centerY + bound < t || pond.centerY - bound > b) continue;
            drawOnePondSurface(canvas, pond, offX, offY, now);
        }
    }

    /** 渲染单个池塘水面：沿当前 shapeType 轮廓绘制泥岸、暗绿渐变、高光与涟漪。 */
    private void drawOnePondSurface(Canvas canvas, PondInstance pond, int offX, int offY, long now) {
        float scx = pond.centerX + offX;
        float scy = pond.centerY + offY;

        float hw = pond.radiusA + SURFACE_OUTSET;
        float hh = pond.radiusB + SURFACE_OUTSET;
        // Circle ponds use the larger half-size on both axes so the drawn circle covers both
        // radii.
        if (pond.shapeType == PondShapeType.CIRCLE) {
            float rMax = Math.max(hw, hh);
            hw = rMax;
            hh = rMax;
        }

        float deg = (float) Math.toDegrees(pond.angle);

        canvas.save();
        canvas.translate(scx, scy);
        canvas.rotate(deg);

        // 泥岸：比水面大 26px
        float shoreHW = hw + SHORE_RING_OUTSET;
        float shoreHH = hh + SHORE_RING_OUTSET;
        if (pond.shapeType == PondShapeType.CIRCLE) {
            float rMax = Math.max(shoreHW, shoreHH);
            shoreHW = rMax;
            shoreHH = rMax;
        }
        Paint shore = new Paint(Paint.ANTI_ALIAS_FLAG);
        shore.setStyle(Paint.Style.FILL);
        shore.setColor(Color.argb(65, 68, 105, 58));
        PondShapeUtil.drawLocalShape(canvas, pond.shapeType, shoreHW, shoreHH, pond.cornerFrac, shore);

        Path waterPath = new Path();
        // The water is drawn by clipping to the shape and filling the whole clip with a radial
        // gradient. restoreToCount drops only that clip and keeps the outer translate and rotate.
        PondShapeUtil.buildLocalPath(waterPath, pond.shapeType, hw, hh, pond.cornerFrac);
        int clipSave = canvas.save();
        canvas.clipPath(waterPath);
        Paint water = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The darkest stop sits at 1.08 times the larger half-size. CLAMP keeps that color for any
        // part of the clip farther out.
        float maxR = Math.max(hw, hh) * 1.08f;
        RadialGradient g = new RadialGradient(0, 0, maxR,
                new int[]{
                        Color.rgb(78, 118, 96),
                        Color.rgb(58, 96, 78),
                        Color.rgb(42, 72, 58)
                },
                new float[]{0.0f, 0.55f, 1.0f},
                Shader.TileMode.CLAMP);
        water.setShader(g);
        canvas.drawPaint(water);
        canvas.restoreToCount(clipSave);

        // 高光：偏心的小号同形轮廓（在局部坐标中，随 pond.angle 旋转）
        Paint shine = new Paint(Paint.ANTI_ALIAS_FLAG);
        shine.setStyle(Paint.Style.FILL);
        shine.setColor(Color.argb(45, 165, 195, 145));
        // The highlight is a smaller copy of the shape, 35% by 28% of the half-sizes, shifted
        // toward +x and -y in the pond's rotated frame.
        float hlx = hw * 0.1f;
        float hly = -hh * 0.32f;
        Path shinePath = new Path();
        PondShapeUtil.buildLocalPath(shinePath, pond.shapeType, hw * 0.35f, hh * 0.28f, pond.cornerFrac * 0.8f);
        canvas.save();
        canvas.translate(hlx, hly);
        canvas.drawPath(shinePath, shine);
        canvas.restore();

        // 涟漪：嵌套多轮同心轮廓（同样基于 shapeType）
        Paint ripple = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripple.setStyle(Paint.Style.STROKE);
        ripple.setStrokeWidth(1.2f);
        long period = 4000L;
        // The phase runs 0..1 over 4 seconds, and the three rings are a third apart. Each ring
        // shrinks from 55% to about 36% of the half-size while fading from alpha 55 to 0. At phase
        // 0.5, ring 0 has k 0.5, factor 0.825 and alpha 27.
        float phase = (now % period) / (float) period;
        for (int i = 0; i < 3; i++) {
            float k = (i * 0.33f + phase) % 1.0f;
            float radFactor = 1f - k * 0.35f;
            int alpha = (int) ((1f - k) * 55);
            ripple.setColor(Color.argb(alpha, 120, 160, 130));
            Path rp = new Path();
            PondShapeUtil.buildLocalPath(rp, pond.shapeType,
                    hw * radFactor * 0.55f, hh * radFactor * 0.55f, pond.cornerFrac);
            canvas.drawPath(rp, ripple);
        }

        canvas.restore();
    }

    /**
     * 渲染池塘中的鱼：整座池塘在视口外则跳过，否则逐条跳过视口外的鱼。
     */
    public void drawFish(Canvas canvas, float cameraX, float cameraY, int viewW, int viewH) {
        if (ponds.isEmpty()) return;
        int offX = (int) (-cameraX);
        int offY = (int) (-cameraY);

        float pad = 120f;
        float l = cameraX - pad;
        float t = cameraY - pad;
        float r = cameraX + viewW + pad;
        float b = cameraY + viewH + pad;

        for (PondInstance pond : ponds) {
            // This pond cull omits the shore ring. Each fish is then tested by its center alone,
            // so a fish just outside the padded view is skipped even if its body would reach into
            // it.
            float bound = pond.getBoundRadius();
            if (pond.centerX + bound < l || pond.centerX - bound > r
                    || pond.centerY + bound < t || pond.centerY - bound > b) continue;
            for (PondFish fish : pond.getFish()) {
                float fx = fish.getX();
                float fy = fish.getY();
                if (fx < l || fx > r || fy < t || fy > b) continue;
                fish.draw(canvas, offX, offY);
            }
        }
    }

    /**
     * 一次性绘制水面（下层）+ 鱼（上层）。
     */
    public void draw(Canvas canvas, float cameraX, float cameraY, int viewW, int viewH) {
        drawWaterSurfaces(canvas, cameraX, cameraY, viewW, viewH);
        drawFish(canvas, cameraX, cameraY, viewW, viewH);
    }
}
