/*
 * One built map: its id and name, its size in world pixels, its tile grid (indexed [y][x], 20 px
 * tiles) and the ponds and fields stamped into that grid. Mazes also keep their entrance, exit and
 * exit-room points in world pixels. MapSystem builds each map once and keeps it; none of this is
 * saved.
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
    private int entranceX;
    private int entranceY;
    private int exitX;
    private int exitY;
    private int exitRoomX;
    private int exitRoomY;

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

    public int getEntranceX() {
        return entranceX;
    }

    public int getEntranceY() {
        return entranceY;
    }

    public int getExitX() {
        return exitX;
    }

    public int getExitY() {
        return exitY;
    }

    public int getExitRoomX() {
        return exitRoomX;
    }

    public int getExitRoomY() {
        return exitRoomY;
    }

    /** 迷宫的入口、出口与出口房间中心（世界像素） */
    public void setMazePoints(int entranceX, int entranceY, int exitX, int exitY, int exitRoomX, int exitRoomY) {
        this.entranceX = entranceX;
        this.entranceY = entranceY;
        this.exitX = exitX;
        this.exitY = exitY;
        this.exitRoomX = exitRoomX;
        this.exitRoomY = exitRoomY;
    }
}
