/*
 * Stamps a terrain id into a tile grid indexed map[y][x], changing it in place, inside an ellipse
 * centred on (cx, cy) and rotated by angle. Both stamp methods scan a square box around the centre
 * that is clipped to w × h. Each tile offset is rotated into the ellipse's axes, and a tile is
 * kept when its normalised distance d is at most 1. The eroding variant then drops some outer-ring
 * tiles at random. Either variant can be limited to tiles whose current value isPondOverwriteOk
 * accepts.
 */
package com.game.dream.map;

import java.util.Random;

/**
 * 在 tile 地图上用椭圆「戳印」地形的共用逻辑。
 * <p>
 * {@link #stampOvalPatchSolid} 盖实心椭圆，{@link #stampOvalPatch} 盖边缘带随机缺损的斑块。
 */
public final class TerrainStampUtil {

    private TerrainStampUtil() {}

    /**
     * 在 tile 地图上用椭圆戳印地形，边缘随机剥蚀；默认不判断可覆盖地形。
     */
    public static void stampOvalPatch(int[][] map, int w, int h,
                                      int cx, int cy, int rA, int rB, float angle,
                                      int terrain, Random rng) {
        // Passes false, so any tile inside the ellipse may be overwritten whatever it currently
        // holds.
        stampOvalPatch(map, w, h, cx, cy, rA, rB, angle, terrain, rng, false);
    }

    /**
     * 在 tile 地图上用椭圆「实心」盖章（无边缘随机剥蚀）。
     * <p>
     * 与 {@link #stampOvalPatch} 的差别：只要 {@code rx² + ry² <= 1}（椭圆内）就赋值为 terrain，
     * 不做概率剥蚀。
     * <br>可通过 {@code onlyPassable} 让盖章只覆盖「可覆盖地形」（见 {@link #isPondOverwriteOk(int)}）。
     *
     * @param rA,rB        长轴、短轴半径（tile 单位）
     * @param angle        长轴朝向
     * @param onlyPassable true：只覆盖可覆盖地形，其余地形跳过
     */
    public static void stampOvalPatchSolid(int[][] map, int w, int h,
                                           int cx, int cy, int rA, int rB, float angle,
                                           int terrain, boolean onlyPassable) {
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);
        // The box half-width comes from rA alone, so it contains the whole ellipse only when rB is
        // not larger than rA.
        int pad = rA + 1;

        for (int dy = -pad; dy <= pad; dy++) {
            int ty = cy + dy;
            if (ty < 0 || ty >= h) continue;
            for (int dx = -pad; dx <= pad; dx++) {
                int tx = cx + dx;
                if (tx < 0 || tx >= w) continue;

                float rx = dx * cosA + dy * sinA;
                // rx is the offset along the long axis and ry the offset along the short axis;
                // with angle 0 they are just dx and dy.
                float ry = -dx * sinA + dy * cosA;
                // With rA = 2, rB = 1 and angle 0, the tile at dx = 2, dy = 0 gives d = 1 and is
                // stamped, while dx = 0, dy = 2 gives d = 4 and is skipped.
                float d = rx * rx / (rA * rA) + ry * ry / (rB * rB);
                if (d > 1.0f) continue;

                // The filter reads the tile's current value before it is replaced.
                if (onlyPassable && !isPondOverwriteOk(map[ty][tx])) continue;
                map[ty][tx] = terrain;
            }
        }
    }

    /**
     * @param onlyPassable true：只覆盖「可覆盖地形」（见 {@link #isPondOverwriteOk(int)}），其余地形跳过；
     *                    false：无条件覆盖
     */
    public static void stampOvalPatch(int[][] map, int w, int h,
                                      int cx, int cy, int rA, int rB, float angle,
                                      int terrain, Random rng, boolean onlyPassable) {
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);
        int pad = rA + 1;
        float borderStart = 0.7f; // 0.7=外圈 30% 内概率剥洞，避免硬椭圆

        for (int dy = -pad; dy <= pad; dy++) {
            int ty = cy + dy;
            if (ty < 0 || ty >= h) continue;
            for (int dx = -pad; dx <= pad; dx++) {
                int tx = cx + dx;
                if (tx < 0 || tx >= w) continue;

                float rx = dx * cosA + dy * sinA;
                float ry = -dx * sinA + dy * cosA;
                float d = rx * rx / (rA * rA) + ry * ry / (rB * rB);
                if (d > 1.0f) continue;
                // 外圈边缘在 [borderStart,1] 内保留概率随距离线性降低，避免硬边椭圆
                if (d > borderStart) {
                    // The keep chance falls linearly from 1 at d = 0.7 to 0 at d = 1; at d = 0.85
                    // it is 0.15 / 0.3 = 0.5.
                    float keepProb = (1.0f - d) / (1.0f - borderStart);
                    // The random draw happens before the terrain filter, so how many values are
                    // taken from rng depends only on the shape, not on the map contents.
                    if (rng.nextFloat() > keepProb) continue;
                }

                if (onlyPassable && !isPondOverwriteOk(map[ty][tx])) continue;
                map[ty][tx] = terrain;
            }
        }
    }

    /** 地形是否允许被覆盖：地形编号为 0、1、2、3、29 时允许。 */
    public static boolean isPondOverwriteOk(int terrain) {
        return isPondOverwriteOk(terrain, false);
    }

    /**
     * 在通用可覆盖地形基础上，allowOverRoad 为 true 时再允许覆盖城镇石板路（11）。
     */
    public static boolean isPondOverwriteOk(int terrain, boolean allowOverRoad) {
        // Road tile 11 is accepted only through this flag; the one-argument overload always passes
        // false.
        if (allowOverRoad && terrain == MapGenerator.TILE_ROAD) return true;
        return terrain == MapGenerator.TILE_GROUND
                || terrain == MapGenerator.TILE_GRASS
                || terrain == MapGenerator.TILE_DIRT
                || terrain == MapGenerator.TILE_TREE
                || terrain == MapGenerator.TILE_WATER;
    }
}
