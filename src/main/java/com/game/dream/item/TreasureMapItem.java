/*
 * Models a special item that holds a target map ID and coordinates, fixed at construction, and
 * builds its description from the map's name and rounded coordinates. Callers read the target
 * through the getters or through an info object.
 */
package com.game.dream.item;

import com.game.dream.bean.TreasureMapItemInfo;
import com.game.dream.system.MapSystem;

/**
 * 藏宝图 —— 特殊道具
 * 内藏了藏宝点位置信息，需前往目标地图指定坐标附近使用。
 */
public class TreasureMapItem extends Item {

    /** 藏宝图道具ID */
    public static final int ITEM_ID = 260001;

    /** 使用地点最大距离 */
    public static final float USE_RANGE = 160f;

    /**
     * Final fields, so the target of a given map never changes after construction.
     */
    private final int targetMapId;
    private final float targetX;
    private final float targetY;

    /**
     * @param targetMapId 目标寻宝地图ID
     * @param targetX     目标坐标X
     * @param targetY     目标坐标Y
     */
    public TreasureMapItem(int targetMapId, float targetX, float targetY) {
        // buildDescription is static because it runs inside the super call, before these fields
        // are assigned.
        super(ITEM_ID, "藏宝图",
                buildDescription(targetMapId, targetX, targetY),
                Type.SPECIAL, Rarity.Rarity_4, 1, 800);
        this.targetMapId = targetMapId;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    private static String buildDescription(int targetMapId, float x, float y) {
        // MapSystem's singleton must already be usable whenever a treasure map is constructed.
        String mapName = MapSystem.getInstance().getMapName(targetMapId);
        // Math.round on a float yields an int, so 12.5f shows as 13 and -12.5f as -12.
        return "记载着宝藏埋藏点。前往「" + mapName + "」坐标("
                + Math.round(x) + ", " + Math.round(y) + ")附近使用。";
    }

    public int getTargetMapId() {
        return targetMapId;
    }

    public float getTargetX() {
        return targetX;
    }

    public float getTargetY() {
        return targetY;
    }

    /**
     * 转换为道具信息对象
     */
    public TreasureMapItemInfo toItemInfo() {
        return new TreasureMapItemInfo(
                getId(), getName(), 1, targetMapId, targetX, targetY);
    }

    /**
     * Reports success on every call.
     */
    @Override
    public boolean use() {
        // 藏宝图需靠近指定坐标位置使用，此处直接返回成功
        return true;
    }
}
