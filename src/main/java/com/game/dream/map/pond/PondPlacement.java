/*
 * Holds the fixed, immutable parameters for placing one pond on a map: anchor tile, random seed,
 * tile radius range, fish count range, whether city roads may be covered, and an optional
 * preferred outline.
 */
package com.game.dream.map.pond;

/**
 * 池塘静态放置参数。
 */
public class PondPlacement {
    public final int mapId;
    public final int anchorX;
    public final int anchorY;
    public final int seed;
    /**
     * Ranges are stored as given; nothing here checks that a minimum is at most its maximum.
     */
    public final int radiusMinTiles;
    public final int radiusMaxTiles;
    public final int fishCountMin;
    public final int fishCountMax;
    public final boolean allowCityRoad;
    /** 可选的形状倾向，可为空 */
    public final PondShapeType preferredShape;

    public PondPlacement(
            int mapId,
            int anchorX,
            int anchorY,
            int seed,
            int radiusMinTiles,
            int radiusMaxTiles,
            int fishCountMin,
            int fishCountMax
    ) {
        // The short form does not allow covering city roads and sets no preferred shape.
        this(mapId, anchorX, anchorY, seed, radiusMinTiles, radiusMaxTiles, fishCountMin, fishCountMax, false, null);
    }

    public PondPlacement(
            int mapId,
            int anchorX,
            int anchorY,
            int seed,
            int radiusMinTiles,
            int radiusMaxTiles,
            int fishCountMin,
            int fishCountMax,
            boolean allowCityRoad,
            PondShapeType preferredShape
    ) {
        this.mapId = mapId;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.seed = seed;
        this.radiusMinTiles = radiusMinTiles;
        this.radiusMaxTiles = radiusMaxTiles;
        this.fishCountMin = fishCountMin;
        this.fishCountMax = fishCountMax;
        this.allowCityRoad = allowCityRoad;
        this.preferredShape = preferredShape;
    }
}
