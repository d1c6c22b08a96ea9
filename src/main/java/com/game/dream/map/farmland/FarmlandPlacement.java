/*
 * Immutable record of where one farmland plot goes: map id, integer center, seed and size in
 * tiles. The constructor only stores the values and checks none of them.
 */
package com.game.dream.map.farmland;

/** 单块农田的放置参数（中心坐标、随机种子、地块大小）。 */
public class FarmlandPlacement {
    public final int mapId;
    public final int centerX;
    public final int centerY;
    public final int seed;
    public final int widthTiles;
    public final int heightTiles;

    public FarmlandPlacement(int mapId, int centerX, int centerY, int seed, int widthTiles, int heightTiles) {
        this.mapId = mapId;
        this.centerX = centerX;
        this.centerY = centerY;
        this.seed = seed;
        this.widthTiles = widthTiles;
        this.heightTiles = heightTiles;
    }
}
