/*
 * Draws a top-right minimap centred on the player, with one world-pixel-to-minimap scale shared by
 * every drawing path. initialize either renders a whole-map overview bitmap through
 * MapOverviewBitmap or, for maps wider or taller than 20000 px, flags that tiles should be painted
 * live from MapInfo data. draw lazily initializes, fills the frame, then clips to the square while
 * drawing the bitmap, live tiles or a placeholder, plus the pond overlay. After restoring the clip
 * it draws the border, the player marker and the label. setMinimapSize and cleanup clear the
 * initialized flag, so the next draw rebuilds the state.
 */
package com.game.dream.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.game.dream.bean.MapInfo;
import com.game.dream.map.pond.PondFishSystem;
import com.game.dream.map.pond.PondMapOverlay;

/**
 * 小地图 — 世界地图缩略，玩家居中。
 */
public class Minimap {

    /**
     * Gap between the right and top screen edges and the minimap square; the frame extends a
     * further FRAME_INSET beyond the square on every side.
     */
    private static final int SCREEN_PADDING = 10;
    private static final int FRAME_INSET = 5;
    /** 超大地图不做整张小地图位图，避免一次性占用过多内存 */
    private static final int MAX_MINIMAP_MAP_DIM = 20000;
    /** 小地图可见范围的世界半径（世界像素）。 */
    private static final float LOCAL_VIEW_RADIUS = 2400f;

    private int mapWidth;
    private int mapHeight;
    private int tileSize;
    private MapInfo map;
    private Bitmap minimapBitmap;

    private int minimapSize = 200;
    /** 世界像素 → 小地图像素 */
    private float viewScale;

    private Paint playerIndicatorPaint;
    private Paint borderPaint;
    private Paint backgroundPaint;
    private boolean isInitialized = false;
    /** 为 true 时使用程序化地形缩略，不创建小地图位图 */
    private boolean skipBitmapForHugeMap;

    public Minimap(MapInfo mapInfo, int mapWidth, int mapHeight, int tileSize) {
        this.map = mapInfo;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.tileSize = tileSize;

        updateViewScale();

        playerIndicatorPaint = new Paint();
        playerIndicatorPaint.setColor(Color.RED);
        playerIndicatorPaint.setAntiAlias(true);
        playerIndicatorPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.argb(180, 0, 0, 0));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    private void updateViewScale() {
        // With the default size of 200 this gives 200 / 4800 ≈ 0.0417, so the square always spans
        // 4800 world pixels across, whatever the map size.
        viewScale = minimapSize / (LOCAL_VIEW_RADIUS * 2f);
    }

    public void initialize() {
        // Returns early only when a live bitmap exists, so a huge map (no bitmap) or a recycled
        // bitmap runs the size check again on each call.
        if (isInitialized && minimapBitmap != null && !minimapBitmap.isRecycled()) {
            return;
        }
        skipBitmapForHugeMap =
                mapWidth > MAX_MINIMAP_MAP_DIM || mapHeight > MAX_MINIMAP_MAP_DIM;
        if (skipBitmapForHugeMap) {
            isInitialized = true;
            return;
        }
        minimapBitmap = MapOverviewBitmap.render(map, mapWidth, mapHeight,
                tileSize, minimapSize);
        isInitialized = true;
    }

    public int getMinimapX(int screenWidth) {
        return screenWidth - minimapSize - SCREEN_PADDING;
    }

    public int getCenterX(int screenWidth) {
        return getMinimapX(screenWidth) + minimapSize / 2;
    }

    public int getFrameBottom() {
        return SCREEN_PADDING + minimapSize + FRAME_INSET;
    }

    /**
     * screenHeight is not used; the rectangle matches the background frame that draw paints. For
     * example, a screen 1080 wide gives left 865, top 5, right 1075, bottom 215.
     */
    public Rect getScreenBounds(int screenWidth, int screenHeight) {
        int minimapX = getMinimapX(screenWidth);
        int minimapY = SCREEN_PADDING;
        return new Rect(minimapX - FRAME_INSET, minimapY - FRAME_INSET,
                minimapX + minimapSize + FRAME_INSET,
                minimapY + minimapSize + FRAME_INSET);
    }

    public boolean hitTest(float x, float y, int screenWidth, int screenHeight) {
        return getScreenBounds(screenWidth, screenHeight).contains(
                (int) x, (int) y);
    }

    public void draw(Canvas canvas, float playerX, float playerY,
                     int screenWidth, int screenHeight) {
        if (!isInitialized) {
            initialize();
        }

        int minimapX = getMinimapX(screenWidth);
        int minimapY = SCREEN_PADDING;
        RectF bgRect = new RectF(minimapX - FRAME_INSET, minimapY - FRAME_INSET,
                minimapX + minimapSize + FRAME_INSET,
                minimapY + minimapSize + FRAME_INSET);
        canvas.drawRoundRect(bgRect, 10, 10, backgroundPaint);

        Rect minimapRect = new Rect(minimapX, minimapY,
                minimapX + minimapSize, minimapY + minimapSize);
        Paint minimapBgPaint = new Paint();
        minimapBgPaint.setColor(Color.rgb(20, 22, 28));
        canvas.drawRect(minimapRect, minimapBgPaint);

        // The clip keeps the overscaled map bitmap, the live tiles and the pond overlay inside the
        // square; the border, marker and label are drawn after the restore, so they can sit on or
        // beyond its edge.
        int clipCount = canvas.save();
        canvas.clipRect(minimapRect);

        float playerMiniX = minimapX + minimapSize / 2f;
        float playerMiniY = minimapY + minimapSize / 2f;

        if (minimapBitmap != null && !minimapBitmap.isRecycled()) {
            // The whole map bitmap is stretched to the map's world size times viewScale, not to
            // the bitmap's own pixel size. For a map 10000 wide, drawW ≈ 416.7; a player at x 5000
            // gives left = centre − 208.3, which puts that world point at the centre.
            float drawW = mapWidth * viewScale;
            float drawH = mapHeight * viewScale;
            float left = playerMiniX - playerX * viewScale;
            float topPos = playerMiniY - playerY * viewScale;
            RectF dst = new RectF(left, topPos, left + drawW, topPos + drawH);
            Rect src = new Rect(0, 0, minimapBitmap.getWidth(), minimapBitmap.getHeight());
            canvas.drawBitmap(minimapBitmap, src, dst, null);
        } else if (map != null && map.getMapData() != null) {
            // Reached for huge maps and also whenever the bitmap is null or recycled while tile
            // data exists.
            drawLocalTerrain(canvas, playerX, playerY, playerMiniX, playerMiniY);
        } else {
            // 位图未就绪：绘制一个简单占位，避免空白
            Paint placeholderPaint = new Paint();
            placeholderPaint.setColor(Color.rgb(35, 40, 50));
            canvas.drawRect(minimapRect, placeholderPaint);
            placeholderPaint.setColor(Color.rgb(140, 170, 200));
            placeholderPaint.setTextSize(16);
            placeholderPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("点击查看大地图", minimapRect.centerX(),
                    minimapRect.centerY() + 6, placeholderPaint);
        }

        // 池塘
        if (PondFishSystem.getInstance().hasPonds()) {
            // Receives the same player position, centre point and viewScale, so ponds line up with
            // the terrain drawn beneath them.
            PondMapOverlay.drawOnMinimap(canvas, PondFishSystem.getInstance().getPonds(),
                    playerX, playerY, playerMiniX, playerMiniY, viewScale);
        }

        canvas.restoreToCount(clipCount);

        canvas.drawRect(minimapRect, borderPaint);

        float indicatorRadius = 5f;
        canvas.drawCircle(playerMiniX, playerMiniY, indicatorRadius, playerIndicatorPaint);
        Paint whiteRingPaint = new Paint();
        whiteRingPaint.setColor(Color.WHITE);
        whiteRingPaint.setStrokeWidth(1.5f);
        whiteRingPaint.setStyle(Paint.Style.STROKE);
        whiteRingPaint.setAntiAlias(true);
        canvas.drawCircle(playerMiniX, playerMiniY, indicatorRadius, whiteRingPaint);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The label sits just below the frame: above it there is no room on screen.
        canvas.drawText("小地图", minimapX + minimapSize / 2,
                getFrameBottom() + 18, textPaint);
    }

    /** 大世界或未生成小图时的区域摘要（不分配与世界同尺寸的 Bitmap） */
    private void drawLocalTerrain(Canvas canvas, float playerX, float playerY,
                                  float playerMiniX, float playerMiniY) {
        int[][] data = map.getMapData();
        int maxTileX = mapWidth / tileSize;
        int maxTileY = mapHeight / tileSize;
        // The window is LOCAL_VIEW_RADIUS on each side of the player and is clamped to the map.
        // Tile indices are then clamped to the last whole tile, so data[ty][tx] stays in range
        // when a map dimension is not a multiple of tileSize.
        int startX = (int) Math.max(0, playerX - LOCAL_VIEW_RADIUS);
        int endX = (int) Math.min(mapWidth, playerX + LOCAL_VIEW_RADIUS);
        int startY = (int) Math.max(0, playerY - LOCAL_VIEW_RADIUS);
        int endY = (int) Math.min(mapHeight, playerY + LOCAL_VIEW_RADIUS);
        int tx0 = Math.max(0, startX / tileSize);
        int tx1 = Math.min(maxTileX - 1, endX / tileSize);
        int ty0 = Math.max(0, startY / tileSize);
        int ty1 = Math.min(maxTileY - 1, endY / tileSize);
        // Huge maps sample every second tile in each direction, which quarters the number of draw
        // calls, and each rectangle is drawn twice as wide to cover the tile it skips.
        int step = skipBitmapForHugeMap ? 2 : 1;
        float tp = tileSize * viewScale;
        Paint tilePaint = new Paint();
        tilePaint.setAntiAlias(false);
        for (int ty = ty0; ty <= ty1; ty += step) {
            for (int tx = tx0; tx <= tx1; tx += step) {
                float mx = playerMiniX + (tx * tileSize - playerX) * viewScale;
                float my = playerMiniY + (ty * tileSize - playerY) * viewScale;
                // The extra pixel overlaps each neighbour so rounding leaves no seams. For
                // example, with tileSize 32 and scale 0.0417, tp ≈ 1.33, so s ≈ 2.33 at step 1 and
                // ≈ 3.67 at step 2.
                float s = tp * step + 1f;
                tilePaint.setColor(MapOverviewBitmap.colorForTerrain(data[ty][tx]));
                canvas.drawRect(mx, my, mx + s, my + s, tilePaint);
            }
        }
    }

    public void setMinimapSize(int size) {
        // The viewScale is recomputed at once. Clearing the flag makes the next draw call render
        // the overview bitmap again at the new size.
        this.minimapSize = size;
        updateViewScale();
        isInitialized = false;
    }

    public int getMinimapSize() {
        return minimapSize;
    }

    public void cleanup() {
        // Recycling happens at most once, because the reference is nulled afterwards. Resetting
        // both flags lets a later draw start over from the size check.
        if (minimapBitmap != null && !minimapBitmap.isRecycled()) {
            minimapBitmap.recycle();
            minimapBitmap = null;
        }
        isInitialized = false;
        skipBitmapForHugeMap = false;
    }
}
