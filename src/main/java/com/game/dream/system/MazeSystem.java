/*
 * The village token of side quest 007 in the 清溪迷宫: placed on the stone in the maze's exit room
 * and kept until the maze is set up again.
 */
package com.game.dream.system;

import com.game.dream.bean.MapInfo;
import com.game.dream.npc.MazeToken;

/**
 * 迷宫系统。
 */
public class MazeSystem {

    private static MazeSystem instance;
    private MazeToken villageToken;

    public static MazeSystem getInstance() {
        if (instance == null) {
            instance = new MazeSystem();
        }
        return instance;
    }

    /** 清溪迷宫重新布置前清掉上次的镇村令 */
    public void reset() {
        villageToken = null;
    }

    /** 镇村令放在出口房间中央（房间中心总是地面） */
    public void placeVillageToken(int[][] mapData) {
        MapInfo maze = MapSystem.getInstance().getMapInfo(MapSystem.MAP_QINGXI_MAZE);
        villageToken = new MazeToken(maze.getExitRoomX(), maze.getExitRoomY());
    }

    /** 未放置时为 null */
    public MazeToken getVillageToken() {
        return villageToken;
    }
}
