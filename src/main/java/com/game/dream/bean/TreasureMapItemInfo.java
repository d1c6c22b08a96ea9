/*
 * Item record for a treasure map, extending ItemInfo with a target map id and an x/y position on
 * that map; both constructors give it the name of Item.Type.SPECIAL as its type.
 */
package com.game.dream.bean;

import com.game.dream.item.Item;

public class TreasureMapItemInfo extends ItemInfo {
    private int targetMapId;
    private float targetX;
    private float targetY;

    /**
     * No-argument form: item id 0, count 1, and target map 0 at (0, 0) from the field defaults.
     */
    public TreasureMapItemInfo() {
        super(0, "藏宝图", Item.Type.SPECIAL.name(), 1);
    }

    public TreasureMapItemInfo(int itemId, String name, int count, int targetMapId, float targetX, float targetY) {
        super(itemId, name, Item.Type.SPECIAL.name(), count);
        this.targetMapId = targetMapId;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public int getTargetMapId() {
        return targetMapId;
    }

    public void setTargetMapId(int targetMapId) {
        this.targetMapId = targetMapId;
    }

    public float getTargetX() {
        return targetX;
    }

    public void setTargetX(float targetX) {
        this.targetX = targetX;
    }

    public float getTargetY() {
        return targetY;
    }

    public void setTargetY(float targetY) {
        this.targetY = targetY;
    }
}
