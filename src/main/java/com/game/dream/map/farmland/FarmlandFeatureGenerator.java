/*
 * Turns a map's registered farmland placements into field instances and stamps each field's tile
 * rectangle into the tile grid along the way. applyToMap gets placements from
 * FarmlandFeatureRegistry and pairs each one by index with a crop from a shuffled plan seeded by
 * the map. It converts the placement's pixel centre into a tile rectangle, overwrites the eligible
 * tiles with 10, and returns one FarmlandInstance per placement in pixel bounds.
 */
package com.game.dream.map.farmland;

import com.game.dream.map.MapGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 田地占地格。
 */
public final class FarmlandFeatureGenerator {

    /** 田地种类列表：用于随机分配（8 种区分） */
    private static final CropKind[] CROP_POOL = {
        CropKind.RICE, CropKind.CABBAGE, CropKind.RADISH, CropKind.TOMATO,
        CropKind.CORN, CropKind.EGGPLANT, CropKind.PEPPER, CropKind.CUCUMBER
    };

    private FarmlandFeatureGenerator() {}

    /**
     * Changes mapData in place; an empty list comes back when the map has no placements or the
     * grid is null or empty. The grid is indexed [row][column], and its width is taken from row 0.
     */
    public static List<FarmlandInstance> applyToMap(int mapId, int[][] mapData) {
        List<FarmlandPlacement> placements = FarmlandFeatureRegistry.getPlacements(mapId);
        if (placements.isEmpty() || mapData == null || mapData.length == 0) {
            return new ArrayList<>();
        }
        int tile = MapGenerator.TILE_SIZE;
        int h = mapData.length;
        int w = mapData[0].length;
        List<FarmlandInstance> out = new ArrayList<>();

        List<CropKind> cropPlan = buildCropPlan(placements.size(), mapId);

        for (int i = 0; i < placements.size(); i++) {
            FarmlandPlacement p = placements.get(i);
            CropKind crop = cropPlan.get(i);
            // Pixel centre to tile rectangle, e.g. centerX 5000 and 32 tiles wide give tile 250,
            // halfW 16, tx0 234, tx1 265, and world edges 4680 and 5320; even sizes put one more
            // tile before the centre than after.
            int halfW = p.widthTiles / 2;
            int halfH = p.heightTiles / 2;
            int cx = p.centerX / tile;
            int cy = p.centerY / tile;
            int tx0 = cx - halfW;
            int ty0 = cy - halfH;
            int tx1 = tx0 + p.widthTiles - 1;
            int ty1 = ty0 + p.heightTiles - 1;
            // Stamping is clipped to the grid, but the instance bounds below are not.
            stampRect(mapData, w, h, tx0, ty0, tx1, ty1);
            float worldLeft = tx0 * tile;
            float worldTop = ty0 * tile;
            float worldRight = (tx1 + 1) * tile;
            float worldBottom = (ty1 + 1) * tile;
            out.add(new FarmlandInstance(worldLeft, worldTop, worldRight, worldBottom, p.seed, crop));
        }
        return out;
    }

    /** 按作物池顺序循环填满 fieldCount 块，再以地图 id 为种子打乱。 */
    private static List<CropKind> buildCropPlan(int fieldCount, int mapId) {
        List<CropKind> list = new ArrayList<>(fieldCount);
        while (list.size() < fieldCount) {
            for (CropKind t : CROP_POOL) {
                list.add(t);
                if (list.size() >= fieldCount) break;
            }
        }
        java.util.Collections.shuffle(list, new Random(mapId + 2728031L));
        return list;
    }

    /**
     * Tiles outside the grid are skipped, and only tiles that pass canOverwrite change.
     */
    private static void stampRect(int[][] map, int w, int h, int tx0, int ty0, int tx1, int ty1) {
        for (int ty = ty0; ty <= ty1; ty++) {
            if (ty < 0 || ty >= h) continue;
            for (int tx = tx0; tx <= tx1; tx++) {
                if (tx < 0 || tx >= w) continue;
                if (canOverwrite(map[ty][tx])) {
                    map[ty][tx] = 10;
                }
            }
        }
    }

    /**
     * 10 is accepted as well, so a tile already stamped by an earlier field stays stamped.
     */
    private static boolean canOverwrite(int tile) {
        return tile == MapGenerator.TILE_GROUND
                || tile == MapGenerator.TILE_GRASS
                || tile == MapGenerator.TILE_DIRT
                || tile == 10;
    }
}
