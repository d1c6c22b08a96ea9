/*
 * Works out where fields go on the two maps that have them, as pixel-centred placements with tile
 * sizes and seeds. Around each village rectangle, addRingAroundRect lays two rows of three fields
 * on every side, 24 per village; north and south fields are 32×18 tiles, east and west fields
 * 18×32. Map 1001 rings one fixed rectangle, and map 1002 rings the four rectangles
 * JinlingMapGenerator reports. The order of the list matters, because the generator pairs entries
 * with crops by index.
 */
package com.game.dream.map.farmland;

import com.game.dream.map.JinlingMapGenerator;
import com.game.dream.map.MapGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 田地占地注册。
 * <p>每个村四面各两排（近排 + 远排），每排 3 块，窄长方向随朝向交替。
 * <p>清溪村：绕<b>唯一</b>村。
 * <p>金陵：绕<b>四个</b>村（{@link com.game.dream.map.JinlingMapGenerator#getVillageBounds(int)}）。
 */
public final class FarmlandFeatureRegistry {

    /**
     * Pixels per tile; it matches the tile size the generator uses to convert centres.
     */
    private static final int TILE_PX = MapGenerator.TILE_SIZE;

    private static final int FIELD_W_EW   = 18;
    private static final int FIELD_H_EW   = 32;
    private static final int FIELD_W_NS   = 32;
    private static final int FIELD_H_NS   = 18;
    /**
     * Distance between the centres of the near and far rows; with 360 px deep fields this leaves a
     * 100 px gap between them.
     */
    private static final int ROW_PITCH    = 460;
    /**
     * Pixels between the village edge and the inner edge of the near row.
     */
    private static final int EDGE_MARGIN  = 150;

    private FarmlandFeatureRegistry() {}

    /**
     * Any other map id gets an immutable empty list.
     */
    public static List<FarmlandPlacement> getPlacements(int mapId) {
        if (mapId == MapGenerator.QINGXI_MAP_ID) return qingXiPlacements();
        if (mapId == JinlingMapGenerator.JINLING_MAP_ID) return jinlingPlacements();
        return Collections.emptyList();
    }

    /** 清溪：绕唯一村四面、各两排。 */
    private static List<FarmlandPlacement> qingXiPlacements() {
        final int mapId = MapGenerator.QINGXI_MAP_ID;
        final int VL = MapGenerator.VILLAGE_MIN, VT = MapGenerator.VILLAGE_MIN;
        final int VR = MapGenerator.VILLAGE_MAX, VB = MapGenerator.VILLAGE_MAX;
        List<FarmlandPlacement> list = new ArrayList<>();
        addRingAroundRect(list, mapId, VL, VT, VR, VB, 32001);
        return list;
    }

    /** 金陵：绕四个村各一圈。 */
    private static List<FarmlandPlacement> jinlingPlacements() {
        final int mapId = JinlingMapGenerator.JINLING_MAP_ID;
        List<FarmlandPlacement> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int[] b = JinlingMapGenerator.getVillageBounds(i);
            // Base seeds are 300 apart per village and a ring uses offsets 0–35, so seeds never
            // collide across villages.
            addRingAroundRect(list, mapId, b[0], b[1], b[2], b[3], 52000 + i * 300);
        }
        return list;
    }

    private static void addRingAroundRect(List<FarmlandPlacement> list, int mapId,
                                          int vLeft, int vTop, int vRight, int vBottom, int baseSeed) {
        int[] colX = new int[3];
        // e.g. map 1001: cx = 10001/2 = 5000 and vW = 3333, so colSpanX is 1080 and colX is 3920,
        // 5000, 6080.
        int cx = (vLeft + vRight) / 2;
        int cy = (vTop + vBottom) / 2;
        int vW = vRight - vLeft;
        int vH = vBottom - vTop;
        int colSpanX = columnSpan(vW);
        int colSpanY = columnSpan(vH);
        colX[0] = cx - colSpanX;
        colX[1] = cx;
        colX[2] = cx + colSpanX;

        int[] colY = { cy - colSpanY, cy, cy + colSpanY };

        // Both half-depths are 180 px; for map 1001 the north near row is at 3334−150−180 = 3004
        // and the far row at 2544, while the south rows are at 6997 and 7457.
        int halfHNs = FIELD_H_NS * TILE_PX / 2;
        int halfWEw = FIELD_W_EW * TILE_PX / 2;

        // 北：远排 + 近排（FIELD_W_NS×FIELD_H_NS）
        int northRowNear = vTop  - EDGE_MARGIN - halfHNs;
        int northRowFar  = northRowNear - ROW_PITCH;
        // Each row adds 0–2 to its base (+0, +3, +10, +13, +20, +23, +30, +33), so all 24 seeds in
        // a ring differ.
        addHorizontalRow(list, mapId, colX, northRowFar,  baseSeed);
        addHorizontalRow(list, mapId, colX, northRowNear, baseSeed + 3);

        // 南：近排 + 远排
        int southRowNear = vBottom + EDGE_MARGIN + halfHNs;
        int southRowFar  = southRowNear + ROW_PITCH;
        addHorizontalRow(list, mapId, colX, southRowNear, baseSeed + 10);
        addHorizontalRow(list, mapId, colX, southRowFar,  baseSeed + 13);

        // 西：远排 + 近排（FIELD_W_EW×FIELD_H_EW）
        int westRowNear = vLeft - EDGE_MARGIN - halfWEw;
        int westRowFar  = westRowNear - ROW_PITCH;
        addVerticalRow(list, mapId, colY, westRowFar,  baseSeed + 20);
        addVerticalRow(list, mapId, colY, westRowNear, baseSeed + 23);

        // 东：远排 + 近排
        int eastRowNear = vRight + EDGE_MARGIN + halfWEw;
        int eastRowFar  = eastRowNear + ROW_PITCH;
        addVerticalRow(list, mapId, colY, eastRowFar,  baseSeed + 30);
        addVerticalRow(list, mapId, colY, eastRowNear, baseSeed + 33);
    }

    /** 列间距随村口径按比例扩张，最小 700。 */
    private static int columnSpan(int villageSpanPx) {
        // e.g. span 3333 gives 1080, while span 1500 gives 486, which is raised to 700; that keeps
        // 640 px fields at least 60 px apart.
        int proportional = villageSpanPx * 1080 / 3333;
        return Math.max(proportional, 700);
    }

    /** 横向窄矩形（北/南排）。 */
    private static void addHorizontalRow(List<FarmlandPlacement> list, int mapId,
                                      int[] colX, int centerY, int baseSeed) {
        // Lays fields west to east across the column x positions, all 32×18 tiles.
        for (int i = 0; i < 3; i++) {
            list.add(new FarmlandPlacement(mapId, colX[i], centerY,
                    baseSeed + i, FIELD_W_NS, FIELD_H_NS));
        }
    }

    /** 纵向窄矩形（东/西排）。 */
    private static void addVerticalRow(List<FarmlandPlacement> list, int mapId,
                                       int[] colY, int centerX, int baseSeed) {
        // Lays fields north to south down the column y positions, all 18×32 tiles.
        for (int i = 0; i < 3; i++) {
            list.add(new FarmlandPlacement(mapId, centerX, colY[i],
                    baseSeed + i, FIELD_W_EW, FIELD_H_EW));
        }
    }
}
