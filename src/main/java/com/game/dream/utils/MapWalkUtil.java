/*
 * Decides whether the player, treated as a square of its own size, can stand at a world position
 * on the current map, and converts tile coordinates into player-centre world coordinates.
 * Passability is read from the tile under the player's feet.
 */
package com.game.dream.utils;

import com.game.dream.GameEngine;
import com.game.dream.bean.MapInfo;
import com.game.dream.figure.Player;
import com.game.dream.map.MapGenerator;
import com.game.dream.system.MapSystem;

/**
 * 根据当前地图 tile 数据判断世界坐标是否可站立（尺寸与玩家一致）
 */
public final class MapWalkUtil {

    private MapWalkUtil() {
    }

    /**
     * 按玩家尺寸判断坐标是否在地图边界内，且脚下地块可通行
     */
    public static boolean isWorldPositionReachable(float worldX, float worldY) {
        MapInfo mapInfo = MapSystem.getInstance().getCurMapInfo();
        if (mapInfo == null || mapInfo.getMapData() == null) {
            return false;
        }
        int[][] mapData = mapInfo.getMapData();
        int mapW = mapInfo.getMapWidth();
        int mapH = mapInfo.getMapHeight();
        int tileSize = MapGenerator.TILE_SIZE;

        Player player = GameEngine.getInstance().getPlayer();
        int size = player != null ? player.getSize() : Player.SIZE;
        float halfSize = size / 2f;

        // Keeps the whole player square inside the map. With size 32, x must lie between 16 and
        // mapWidth − 16.
        if (worldX < halfSize || worldY < halfSize || worldX > mapW - halfSize || worldY > mapH - halfSize) {
            return false;
        }

        int gridX = (int) (worldX / tileSize);
        // The foot row is the centre plus half the size. Here the default size is 32.
        int gridY = (int) ((worldY + halfSize) / tileSize);

        return isTilePassable(mapData, gridX, gridY);
    }

    public static boolean isTilePassable(int[][] map, int gridX, int gridY) {
        // Out-of-range grid cells are never passable, and tile value 200 is rejected before
        // MapGenerator.checkCanPass is called.
        if (gridY < 0 || gridX < 0 || gridY >= map.length || gridX >= map[0].length) {
            return false;
        }
        if (map[gridY][gridX] == MapGenerator.TILE_MAZE_ROCK) {
            return false;
        }
        return MapGenerator.checkCanPass(map, gridX, gridY);
    }

    /**
     * 地块中心转玩家世界坐标
     */
    public static float tileToPlayerCenterX(int gridX) {
        // Tile centre with 20-unit tiles. For example, tile 5 gives 110.
        return gridX * MapGenerator.TILE_SIZE + MapGenerator.TILE_SIZE / 2f;
    }

    public static float tileToPlayerCenterY(int gridY, int playerSize) {
        // Shifts up by half the player size so that the foot lands in the tile. For example, tile
        // 5 with size 32 gives 94, and (94 + 16) / 20 = 5.5 truncates back to row 5.
        return gridY * MapGenerator.TILE_SIZE + MapGenerator.TILE_SIZE / 2f - playerSize / 2f;
    }
}
