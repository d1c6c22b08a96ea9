/*
 * One row of the save list: the slot's id (its file name without extension), the role's name and
 * level, the name of the map the role stands on and when the slot was last written.
 */
package com.game.dream.bean;

/**
 * 存档槽位摘要。
 */
public class SaveSlotInfo {
    private final String id;
    private final String roleName;
    private final int level;
    private final String mapName;
    private final long updatedAt;

    public SaveSlotInfo(String id, String roleName, int level, String mapName, long updatedAt) {
        this.id = id;
        this.roleName = roleName;
        this.level = level;
        this.mapName = mapName;
        this.updatedAt = updatedAt;
    }

    public String getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getLevel() {
        return level;
    }

    public String getMapName() {
        return mapName;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
