/*
 * Builds map 1001 清溪村 from a fixed seed: open ground in ragged patches of three shades, border
 * walls, groves of trees and scattered rocks outside the village and its fields, and the village
 * square (3334..6667 px) with a road cross and a road ring. Ponds and farmland are stamped last.
 * checkCanPass is the one passability rule for every map's tiles.
 */
package com.game.dream.map;

import com.game.dream.bean.MapInfo;
import com.game.dream.map.farmland.FarmlandFeatureGenerator;
import com.game.dream.map.pond.PondFeatureGenerator;

import java.util.Random;

/**
 * 清溪村地图生成与地块通行规则。
 */
public class MapGenerator {

    public static final int TILE_SIZE = 20;
    public static final int QINGXI_MAP_ID = 1001;
    public static final int QINGXI_SIZE = 10000;
    /**
     * Village square bounds in world pixels, both ends counted; divided by the cell size they give
     * cells 166 to 333 on each axis.
     */
    public static final int VILLAGE_MIN = 3334;
    public static final int VILLAGE_MAX = 6667;
    /** 玩家出生点：村中心 */
    public static final float START_X = 5000f;
    public static final float START_Y = 5000f;

    public static final int TILE_GROUND = 0;
    public static final int TILE_GRASS = 1;
    public static final int TILE_DIRT = 2;
    public static final int TILE_TREE = 3;
    public static final int TILE_WALL = 6;
    public static final int TILE_ROCK = 7;
    public static final int TILE_ROAD = 11;
    public static final int TILE_WATER = 29;
    public static final int TILE_MAZE_ROCK = 200;

    /**
     * Fixed seed: every call of generateQingxi draws the same sequence, so the layout repeats only
     * while the order and number of random draws below stay the same.
     */
    private static final long SEED = 1001L;
    /** 村子四周留给田地的空地（像素） */
    private static final int FIELD_RING = 1100;

    private MapGenerator() {
    }

    /** 树、墙、岩石、水与迷宫岩壁不可通行，其余地块可通行 */
    public static boolean checkCanPass(int[][] map, int gridX, int gridY) {
        // The grid is indexed row first, so gridY picks the row; indices outside the grid throw
        // ArrayIndexOutOfBoundsException rather than counting as blocked.
        int tile = map[gridY][gridX];
        return tile != TILE_TREE && tile != TILE_WALL && tile != TILE_ROCK
                && tile != TILE_WATER && tile != TILE_MAZE_ROCK;
    }

    public static MapInfo generateQingxi(String mapName) {
        // 10000 / 20 gives a 500 by 500 grid whose cells all start as TILE_GROUND (0).
        int tiles = QINGXI_SIZE / TILE_SIZE;
        int[][] map = new int[tiles][tiles];
        Random rng = new Random(SEED);
        scatterGround(map, rng, 90, 6, 30);
        // Trees and rocks keep out of the village widened by the field ring: 3334 − 1100 = 2234 to
        // 6667 + 1100 = 7767 px.
        int keepOutMin = VILLAGE_MIN - FIELD_RING;
        int keepOutMax = VILLAGE_MAX + FIELD_RING;
        scatterObstacles(map, rng, 70, 260, keepOutMin, keepOutMax, keepOutMin, keepOutMax);
        fillRect(map, VILLAGE_MIN / TILE_SIZE, VILLAGE_MIN / TILE_SIZE,
                VILLAGE_MAX / TILE_SIZE, VILLAGE_MAX / TILE_SIZE, TILE_DIRT);
        layVillageRoads(map, VILLAGE_MIN, VILLAGE_MIN, VILLAGE_MAX, VILLAGE_MAX, 3);
        // The wall is laid after the patches, groves and roads, so it overwrites anything that
        // reached the outer two rows and columns.
        buildBorderWall(map, 2);
        MapInfo info = finish(QINGXI_MAP_ID, mapName, QINGXI_SIZE, map);
        info.setEntrance(START_X, START_Y);
        return info;
    }

    /** 盖上池塘与田地（每张新网格只做一次） */
    static MapInfo finish(int mapId, String mapName, int sizePx, int[][] map) {
        MapInfo info = new MapInfo(mapId, mapName, sizePx, sizePx, map);
        // Ponds are applied before farmland, and both receive the same grid array that was passed
        // to MapInfo.
        info.setPonds(PondFeatureGenerator.applyToMap(mapId, map));
        info.setFields(FarmlandFeatureGenerator.applyToMap(mapId, map));
        return info;
    }

    /** 草地与泥地的不规则斑块 */
    static void scatterGround(int[][] map, Random rng, int patches, int minR, int maxR) {
        int size = map.length;
        for (int i = 0; i < patches; i++) {
            // Even patch numbers lay grass and odd ones dirt, so 90 patches give 45 of each.
            int terrain = i % 2 == 0 ? TILE_GRASS : TILE_DIRT;
            // Each radius is drawn separately from minR..maxR inclusive, e.g. 6 + nextInt(25)
            // gives 6..30; the rng is handed on, so the stamp's own draws also advance the shared
            // sequence.
            TerrainStampUtil.stampOvalPatch(map, size, size, rng.nextInt(size), rng.nextInt(size),
                    minR + rng.nextInt(maxR - minR + 1), minR + rng.nextInt(maxR - minR + 1),
                    rng.nextFloat() * (float) Math.PI, terrain, rng);
        }
    }

    /** 树丛与零散岩石，避开 [min,max] 像素范围内的区域 */
    static void scatterObstacles(int[][] map, Random rng, int groves, int rocks,
                                 int minX, int maxX, int minY, int maxY) {
        int size = map.length;
        // placed counts only accepted groves, so rejected centres cost extra draws and the loop
        // runs until exactly groves are stamped.
        for (int placed = 0; placed < groves; ) {
            int cx = 6 + rng.nextInt(size - 12);
            int cy = 6 + rng.nextInt(size - 12);
            int r = 2 + rng.nextInt(4);
            // The margin is r + 2 cells, one more than the larger oval radius r + 1; centres fall
            // in 6..493 on a 500-cell grid.
            if (overlaps(cx, cy, r + 2, minX, maxX, minY, maxY)) {
                continue;
            }
            TerrainStampUtil.stampOvalPatch(map, size, size, cx, cy, r + 1, r,
                    rng.nextFloat() * (float) Math.PI, TILE_TREE, rng);
            placed++;
        }
        for (int placed = 0; placed < rocks; ) {
            // Rocks land in 4..495 and are redrawn when within two cells of the keep-out square; a
            // rock may overwrite a tree cell placed above.
            int x = 4 + rng.nextInt(size - 8);
            int y = 4 + rng.nextInt(size - 8);
            if (overlaps(x, y, 2, minX, maxX, minY, maxY)) {
                continue;
            }
            map[y][x] = TILE_ROCK;
            placed++;
        }
    }

    private static boolean overlaps(int tx, int ty, int r, int minX, int maxX, int minY, int maxY) {
        // Turns the cells tx − r..tx + r into pixels with an exclusive far edge, e.g. tx 120 and r
        // 2 give 2360..2460 px.
        int px0 = (tx - r) * TILE_SIZE;
        int px1 = (tx + r + 1) * TILE_SIZE;
        int py0 = (ty - r) * TILE_SIZE;
        int py1 = (ty + r + 1) * TILE_SIZE;
        // Strict comparisons: a rectangle that only touches the keep-out edge does not count as
        // overlapping.
        return px1 > minX && px0 < maxX && py1 > minY && py0 < maxY;
    }

    /** 村内十字路与沿村边的环路（像素边界，路宽 width 格） */
    static void layVillageRoads(int[][] map, int left, int top, int right, int bottom, int width) {
        int t0 = left / TILE_SIZE;
        int t1 = right / TILE_SIZE;
        int u0 = top / TILE_SIZE;
        int u1 = bottom / TILE_SIZE;
        int cx = (t0 + t1) / 2;
        int cy = (u0 + u1) / 2;
        int half = width / 2;
        fillRect(map, cx - half, u0, cx + half, u1, TILE_ROAD);
        fillRect(map, t0, cy - half, t1, cy + half, TILE_ROAD);
        // Each ring strip runs width cells inward from the village edge, e.g. rows 166..168 at the
        // top and 331..333 at the bottom.
        fillRect(map, t0, u0, t1, u0 + width - 1, TILE_ROAD);
        fillRect(map, t0, u1 - width + 1, t1, u1, TILE_ROAD);
        fillRect(map, t0, u0, t0 + width - 1, u1, TILE_ROAD);
        fillRect(map, t1 - width + 1, u0, t1, u1, TILE_ROAD);
    }

    static void buildBorderWall(int[][] map, int thickness) {
        int size = map.length;
        fillRect(map, 0, 0, size - 1, thickness - 1, TILE_WALL);
        fillRect(map, 0, size - thickness, size - 1, size - 1, TILE_WALL);
        fillRect(map, 0, 0, thickness - 1, size - 1, TILE_WALL);
        fillRect(map, size - thickness, 0, size - 1, size - 1, TILE_WALL);
    }

    /** 含两端的格子矩形 */
    static void fillRect(int[][] map, int x0, int y0, int x1, int y1, int terrain) {
        // Bounds are clamped to the grid, so out-of-range rectangles are cut instead of throwing,
        // and x0 > x1 paints nothing.
        for (int y = Math.max(0, y0); y <= Math.min(map.length - 1, y1); y++) {
            for (int x = Math.max(0, x0); x <= Math.min(map[y].length - 1, x1); x++) {
                map[y][x] = terrain;
            }
        }
    }
}
