/*
 * Describes one pond placed in world space and the fish that swim in it. Hit tests, sampling and
 * drawing map world points into the pond's rotated local frame through PondShapeUtil and test them
 * against one shared outline, so fish positions, spawn points and map outlines agree. Sampled
 * points are written into a caller-supplied two-element array.
 */
package com.game.dream.map.pond;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 单个池塘实例：世界坐标中心 + 尺寸，鱼群动态创建。
 */
public class PondInstance {
    public final PondShapeType shapeType;
    public final float centerX;
    public final float centerY;
    public final float radiusA;
    public final float radiusB;
    /**
     * Rotation in radians about the centre; the map overlay converts it to degrees when drawing.
     */
    public final float angle;
    /**
     * Corner rounding as a fraction of the smaller half-extent, clamped by
     * PondShapeUtil.cornerRadius to 0.12–0.48.
     */
    public final float cornerFrac;

    private final List<PondFish> fish = new ArrayList<>();

    /** 游弋范围占池塘半轴的比例（留出岸边余量，避免贴岸） */
    public static final float SWIM_MARGIN = 0.93f;

    public PondInstance(
            PondShapeType shapeType,
            float centerX,
            float centerY,
            float radiusA,
            float radiusB,
            float angle,
            float cornerFrac
    ) {
        this.shapeType = shapeType;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusA = radiusA;
        this.radiusB = radiusB;
        this.angle = angle;
        this.cornerFrac = cornerFrac;
    }

    /**
     * Returns the live internal list, so later additions show through to callers.
     */
    public List<PondFish> getFish() {
        return fish;
    }

    void addFish(PondFish f) {
        fish.add(f);
    }

    public boolean contains(float worldX, float worldY) {
        return contains(worldX, worldY, 1f);
    }

    /**
     * @param marginScale 相对实际半径的缩放（&lt;1 用于游弋内缩）
     */
    public boolean contains(float worldX, float worldY, float marginScale) {
        float[] local = PondShapeUtil.worldToLocal(worldX, worldY, centerX, centerY, angle);
        float a = radiusA * marginScale;
        float b = radiusB * marginScale;
        if (shapeType == PondShapeType.CIRCLE) {
            float m = Math.max(a, b);
            a = b = m;
        }
        return PondShapeUtil.containsLocal(shapeType, local[0], local[1], a, b, cornerFrac);
    }

    /** 多边形池塘无法公式均匀采样，改为拒绝法在游弋内缩范围内取点 */
    public float randomPointInside(Random rng, float[] outXY) {
        // Always reports 1f; the point itself goes into outXY.
        sampleInSwimArea(rng, 0f, SWIM_MARGIN, outXY);
        return 1f;
    }

    public void sampleInSwimArea(Random rng, float minRadialFrac, float maxRadialFrac, float[] outXY) {
        // rMax is capped at SWIM_MARGIN but never below the requested minimum, and rMin is clamped
        // into 0..rMax: asking for a minimum of 0.5 and a maximum of 0.3 gives rMax 0.5 and rMin
        // 0.5.
        float rMax = Math.min(SWIM_MARGIN, Math.max(maxRadialFrac, minRadialFrac));
        float rMin = Math.max(0f, Math.min(minRadialFrac, rMax));
        for (int i = 0; i < 80; i++) {
            float lx = (rng.nextFloat() * 2f - 1f) * radiusA * rMax;
            float ly = (rng.nextFloat() * 2f - 1f) * radiusB * rMax;
            // Circles redraw both coordinates over a square sized by the larger radius, because
            // their outline uses that radius on both axes.
            if (shapeType == PondShapeType.CIRCLE) {
                float m = Math.max(radiusA, radiusB) * rMax;
                lx = (rng.nextFloat() * 2f - 1f) * m;
                ly = (rng.nextFloat() * 2f - 1f) * m;
            }
            float a = radiusA * rMax;
            float b = radiusB * rMax;
            if (shapeType == PondShapeType.CIRCLE) {
                float m = Math.max(a, b);
                a = b = m;
            }
            if (!PondShapeUtil.containsLocal(shapeType, lx, ly, a, b, cornerFrac)) {
                continue;
            }
            // The inner bound uses a per-axis normalised radius, with axes under 1 treated as 1:
            // radii 100 and 50 with rMin 0.2 reject local (15, 5), since its normalised length is
            // 0.18.
            if (rMin > 0.01f) {
                float nx = lx / Math.max(radiusA, 1f);
                float ny = ly / Math.max(radiusB, 1f);
                float nl = (float) Math.sqrt(nx * nx + ny * ny);
                if (nl < rMin) {
                    continue;
                }
            }
            PondShapeUtil.localToWorld(lx, ly, centerX, centerY, angle, outXY);
            return;
        }
        // After 80 misses the pond centre is used, ignoring the inner bound.
        PondShapeUtil.localToWorld(0f, 0f, centerX, centerY, angle, outXY);
    }

    public void sampleInEllipse(Random rng, float minR, float maxR, float[] outXY) {
        sampleInSwimArea(rng, minR, maxR, outXY);
    }

    /** 按槽位把出生点分到不同扇区，在池面上散开 */
    public void sampleSpawnPoint(Random rng, int slotIndex, int slotCount, float[] outXY) {
        float sector = (float) (Math.PI * 2.0 / Math.max(1, slotCount));
        // Each slot gets its own sector and uses only its first 85%, so neighbouring slots stay
        // apart: with 4 slots, slot 1 falls between about 1.57 and 2.91 radians.
        float theta = slotIndex * sector + rng.nextFloat() * sector * 0.85f;
        // Spawn distance is 35–90% of the swim radius, away from both the centre and the shore.
        float radFrac = 0.35f + rng.nextFloat() * 0.55f;
        float lx;
        float ly;
        if (shapeType == PondShapeType.CIRCLE) {
            float m = Math.max(radiusA, radiusB) * SWIM_MARGIN * radFrac;
            lx = (float) Math.cos(theta) * m;
            ly = (float) Math.sin(theta) * m;
        } else {
            lx = (float) Math.cos(theta) * radiusA * SWIM_MARGIN * radFrac;
            ly = (float) Math.sin(theta) * radiusB * SWIM_MARGIN * radFrac;
        }
        // A point on the ellipse can still miss a rounded rectangle or polygon outline; then
        // rejection sampling with inner bound 0.2 takes over.
        if (!PondShapeUtil.containsLocal(shapeType, lx, ly, radiusA * SWIM_MARGIN, radiusB * SWIM_MARGIN, cornerFrac)) {
            sampleInSwimArea(rng, 0.2f, SWIM_MARGIN, outXY);
            return;
        }
        PondShapeUtil.localToWorld(lx, ly, centerX, centerY, angle, outXY);
    }

    public float getMinSwimSpan() {
        // Swim width across the narrower axis: radii 100 and 50 give 50 × 0.93 × 2 = 93.
        return Math.min(radiusA, radiusB) * SWIM_MARGIN * 2f;
    }

    public float getBoundRadius() {
        return PondShapeUtil.boundRadius(shapeType, radiusA, radiusB);
    }
}
