/*
 * Holds one farmland plot as an immutable world-space rectangle with its seed and crop, and
 * derives grid orientation from the rectangle's shape: the longer side gets 8 cells and the
 * shorter side gets 4. intersectsView tests the plot against a camera rectangle widened by a
 * margin.
 */
package com.game.dream.map.farmland;

/**
 * 一块农田的几何与种子（世界坐标矩形 + 网格尺寸由长宽决定）。
 */
public class FarmlandInstance {

    public static final int GRID_LONG = 8;
    public static final int GRID_SHORT = 4;

    public final float worldLeft;
    public final float worldTop;
    public final float worldRight;
    public final float worldBottom;
    public final int seed;
    public final CropKind crop;
    public final int gridCols;
    public final int gridRows;

    public FarmlandInstance(float worldLeft, float worldTop, float worldRight, float worldBottom,
                            int seed, CropKind crop) {
        this.worldLeft = worldLeft;
        this.worldTop = worldTop;
        this.worldRight = worldRight;
        this.worldBottom = worldBottom;
        this.seed = seed;
        this.crop = crop;
        float w = worldRight - worldLeft;
        float h = worldBottom - worldTop;
        // Ties go to the wide layout, so a 100 by 100 plot gets 8 columns and 4 rows.
        if (w >= h) {
            gridCols = GRID_LONG;
            gridRows = GRID_SHORT;
        } else {
            gridCols = GRID_SHORT;
            gridRows = GRID_LONG;
        }
    }

    public boolean intersectsView(float camLeft, float camTop, float camRight, float camBottom, float margin) {
        // Each test is strict, so a plot whose edge exactly touches the padded view still counts
        // as visible.
        return !(worldRight < camLeft - margin) && !(worldLeft > camRight + margin)
                && !(worldBottom < camTop - margin) && !(worldTop > camBottom + margin);
    }
}
