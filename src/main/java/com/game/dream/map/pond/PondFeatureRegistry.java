/*
 * Maps a map id to a fixed list of pond placements. Maps 1002 and 1001 get a freshly built mutable
 * list on every call; any other id gets the shared immutable empty list, which the generator
 * treats as no ponds.
 */
package com.game.dream.map.pond;

import com.game.dream.map.JinlingMapGenerator;
import com.game.dream.map.MapGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 各地图 {@code mapId} 的池塘放置表（世界坐标中心 + 生成参数）。
 * {@code preferredShape} 为 null 时由 seed 在三种形状中自动选一。
 */
public final class PondFeatureRegistry {

    private PondFeatureRegistry() {
    }

    public static List<PondPlacement> getPlacements(int mapId) {
        if (mapId == JinlingMapGenerator.JINLING_MAP_ID) {
            return jinlingPlacements(mapId);
        }
        if (mapId == MapGenerator.QINGXI_MAP_ID) {
            return qingXiPlacements(mapId);
        }
        return Collections.emptyList();
    }

    /**
     * 金陵城，池塘共 7 处。
     *
     * @see PondPlacement
     */
    private static List<PondPlacement> jinlingPlacements(int mapId) {
        List<PondPlacement> list = new ArrayList<PondPlacement>();

        // The two 10-argument entries pin their shape and pass true for the flag the generator
        // forwards as allowCityRoad. The 8-argument entries take whatever the shorter
        // PondPlacement constructor supplies for those two values.
        list.add(new PondPlacement(mapId, 30800, 31200, 12011, 26, 28, 7, 11, true, PondShapeType.ROUND_PENTAGON));
        list.add(new PondPlacement(mapId, 31400, 33600, 12002, 16, 22, 5, 9, true, PondShapeType.ROUND_HEXAGON));

        list.add(new PondPlacement(mapId, 28200, 37800, 11001, 26, 40, 8, 13));
        list.add(new PondPlacement(mapId, 31800, 37900, 11002, 28, 42, 9, 14));
        list.add(new PondPlacement(mapId, 37850, 29600, 11003, 25, 38, 7, 12));
        list.add(new PondPlacement(mapId, 22150, 30400, 11004, 27, 41, 8, 13));
        list.add(new PondPlacement(mapId, 30100, 22600, 11005, 26, 39, 7, 12));

        return list;
    }

    /**
     * 清溪村，池塘共 4 处。
     */
    private static List<PondPlacement> qingXiPlacements(int mapId) {
        // The four ponds lie symmetric about (5000, 5000), each 1300 in from a corner of that
        // square.
        List<PondPlacement> list = new ArrayList<PondPlacement>();
        // 西北
        list.add(new PondPlacement(mapId, 1300, 1300, 21001, 14, 22, 6, 11));
        // 东北
        list.add(new PondPlacement(mapId, 8700, 1300, 21002, 15, 23, 6, 11));
        // 西南
        list.add(new PondPlacement(mapId, 1300, 8700, 21003, 13, 21, 5, 10));
        // 东南
        list.add(new PondPlacement(mapId, 8700, 8700, 21004, 14, 22, 6, 11));
        return list;
    }
}
