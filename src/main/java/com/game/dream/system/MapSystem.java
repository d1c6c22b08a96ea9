/*
 * Knows the game's maps by id and name, builds each map's grid the first time it is asked for
 * and keeps it for the rest of the run, and tracks which map is current. The towns come from
 * their generators, the mazes from UnderwaterMazeGenerator.
 */
package com.game.dream.system;

import com.game.dream.bean.MapInfo;
import com.game.dream.map.JinlingMapGenerator;
import com.game.dream.map.MapGenerator;
import com.game.dream.map.UnderwaterMazeGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图系统。
 */
public class MapSystem {

    /**
     * These ids are switch case labels in getMapName and build, so they must stay compile-time
     * constants and distinct; a new map needs a case in both switches.
     */
    public static final int MAP_QINGXI = MapGenerator.QINGXI_MAP_ID;
    public static final int MAP_JINLING = JinlingMapGenerator.JINLING_MAP_ID;
    public static final int MAP_QINGXI_MAZE = 2001;
    public static final int MAP_UNDERSEA_1 = 2002;
    public static final int MAP_UNDERSEA_2 = 2007;
    public static final int MAP_UNDERSEA_3 = 2008;
    /** 迷宫边长（世界像素） */
    public static final int MAZE_SIZE = 4800;

    private static MapSystem instance;
    /**
     * Built maps by id. The cache is never cleared, so each maze's layout is generated once and
     * then stays the same until the process ends.
     */
    private final Map<Integer, MapInfo> maps = new HashMap<>();
    /**
     * The current id is not checked against the known maps; for an unknown id getCurMapInfo
     * returns null.
     */
    private int currentMapId = MAP_QINGXI;

    public static MapSystem getInstance() {
        if (instance == null) {
            instance = new MapSystem();
        }
        return instance;
    }

    /** 未知地图返回 null */
    public String getMapName(int mapId) {
        switch (mapId) {
            case MAP_QINGXI: return "清溪村";
            case MAP_JINLING: return "金陵";
            case MAP_QINGXI_MAZE: return "清溪迷宫";
            case MAP_UNDERSEA_1: return "海底迷宫一层";
            case MAP_UNDERSEA_2: return "海底迷宫二层";
            case MAP_UNDERSEA_3: return "海底迷宫三层";
            default: return null;
        }
    }

    /** 首次访问时生成并缓存；未知地图返回 null */
    public MapInfo getMapInfo(int mapId) {
        MapInfo info = maps.get(mapId);
        // Null results are not cached, so an unknown id simply returns null again on each call.
        if (info == null) {
            info = build(mapId);
            if (info != null) {
                maps.put(mapId, info);
            }
        }
        return info;
    }

    private MapInfo build(int mapId) {
        switch (mapId) {
            case MAP_QINGXI: return MapGenerator.generateQingxi(getMapName(mapId));
            case MAP_JINLING: return JinlingMapGenerator.generate(getMapName(mapId));
            case MAP_QINGXI_MAZE:
            case MAP_UNDERSEA_1:
            case MAP_UNDERSEA_2:
            case MAP_UNDERSEA_3:
                return buildMaze(mapId);
            default: return null;
        }
    }

    /** 迷宫：到达时站在入口落点 */
    private MapInfo buildMaze(int mapId) {
        // Each maze gets its own generator, which splits the square into MapGenerator.TILE_SIZE
        // tiles. generateMap runs while the MapInfo arguments are evaluated, before the entrance
        // and exit room are read from the same generator.
        UnderwaterMazeGenerator generator = new UnderwaterMazeGenerator(MAZE_SIZE, MAZE_SIZE, MapGenerator.TILE_SIZE);
        MapInfo info = new MapInfo(mapId, getMapName(mapId), MAZE_SIZE, MAZE_SIZE, generator.generateMap());
        info.setEntrance(generator.getEntranceX(), generator.getEntranceY());
        info.setExitRoom(generator.getExitRoomX(), generator.getExitRoomY());
        return info;
    }

    public MapInfo getCurMapInfo() {
        return getMapInfo(currentMapId);
    }

    public int getCurrentMapId() {
        return currentMapId;
    }

    /**
     * Only sets the id; the map itself is built the next time it is asked for.
     */
    public void setCurrentMapId(int mapId) {
        currentMapId = mapId;
    }
}
