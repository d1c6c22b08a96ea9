/*
 * Items lying on the ground of one map at a world point, waiting to be picked up by walking onto
 * them. warned remembers that the player was already told the bag is full.
 */
package com.game.dream.item;

/**
 * 地上的道具。
 */
public class GroundItem {
    private final int mapId;
    private final float x;
    private final float y;
    private final Item item;
    private final int count;
    private boolean warned;

    public GroundItem(int mapId, float x, float y, Item item, int count) {
        this.mapId = mapId;
        this.x = x;
        this.y = y;
        this.item = item;
        this.count = count;
    }

    public int getMapId() {
        return mapId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isWarned() {
        return warned;
    }

    public void setWarned(boolean warned) {
        this.warned = warned;
    }
}
