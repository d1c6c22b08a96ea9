/*
 * Paints a whole map's tile grid into a small bitmap, one pixel per sampled tile, sampling every
 * n-th tile so that the longer side stays within the size hint; callers stretch it over the map's
 * world rectangle. colorForTerrain is the one palette for the minimap, the world map and the
 * world view.
 */
package com.game.dream.map;

import android.graphics.Bitmap;

import com.game.dream.bean.MapInfo;

/**
 * 整图缩略位图与地块配色。
 */
public final class MapOverviewBitmap {

    private MapOverviewBitmap() {
    }

    /** 地图或网格为空时返回 null */
    public static Bitmap render(MapInfo map, int mapWidth, int mapHeight, int tileSize, int targetSize) {
        if (map == null || map.getMapData() == null || targetSize <= 0) {
            return null;
        }
        int[][] data = map.getMapData();
        int tilesW = Math.min(mapWidth / tileSize, data[0].length);
        int tilesH = Math.min(mapHeight / tileSize, data.length);
        int step = Math.max(1, (Math.max(tilesW, tilesH) + targetSize - 1) / targetSize);
        int w = Math.max(1, tilesW / step);
        int h = Math.max(1, tilesH / step);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = colorForTerrain(data[y * step][x * step]);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static int colorForTerrain(int terrainId) {
        switch (terrainId) {
            case MapGenerator.TILE_GROUND: return 0xFF6FA84E;   // 草地
            case MapGenerator.TILE_GRASS: return 0xFF5E9642;   // 深草
            case MapGenerator.TILE_DIRT: return 0xFFB59B6A;   // 泥地
            case MapGenerator.TILE_TREE: return 0xFF2F5D2A;   // 树
            case MapGenerator.TILE_WALL: return 0xFF7A7A80;   // 墙
            case MapGenerator.TILE_ROCK: return 0xFF8C7B66;   // 岩石
            case 10: return 0xFF8A5A32;  // 田地
            case MapGenerator.TILE_ROAD: return 0xFFC9C3B4;  // 石板路
            case MapGenerator.TILE_WATER: return 0xFF3F7FC4;  // 水
            case MapGenerator.TILE_MAZE_ROCK: return 0xFF22303F; // 迷宫岩壁
            case 201: return 0xFF4F6F86; // 迷宫地面
            case 202: return 0xFF5FC08A; // 入口
            case 203: return 0xFFE0B040; // 出口
            default: return 0xFF6FA84E;
        }
    }
}
