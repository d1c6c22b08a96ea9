/*
 * Turns a map's pond placement table into pond cells written into the tile grid, plus PondInstance
 * objects stocked with fish. Each placement gets a Random seeded with its own seed, so a given
 * seed always yields the same shape, size, rotation and fish. The grid is changed in place. For
 * map 1002, cells of value 29 near the anchors are cleared first, and a cross of value 11 is
 * written last, so the cross overrides any pond cells under it.
 */
package com.game.dream.map.pond;

import com.game.dream.map.JinlingMapGenerator;
import com.game.dream.map.MapGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 在地图网格上按放置表生成水塘地块，并创建动态鱼实例（seed 驱动）。
 */
public final class PondFeatureGenerator {

    private PondFeatureGenerator() {
    }

    /**
     * These are the fallback shapes used when a placement has no preferred shape. floorMod keeps
     * the index in 0..2 even for negative seeds.
     */
    private static final PondShapeType[] LANDSCAPE_POND_SHAPES = {
            PondShapeType.ROUND_RECT,
            PondShapeType.ROUND_PENTAGON,
            PondShapeType.ROUND_HEXAGON
    };

    private static final int[] FISH_COLORS = new int[]{
            0xFFE74C3C, 0xFFF39C12, 0xFFF1C40F, 0xFF2ECC71, 0xFF1ABC9C,
            0xFF3498DB, 0xFF9B59B6, 0xFFE91E63, 0xFFFF6B6B, 0xFFFFD93D,
            0xFF6BCB77, 0xFF4D96FF
    };

    /**
     * 按放置表在地图上刷出池塘地块（金陵城先抹掉放置点附近原有的水块，最后恢复中心主十字路），并为每个池塘生成鱼。
     */
    public static List<PondInstance> applyToMap(int mapId, int[][] map) {
        List<PondPlacement> placements = PondFeatureRegistry.getPlacements(mapId);
        if (placements.isEmpty() || map == null || map.length == 0) {
            return new ArrayList<PondInstance>();
        }
        int tileSize = MapGenerator.TILE_SIZE;
        int mapWidth = map[0].length;
        int mapHeight = map.length;
        List<PondInstance> ponds = new ArrayList<PondInstance>();

        if (mapId == JinlingMapGenerator.JINLING_MAP_ID) {
            eraseScenicPondNearPlacements(map, placements, tileSize, mapWidth, mapHeight);
        }

        for (PondPlacement p : placements) {
            Random rng = new Random(p.seed);

            PondShapeType shape;
            if (p.preferredShape != null) {
                shape = p.preferredShape;
            } else {
                int idx = Math.floorMod(p.seed, LANDSCAPE_POND_SHAPES.length);
                shape = LANDSCAPE_POND_SHAPES[idx];
            }

            int spanA = p.radiusMaxTiles - p.radiusMinTiles;
            // The main radius is uniform over radiusMinTiles..radiusMaxTiles inclusive, so 26..28
            // gives 26, 27 or 28. nextInt throws if the max is below the min. Every rng call below
            // follows a fixed order, so inserting or reordering one shifts all later values for
            // that seed.
            int rA = p.radiusMinTiles + rng.nextInt(spanA + 1);

            int rB;
            if (shape == PondShapeType.CIRCLE) {
                rB = rA;
            } else if (shape == PondShapeType.OVAL) {
                // The second radius is a truncated fraction of the first. The fraction is
                // 0.65..1.0 here and 0.78..1.2 for ROUND_RECT, so a rounded rectangle can come out
                // longer on its second axis.
                float ratio = rng.nextFloat() * 0.35f + 0.65f;
                rB = (int) (rA * ratio);
            } else if (shape == PondShapeType.ROUND_RECT) {
                float ratio = rng.nextFloat() * 0.42f + 0.78f;
                rB = (int) (rA * ratio);
            } else {
                float ratio = rng.nextFloat() * 0.35f + 0.65f;
                rB = (int) (rA * ratio);
            }

            float angle = rng.nextFloat() * (float) Math.PI;
            float corner = rng.nextFloat() * 0.2f + 0.22f;

            int gcx = p.anchorX / tileSize;
            int gcy = p.anchorY / tileSize;

            PondShapeUtil.stampShape(map, mapWidth, mapHeight, gcx, gcy, shape,
                    rA, rB, angle, MapGenerator.TILE_WATER, true, p.allowCityRoad, corner);

            // The center is the middle of the anchor's cell, not the raw anchor, so the world
            // shape lines up with the stamped cells. For example, anchor 30800 gives cell 1540 and
            // center 30810.
            float cx = gcx * tileSize + tileSize * 0.5f;
            float cy = gcy * tileSize + tileSize * 0.5f;
            float radiusA = rA * tileSize;
            float radiusB = rB * tileSize;

            PondInstance pond = new PondInstance(shape, cx, cy, radiusA, radiusB, angle, corner);
            // The fish count is min..max inclusive. max(1, ...) keeps the bound positive, so a max
            // below the min yields exactly fishCountMin.
            int fishN = p.fishCountMin + rng.nextInt(Math.max(1, p.fishCountMax - p.fishCountMin + 1));
            float[] sp = new float[2];
            for (int i = 0; i < fishN; i++) {
                // Each fish's spawn point and color come from its own Random, seeded from the pond
                // seed and the fish index, so they do not depend on the pond's rng. Its movement
                // Random uses a separate seed.
                Random fr = new Random(p.seed * 31L + i * 977L);
                pond.sampleSpawnPoint(fr, i, fishN, sp);
                int color = FISH_COLORS[fr.nextInt(FISH_COLORS.length)];
                long fishSeed = p.seed * 1009L + i;
                pond.addFish(new PondFish(pond, sp[0], sp[1], color, fishSeed));
            }

            ponds.add(pond);
        }

        if (mapId == JinlingMapGenerator.JINLING_MAP_ID) {
            restoreJinlingMainCrossroads(map, tileSize, mapWidth, mapHeight);
        }

        return ponds;
    }

    /** 恢复金陵城中心主十字路（路宽 150 像素）。 */
    private static void restoreJinlingMainCrossroads(int[][] map, int tileSize, int mapWidth, int mapHeight) {
        final int roadWidth = 150;
        // This is ceiling division: (150 + 19) / 20 = 8, so each arm covers the middle tile plus 8
        // tiles on either side, 17 in all.
        int halfRoadTiles = (roadWidth + tileSize - 1) / tileSize;
        // With 20-pixel tiles the cross centers on tile 1500 and spans tiles 1250..1750 on both
        // axes. The span is clamped to the map, and the across-road offset is checked per cell
        // instead.
        int midTile = JinlingMapGenerator.CITY_CENTER / tileSize;
        int x1 = Math.max(0, JinlingMapGenerator.CITY_MIN / tileSize);
        int x2 = Math.min(mapWidth - 1, JinlingMapGenerator.CITY_MAX / tileSize);
        int y1 = Math.max(0, JinlingMapGenerator.CITY_MIN / tileSize);
        int y2 = Math.min(mapHeight - 1, JinlingMapGenerator.CITY_MAX / tileSize);

        for (int y = y1; y <= y2; y++) {
            for (int dx = -halfRoadTiles; dx <= halfRoadTiles; dx++) {
                int tx = midTile + dx;
                if (tx >= 0 && tx < mapWidth) {
                    map[y][tx] = MapGenerator.TILE_ROAD;
                }
            }
        }
        for (int x = x1; x <= x2; x++) {
            for (int dy = -halfRoadTiles; dy <= halfRoadTiles; dy++) {
                int ty = midTile + dy;
                if (ty >= 0 && ty < mapHeight) {
                    map[ty][x] = MapGenerator.TILE_ROAD;
                }
            }
        }
    }

    /** 抹掉放置点附近已有的水块（29 → 11），再由规则形状池塘覆盖，避免双塘。 */
    private static void eraseScenicPondNearPlacements(int[][] map, List<PondPlacement> placements,
                                                      int tileSize, int mapWidth, int mapHeight) {
        for (PondPlacement p : placements) {
            int gcx = p.anchorX / tileSize;
            int gcy = p.anchorY / tileSize;
            // The scan extends 5 tiles beyond radiusMaxTiles around the anchor's cell. Only cells
            // equal to 29 change.
            int bound = p.radiusMaxTiles + 5;
            for (int y = -bound; y <= bound; y++) {
                int ty = gcy + y;
                if (ty < 0 || ty >= mapHeight) {
                    continue;
                }
                for (int x = -bound; x <= bound; x++) {
                    int tx = gcx + x;
                    if (tx < 0 || tx >= mapWidth) {
                        continue;
                    }
                    if (map[ty][tx] == MapGenerator.TILE_WATER) {
                        map[ty][tx] = MapGenerator.TILE_ROAD;
                    }
                }
            }
        }
    }
}
