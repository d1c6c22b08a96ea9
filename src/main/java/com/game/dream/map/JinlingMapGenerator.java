/*
 * Builds map 1002 金陵 (60000 × 60000 px) from a fixed seed: open country in ragged patches with
 * groves and rocks, border walls, the walled city 25000..35000 px around (30000, 30000) crossed by
 * a 17-tile road on tile 1500 that leaves through four gates, and four villages, one in each
 * quarter, each with its own roads. Obstacles keep clear of the city, the villages with their
 * fields and the pond sites. Ponds and farmland are stamped last.
 */
package com.game.dream.map;

import com.game.dream.bean.MapInfo;
import com.game.dream.map.pond.PondFeatureRegistry;
import com.game.dream.map.pond.PondPlacement;

import java.util.List;
import java.util.Random;

/**
 * 金陵地图生成。
 */
public class JinlingMapGenerator {

    public static final int JINLING_MAP_ID = 1002;
    public static final int JINLING_SIZE = 60000;
    public static final int CITY_MIN = 25000;
    public static final int CITY_MAX = 35000;
    public static final int CITY_CENTER = 30000;
    /** 主十字路半宽（格）：共 17 格，居中于第 1500 格 */
    private static final int ROAD_HALF_TILES = 8;
    /**
     * Each village is a square of 2 × 1667 = 3334 px around its centre.
     */
    private static final int VILLAGE_HALF = 1667;
    private static final int[][] VILLAGE_CENTERS = {
            {12000, 12000}, {48000, 12000}, {12000, 48000}, {48000, 48000}
    };
    private static final long SEED = 1002L;
    private static final int KEEP_CLEAR = 1200;

    private JinlingMapGenerator() {
    }

    /** 第 index（0..3）个村落的 {left, top, right, bottom}（世界像素） */
    public static int[] getVillageBounds(int index) {
        // Only indexes 0..3 exist; village 0 spans 10333..13667 px on both axes.
        int[] c = VILLAGE_CENTERS[index];
        return new int[]{c[0] - VILLAGE_HALF, c[1] - VILLAGE_HALF, c[0] + VILLAGE_HALF, c[1] + VILLAGE_HALF};
    }

    public static MapInfo generate(String mapName) {
        int tileSize = MapGenerator.TILE_SIZE;
        int tiles = JINLING_SIZE / tileSize;
        int[][] map = new int[tiles][tiles];
        // The fixed seed makes every call build the same map, but only while the rng calls run in
        // the same order and count; adding a draw in scatterGround or the obstacle loop reshuffles
        // everything after it.
        Random rng = new Random(SEED);
        MapGenerator.scatterGround(map, rng, 900, 10, 60);
        scatterCountryObstacles(map, rng);

        // The city is stamped after the country obstacles and overwrites whatever lies in its
        // square, although nearKeptArea already kept trees and rocks away from it.
        int c0 = CITY_MIN / tileSize;
        int c1 = CITY_MAX / tileSize;
        MapGenerator.fillRect(map, c0, c0, c1, c1, MapGenerator.TILE_DIRT);
        // The four wall strips overwrite the edge rows of the dirt square just filled, so the dirt
        // must come first.
        MapGenerator.fillRect(map, c0, c0, c1, c0 + 2, MapGenerator.TILE_WALL);
        MapGenerator.fillRect(map, c0, c1 - 2, c1, c1, MapGenerator.TILE_WALL);
        MapGenerator.fillRect(map, c0, c0, c0 + 2, c1, MapGenerator.TILE_WALL);
        MapGenerator.fillRect(map, c1 - 2, c0, c1, c1, MapGenerator.TILE_WALL);
        int mid = CITY_CENTER / tileSize;
        // The cross roads are laid after the walls and overwrite them where they meet, which opens
        // the four gates; laying them earlier would leave the city sealed.
        MapGenerator.fillRect(map, mid - ROAD_HALF_TILES, c0, mid + ROAD_HALF_TILES, c1, MapGenerator.TILE_ROAD);
        MapGenerator.fillRect(map, c0, mid - ROAD_HALF_TILES, c1, mid + ROAD_HALF_TILES, MapGenerator.TILE_ROAD);

        for (int i = 0; i < VILLAGE_CENTERS.length; i++) {
            int[] b = getVillageBounds(i);
            MapGenerator.fillRect(map, b[0] / tileSize, b[1] / tileSize, b[2] / tileSize, b[3] / tileSize,
                    MapGenerator.TILE_DIRT);
            // Village dirt is laid before its roads, so the roads stay on top.
            MapGenerator.layVillageRoads(map, b[0], b[1], b[2], b[3], 3);
        }
        MapGenerator.buildBorderWall(map, 2);
        MapInfo info = MapGenerator.finish(JINLING_MAP_ID, mapName, JINLING_SIZE, map);
        // The entrance is the city centre, where the two main roads cross.
        info.setEntrance(CITY_CENTER, CITY_CENTER);
        return info;
    }

    private static void scatterCountryObstacles(int[][] map, Random rng) {
        int size = map.length;
        int tileSize = MapGenerator.TILE_SIZE;
        List<PondPlacement> ponds = PondFeatureRegistry.getPlacements(JINLING_MAP_ID);
        int groves = 0;
        int rocks = 0;
        // Rejected positions are not counted, so the loop keeps drawing until 2500 groves and then
        // 6000 rocks find acceptable spots; groves are always placed first.
        while (groves < 2500 || rocks < 6000) {
            // Tiles are drawn from 6..size-7, and this 6-tile margin covers the widest grove
            // radius of r + 1 = 6, with r running from 2 to 5.
            int tx = 6 + rng.nextInt(size - 12);
            int ty = 6 + rng.nextInt(size - 12);
            // The tile index is turned into world pixels at its top-left corner before the
            // kept-area checks.
            if (nearKeptArea(tx * tileSize, ty * tileSize, ponds)) {
                continue;
            }
            if (groves < 2500) {
                int r = 2 + rng.nextInt(4);
                TerrainStampUtil.stampOvalPatch(map, size, size, tx, ty, r + 1, r,
                        rng.nextFloat() * (float) Math.PI, MapGenerator.TILE_TREE, rng);
                groves++;
            } else {
                map[ty][tx] = MapGenerator.TILE_ROCK;
                rocks++;
            }
        }
    }

    /** 城、村（含田地）与池塘附近不放树石 */
    private static boolean nearKeptArea(int x, int y, List<PondPlacement> ponds) {
        // With KEEP_CLEAR 1200 this rejects points strictly between 23800 and 36200 px on both
        // axes.
        if (x > CITY_MIN - KEEP_CLEAR && x < CITY_MAX + KEEP_CLEAR
                && y > CITY_MIN - KEEP_CLEAR && y < CITY_MAX + KEEP_CLEAR) {
            return true;
        }
        for (int i = 0; i < VILLAGE_CENTERS.length; i++) {
            int[] b = getVillageBounds(i);
            // For village 0 the cleared band runs from 9133 to 14867 px on each axis.
            if (x > b[0] - KEEP_CLEAR && x < b[2] + KEEP_CLEAR && y > b[1] - KEEP_CLEAR && y < b[3] + KEEP_CLEAR) {
                return true;
            }
        }
        for (PondPlacement p : ponds) {
            // Pond clearance is a square test, the pond's largest radius in pixels plus 200 px
            // around its anchor on each axis, rather than a circle.
            int reach = p.radiusMaxTiles * MapGenerator.TILE_SIZE + 200;
            if (Math.abs(x - p.anchorX) < reach && Math.abs(y - p.anchorY) < reach) {
                return true;
            }
        }
        return false;
    }
}
