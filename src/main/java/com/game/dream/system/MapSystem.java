/*
 * Knows the game's maps by id and their names.
 */
package com.game.dream.system;

/**
 * 地图系统。
 */
public class MapSystem {

    public static final int MAP_QINGXI = 1001;
    public static final int MAP_JINLING = 1002;
    public static final int MAP_QINGXI_MAZE = 2001;
    public static final int MAP_UNDERSEA_1 = 2002;
    public static final int MAP_UNDERSEA_2 = 2007;
    public static final int MAP_UNDERSEA_3 = 2008;

    private static MapSystem instance;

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
}
