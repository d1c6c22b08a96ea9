/*
 * One built map: its id and name, its size in world pixels, its tile grid (indexed [y][x], 20 px
 * tiles), the ponds and fields stamped into that grid, the point where a traveller arrives and,
 * for mazes, the centre of the exit room. MapSystem builds each map once and keeps it; none of
 * this is saved.
 */
package com.game.dream.bean;

import com.game.dream.map.farmland.FarmlandInstance;
import com.game.dream.map.pond.PondInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图信息。
 */
public class MapInfo {
    private final int mapId;
    private final String mapName;
    private final int mapWidth;
    private final int mapHeight;
    private final int[][] mapData;
    private List<PondInstance> ponds = new ArrayList<>();
    private List<FarmlandInstance> fields = new ArrayList<>();
    private float entranceX;
    private float entranceY;
    private float exitRoomX;
    private float exitRoomY;

    public MapInfo(int mapId, String mapName, int mapWidth, int mapHeight, int[][] mapData) {
        this.mapId = mapId;
        this.mapName = mapName;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.mapData = mapData;
    }

    public int getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public int getMapWidth() {
        return mapWidth;
    }

    public int getMapHeight() {
        return mapHeight;
    }

    public int[][] getMapData() {
        return mapData;
    }

    public List<PondInstance> getPonds() {
        return ponds;
    }

    public void setPonds(List<PondInstance> ponds) {
        this.ponds = ponds;
    }

    public List<FarmlandInstance> getFields() {
        return fields;
    }

    public void setFields(List<FarmlandInstance> fields) {
        this.fields = fields;
    }

    /** 到达此图时的落脚点（世界像素） */
    public float getEntranceX() {
        return entranceX;
    }

    public float getEntranceY() {
        return entranceY;
    }

    public void setEntrance(float x, float y) {
        entranceX = x;
        entranceY = y;
    }

    /** 迷宫出口房间中心（世界像素） */
    public float getExitRoomX() {
        return exitRoomX;
    }

    public float getExitRoomY() {
        return exitRoomY;
    }

    public void setExitRoom(float x, float y) {
        exitRoomX = x;
        exitRoomY = y;
    }
}
