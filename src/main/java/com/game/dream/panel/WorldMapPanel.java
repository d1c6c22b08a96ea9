/*
 * Shows an overlay of the current map: a zoomed, pannable overview image with NPC, enemy, player
 * and target markers, a scrollable list of the map's NPCs, and a legend whose chips toggle marker
 * categories. setBounds lays out every rectangle, show rebuilds the bitmap and NPC list and
 * centres on the player, and draw renders each frame from the shared pan and scale state. Touch
 * down, move and up form one gesture: down picks the list or the map, move scrolls or pans, and up
 * turns a short movement into a tap that selects, focuses, navigates or sets a target. All
 * world/screen conversion goes through panWorldX/Y, viewScale and mapViewBounds, so setBounds must
 * have run before the view scale is meaningful.
 */
package com.game.dream.panel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.game.dream.GameEngine;
import com.game.dream.bean.MapInfo;
import com.game.dream.enemy.Enemy;
import com.game.dream.figure.Player;
import com.game.dream.map.MapGenerator;
import com.game.dream.map.MapOverviewBitmap;
import com.game.dream.map.pond.PondFishSystem;
import com.game.dream.map.pond.PondMapOverlay;
import com.game.dream.npc.AnimalNpc;
import com.game.dream.npc.Npc;
import com.game.dream.system.MapSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.utils.NpcListCategoryUtil;
import com.game.dream.utils.TouchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 世界地图面板：显示当前地图概览、常驻 NPC 列表、怪物标记与类型筛选。
 */
public class WorldMapPanel {

    /**
     * Pixels reserved at the top of the NPC list for its title; item rectangles, the clip region
     * and the scroll track all start below this band.
     */
    private static final int LIST_HEADER_HEIGHT = 36;

    /**
     * Gate for draw and every touch handler: while false they return early without drawing or
     * consuming input.
     */
    private boolean isVisible = false;

    /**
     * All of these rectangles are recomputed in setBounds and are in screen pixels.
     */
    private final Rect panelBounds = new Rect();
    private final Rect closeButton = new Rect();
    /**
     * Both the clip region for map drawing and the screen origin of the world-to-screen transform.
     */
    private final Rect mapViewBounds = new Rect();
    private final Rect legendBounds = new Rect();
    private final Rect npcListBounds = new Rect();

    /**
     * Overview image owned by this panel: recycled before each rebuild, on invalidateMap and on
     * cleanup. It is stretched to cover world (0,0)-(mapWidth,mapHeight), so its pixel size never
     * affects coordinates.
     */
    private Bitmap mapBitmap;
    /**
     * World dimensions of the current map, copied from MapSystem's current map info in
     * rebuildMapContent.
     */
    private int mapWidth;
    private int mapHeight;
    private String mapTitle = "";

    /**
     * Screen pixels per world unit; derived in updateViewScale and used by every conversion and by
     * clampPan.
     */
    private float viewScale;
    /** 视口左上角对应的世界坐标 */
    private float panWorldX;
    private float panWorldY;
    /**
     * Map drag state: lastDragX/Y give per-move deltas, and dragTotalDist sums |dx|+|dy| so touch
     * up can tell a tap (under 24 px) from a pan.
     */
    private boolean mapDragActive;
    private float lastDragX;
    private float lastDragY;
    private float dragTotalDist;
    /**
     * The world coordinates are authoritative; the screen coordinates are re-derived from them in
     * layoutActionBar, so the marker and bar follow the map while panning.
     */
    private boolean hasMapTarget;
    private float mapTargetWorldX;
    private float mapTargetWorldY;
    private float mapTargetScreenX;
    private float mapTargetScreenY;
    /**
     * Empty whenever there is no target; laid out by layoutActionBar around the target's current
     * screen position.
     */
    private final Rect actionBarBounds = new Rect();
    private final Rect btnNavigate = new Rect();
    private final Rect btnTeleport = new Rect();

    /**
     * Bar size follows from these: width 112*2+12+16 = 252 px, height 6+30+44+6 = 86 px.
     */
    private static final int ACTION_BTN_W = 112;
    private static final int ACTION_BTN_H = 44;
    private static final float ACTION_COORD_TEXT_SIZE = 22f;
    private static final int ACTION_COORD_LINE_H = 30;

    private static final float LEGEND_TEXT_SIZE = 26f;
    /**
     * Size hint passed to MapOverviewBitmap.render; the result is scaled to the map view at draw
     * time.
     */
    private static final int MAP_RENDER_SIZE = 768;

    /**
     * Fixed list width on the right; the map view and legend take the remaining width left of it
     * minus a 12 px gap.
     */
    private static final int NPC_LIST_WIDTH = 300;
    private static final int LEGEND_HEIGHT = 96;
    private static final int LIST_ITEM_HEIGHT = 44;
    private static final float LIST_NPC_NAME_TEXT_SIZE = 24f;

    /**
     * NPCs of the current map without AnimalNpc instances, sorted for display; index i here
     * matches index i in listItemBounds.
     */
    private final List<Npc> residentNpcs = new ArrayList<>();
    /**
     * -1 means no NPC is selected; the id drives the pulsing map ring and the highlighted list
     * row.
     */
    private int selectedNpcId = -1;
    /**
     * Screen rectangles of list rows already shifted by listScrollOffset; rebuilt whenever the
     * offset, layout or NPC list changes.
     */
    private final List<Rect> listItemBounds = new ArrayList<>();
    private boolean listDragActive;
    private float lastListDragY;
    private float listDragTotalDist;
    /**
     * Scroll position in pixels, kept within 0..maxListScroll by the move handler.
     */
    private float listScrollOffset;
    private float maxListScroll;

    /**
     * Remembers the last tapped list NPC and when, so a second tap on the same row within the
     * window counts as a double tap.
     */
    private int lastListTapNpcId = -1;
    private long lastListTapTime;
    private static final long LIST_NPC_DOUBLE_TAP_MS = 450L;

    /**
     * Mob chip ids are 4..7 and drawFilterChipRow relies on id >= CHIP_MOB_NORMAL to draw a shape
     * preview instead of a plain dot.
     */
    private static final int CHIP_NPC_NORMAL = 1;
    private static final int CHIP_NPC_QUEST = 2;
    private static final int CHIP_NPC_NIGHT = 3;
    private static final int CHIP_MOB_NORMAL = 4;
    private static final int CHIP_MOB_LEADER = 5;
    private static final int CHIP_MOB_ELITE = 6;
    private static final int CHIP_MOB_BOSS = 7;

    /**
     * All categories start visible; show and hide never reset these, so filter choices persist
     * across openings.
     */
    private boolean showNpcNormal = true;
    private boolean showNpcQuest = true;
    private boolean showNpcNight = true;
    private boolean showMobNormal = true;
    private boolean showMobLeader = true;
    private boolean showMobElite = true;
    private boolean showMobBoss = true;

    /**
     * Rebuilt by layoutFilterChips; order matters because chips 0..2 go on the first legend row
     * and the rest on the second.
     */
    private final List<FilterChip> filterChips = new ArrayList<>();

    /**
     * One legend toggle: an id known to isChipEnabled/toggleChip, a label, the marker colour, and
     * bounds filled by layoutChipRow.
     */
    private static class FilterChip {
        final int id;
        final String label;
        final int dotColor;
        final Rect bounds = new Rect();

        FilterChip(int id, String label, int dotColor) {
            this.id = id;
            this.label = label;
            this.dotColor = dotColor;
        }
    }

    /**
     * Resets selection, drags, scroll and double-tap memory, then rebuilds content before
     * centring, because centerOnPlayer needs the new viewScale and map size for its clamp. An
     * existing map target is left as is; hide is what clears it.
     */
    public void show() {
        isVisible = true;
        selectedNpcId = -1;
        mapDragActive = false;
        listDragActive = false;
        listScrollOffset = 0f;
        lastListTapNpcId = -1;
        lastListTapTime = 0L;
        rebuildMapContent();
        centerOnPlayer();
        updateListItemBounds();
    }

    /**
     * Clears the map target too, so the action bar does not reappear at a stale spot on the next
     * show.
     */
    public void hide() {
        isVisible = false;
        selectedNpcId = -1;
        mapDragActive = false;
        listDragActive = false;
        clearMapTarget();
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Drops the bitmap; a visible panel rebuilds and recentres at once, a hidden one waits for the
     * next show to rebuild.
     */
    public void invalidateMap() {
        if (mapBitmap != null && !mapBitmap.isRecycled()) {
            mapBitmap.recycle();
            mapBitmap = null;
        }
        if (isVisible) {
            rebuildMapContent();
            centerOnPlayer();
            updateListItemBounds();
        }
    }

    /**
     * Releases the bitmap without rebuilding; until the next rebuild, draw shows the loading text
     * in the map view.
     */
    public void cleanup() {
        if (mapBitmap != null && !mapBitmap.isRecycled()) {
            mapBitmap.recycle();
            mapBitmap = null;
        }
    }

    /**
     * Example with a 1280x720 panel at the origin: close button 1216..1268 by 12..64, list
     * 964..1264 by 64..708, legend 16..952 by 612..708, map view 16..952 by 64..604.
     */
    public void setBounds(int x, int y, int width, int height) {
        panelBounds.set(x, y, x + width, y + height);

        int margin = 12;
        closeButton.set(panelBounds.right - 52 - margin, panelBounds.top + margin,
                panelBounds.right - margin, panelBounds.top + margin + 52);

        int contentTop = panelBounds.top + 64;
        int contentBottom = panelBounds.bottom - 12;
        int listRight = panelBounds.right - 16;
        int listLeft = listRight - NPC_LIST_WIDTH;
        npcListBounds.set(listLeft, contentTop, listRight, contentBottom);

        int mapLeft = panelBounds.left + 16;
        int mapRight = listLeft - 12;
        int legendTop = contentBottom - LEGEND_HEIGHT;
        legendBounds.set(mapLeft, legendTop, mapRight, contentBottom);

        int mapTop = contentTop;
        int mapBottom = legendTop - 8;
        mapViewBounds.set(mapLeft, mapTop, mapRight, mapBottom);

        // Scale depends on the map view size, and the pan is clamped again for it; list rows and
        // chips are re-laid out for the new rectangles.
        updateViewScale();
        clampPan();
        updateListItemBounds();
        layoutFilterChips();
    }

    /**
     * Terrain comes from GameEngine's map while size and title come from MapSystem's current map
     * info; the NPC list is reloaded afterwards so it matches the same map.
     */
    private void rebuildMapContent() {
        MapInfo map = GameEngine.getInstance().getMap();
        mapWidth = MapSystem.getInstance().getCurMapInfo().getMapWidth();
        mapHeight = MapSystem.getInstance().getCurMapInfo().getMapHeight();
        mapTitle = MapSystem.getInstance().getCurMapInfo().getMapName();
        // The previous bitmap is recycled before the new render replaces the reference, so only
        // one overview is held at a time.
        if (mapBitmap != null && !mapBitmap.isRecycled()) {
            mapBitmap.recycle();
        }
        mapBitmap = MapOverviewBitmap.render(map, mapWidth, mapHeight, MapGenerator.TILE_SIZE, MAP_RENDER_SIZE);
        // Must come after mapWidth/mapHeight are set, because the scale is computed from them.
        updateViewScale();
        reloadResidentNpcs();
    }

    /**
     * Skips AnimalNpc entries, sorts with NpcListCategoryUtil.compareForWorldMapList and returns
     * the scroll to the top, since old offsets belong to a different list.
     */
    private void reloadResidentNpcs() {
        residentNpcs.clear();
        int mapId = MapSystem.getInstance().getCurMapInfo().getMapId();
        for (Npc npc : NpcSystem.getInstance().getMapNpcList(mapId)) {
            if (npc instanceof AnimalNpc) {
                continue;
            }
            residentNpcs.add(npc);
        }
        Collections.sort(residentNpcs, NpcListCategoryUtil::compareForWorldMapList);
        listScrollOffset = 0f;
        updateListItemBounds();
    }

    /**
     * Rows are 44 px with an 8 px gap, a 52 px pitch. Example: 20 NPCs, list height 644 gives view
     * 608 and content 1040, so maxListScroll = 1040-608+8 = 440; row i's top is listTop+8+52*i
     * minus the scroll offset.
     */
    private void updateListItemBounds() {
        listItemBounds.clear();
        // Before setBounds the list rectangle is empty, so no rows exist and list hit tests find
        // nothing.
        if (npcListBounds.width() <= 0) {
            maxListScroll = 0f;
            return;
        }
        int pad = 8;
        int itemLeft = npcListBounds.left + pad;
        int itemRight = npcListBounds.right - pad;
        int listTop = npcListBounds.top + LIST_HEADER_HEIGHT;
        int gap = 8;
        int viewHeight = npcListBounds.height() - LIST_HEADER_HEIGHT;
        int contentHeight = residentNpcs.size() * (LIST_ITEM_HEIGHT + gap);
        maxListScroll = Math.max(0, contentHeight - viewHeight + pad);

        for (int i = 0; i < residentNpcs.size(); i++) {
            int top = listTop + pad + i * (LIST_ITEM_HEIGHT + gap) - (int) listScrollOffset;
            listItemBounds.add(new Rect(itemLeft, top, itemRight, top + LIST_ITEM_HEIGHT));
        }
    }

    /**
     * Fits the whole map to the view, then multiplies by a zoom factor so only part of the map is
     * shown and panning is needed. Example: map 10000x8000 in a 936x540 view gives fit min(0.0936,
     * 0.0675) = 0.0675; maxDim 10000 < 12000 so ×11 = 0.7425, showing about 1261x727 world units.
     */
    private void updateViewScale() {
        if (mapViewBounds.width() <= 0 || mapWidth <= 0) {
            viewScale = 1f;
            return;
        }
        float scaleX = (float) mapViewBounds.width() / mapWidth;
        float scaleY = (float) mapViewBounds.height() / mapHeight;
        float fit = Math.min(scaleX, scaleY);
        int maxDim = Math.max(mapWidth, mapHeight);
        float zoomFactor;
        if (maxDim < 12000) {
            zoomFactor = 11f;
        } else if (maxDim > 40000) {
            zoomFactor = 6f;
        } else {
            zoomFactor = 8f;
        }
        viewScale = fit * zoomFactor;
    }

    /**
     * Puts the player at the view centre and then clamps, so near a map edge the player ends up
     * off-centre rather than the view leaving the map.
     */
    private void centerOnPlayer() {
        Player player = GameEngine.getInstance().getPlayer();
        if (player == null || viewScale <= 0f) {
            return;
        }
        float viewW = mapViewBounds.width() / viewScale;
        float viewH = mapViewBounds.height() / viewScale;
        panWorldX = player.getX() - viewW / 2f;
        panWorldY = player.getY() - viewH / 2f;
        clampPan();
    }

    /**
     * Selects the NPC as well as centring on it, so the ring and list highlight appear on the next
     * draw.
     */
    private void focusOnNpc(Npc npc) {
        if (npc == null || viewScale <= 0f) {
            return;
        }
        selectedNpcId = npc.getId();
        float viewW = mapViewBounds.width() / viewScale;
        float viewH = mapViewBounds.height() / viewScale;
        panWorldX = npc.getX() - viewW / 2f;
        panWorldY = npc.getY() - viewH / 2f;
        clampPan();
    }

    /**
     * Keeps the pan within [0, mapSize - viewSize]. Example: map width 10000 with a 1260.6-unit
     * view allows panWorldX up to 8739.4; if the view is wider than the map the maximum is 0 and
     * the map stays pinned at the left.
     */
    private void clampPan() {
        float viewW = mapViewBounds.width() / viewScale;
        float viewH = mapViewBounds.height() / viewScale;
        float maxPanX = Math.max(0f, mapWidth - viewW);
        float maxPanY = Math.max(0f, mapHeight - viewH);
        panWorldX = Math.max(0f, Math.min(panWorldX, maxPanX));
        panWorldY = Math.max(0f, Math.min(panWorldY, maxPanY));
    }

    /**
     * This pair and screenToWorldX/Y below are exact inverses under the same pan and scale.
     */
    private float worldToScreenX(float worldX) {
        return mapViewBounds.left + (worldX - panWorldX) * viewScale;
    }

    private float worldToScreenY(float worldY) {
        return mapViewBounds.top + (worldY - panWorldY) * viewScale;
    }

    private float screenToWorldX(float screenX) {
        return panWorldX + (screenX - mapViewBounds.left) / viewScale;
    }

    private float screenToWorldY(float screenY) {
        return panWorldY + (screenY - mapViewBounds.top) / viewScale;
    }

    /**
     * Empties the button rectangles too, so stale bar areas cannot match a touch.
     */
    private void clearMapTarget() {
        hasMapTarget = false;
        actionBarBounds.setEmpty();
        btnNavigate.setEmpty();
        btnTeleport.setEmpty();
    }

    /**
     * The tapped point is converted to world units and clamped to [0, mapWidth] by [0, mapHeight],
     * so a tap beyond the map edge targets the nearest border point.
     */
    private void setMapTarget(float screenX, float screenY) {
        mapTargetScreenX = screenX;
        mapTargetScreenY = screenY;
        mapTargetWorldX = screenToWorldX(screenX);
        mapTargetWorldY = screenToWorldY(screenY);
        mapTargetWorldX = Math.max(0f, Math.min(mapTargetWorldX, mapWidth));
        mapTargetWorldY = Math.max(0f, Math.min(mapTargetWorldY, mapHeight));
        hasMapTarget = true;
        layoutActionBar();
    }

    /**
     * Centres the bar 16 px above the target, clamps it 4 px inside the view horizontally, flips
     * it to 20 px below the target if it would cross the top, then clamps the bottom. Example:
     * target at screen (30,100), view left 16 top 64: barX = 30-126 = -96 becomes 20; barY =
     * 100-86-16 = -2 is above 68, so barY = 120.
     */
    private void layoutActionBar() {
        mapTargetScreenX = worldToScreenX(mapTargetWorldX);
        mapTargetScreenY = worldToScreenY(mapTargetWorldY);
        int barW = ACTION_BTN_W * 2 + 12 + 16;
        int barH = 6 + ACTION_COORD_LINE_H + ACTION_BTN_H + 6;
        int barX = (int) mapTargetScreenX - barW / 2;
        int barY = (int) mapTargetScreenY - barH - 16;

        if (barX < mapViewBounds.left + 4) {
            barX = mapViewBounds.left + 4;
        }
        if (barX + barW > mapViewBounds.right - 4) {
            barX = mapViewBounds.right - 4 - barW;
        }
        if (barY < mapViewBounds.top + 4) {
            barY = (int) mapTargetScreenY + 20;
        }
        if (barY + barH > mapViewBounds.bottom - 4) {
            barY = mapViewBounds.bottom - 4 - barH;
        }

        actionBarBounds.set(barX, barY, barX + barW, barY + barH);
        // Buttons sit under the coordinate line: navigate 8 px from the bar's left, teleport 12 px
        // to its right.
        int btnY = actionBarBounds.top + 6 + ACTION_COORD_LINE_H;
        btnNavigate.set(actionBarBounds.left + 8, btnY,
                actionBarBounds.left + 8 + ACTION_BTN_W, btnY + ACTION_BTN_H);
        btnTeleport.set(btnNavigate.right + 12, btnY,
                btnNavigate.right + 12 + ACTION_BTN_W, btnY + ACTION_BTN_H);
    }

    /**
     * Re-laid out every frame because the pan may have moved since the target was set. Ends with
     * the paint style back on FILL for later drawing.
     */
    private void drawMapActionBar(Canvas canvas, Paint paint) {
        layoutActionBar();

        paint.setColor(Color.argb(230, 18, 24, 36));
        canvas.drawRoundRect(actionBarBounds.left, actionBarBounds.top,
                actionBarBounds.right, actionBarBounds.bottom, 10f, 10f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.rgb(100, 150, 210));
        canvas.drawRoundRect(actionBarBounds.left, actionBarBounds.top,
                actionBarBounds.right, actionBarBounds.bottom, 10f, 10f, paint);
        paint.setStyle(Paint.Style.FILL);

        String coordText = "(" + (int) mapTargetWorldX + ", " + (int) mapTargetWorldY + ")";
        paint.setColor(Color.rgb(255, 248, 220));
        paint.setTextSize(ACTION_COORD_TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Baseline that vertically centres the text inside the 30 px coordinate line starting 8 px
        // below the bar top.
        float coordY = actionBarBounds.top + 8 - paint.ascent()
                + (ACTION_COORD_LINE_H - (paint.descent() - paint.ascent())) / 2f;
        canvas.drawText(coordText, actionBarBounds.centerX(), coordY, paint);

        drawActionButton(canvas, paint, btnNavigate, "导航", Color.rgb(50, 120, 200));
        drawActionButton(canvas, paint, btnTeleport, "传送", Color.rgb(90, 160, 90));
    }

    /**
     * Filled rounded rectangle, a translucent white outline, then the label centred by offsetting
     * the baseline by half of descent+ascent.
     */
    private void drawActionButton(Canvas canvas, Paint paint, Rect bounds, String label, int fillColor) {
        paint.setColor(fillColor);
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, 8f, 8f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.argb(180, 255, 255, 255));
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, 8f, 8f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24f);
        paint.setTextAlign(Paint.Align.CENTER);
        float textY = bounds.centerY() - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(label, bounds.centerX(), textY, paint);
    }

    /**
     * Returns true when the touch is consumed. The panel hides only if the engine reports that
     * navigation or teleport started; touches on the bar outside both buttons are still swallowed
     * so they do not set a new target.
     */
    private boolean handleActionBarTouch(float x, float y) {
        if (!hasMapTarget) {
            return false;
        }
        layoutActionBar();
        if (TouchUtil.checkIsInTouchRectFloat(btnNavigate, x, y)) {
            if (GameEngine.getInstance().startWorldMapNavigation(mapTargetWorldX, mapTargetWorldY)) {
                hide();
            }
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(btnTeleport, x, y)) {
            if (GameEngine.getInstance().tryWorldMapLocalTeleport(mapTargetWorldX, mapTargetWorldY)) {
                hide();
            }
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(actionBarBounds, x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Later draws cover earlier ones: background and title, then the clipped map layers (bitmap,
     * ponds, NPCs, enemies, player, target), then the action bar, map border, legend, list and
     * close button.
     */
    public void draw(Canvas canvas) {
        if (!isVisible) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.argb(235, 12, 18, 28));
        canvas.drawRect(panelBounds, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.rgb(90, 140, 200));
        canvas.drawRect(panelBounds, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.WHITE);
        paint.setTextSize(30f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("世界地图 · " + mapTitle, panelBounds.centerX(), panelBounds.top + 44, paint);

        paint.setColor(Color.argb(255, 20, 24, 32));
        canvas.drawRect(mapViewBounds, paint);

        // Everything until restoreToCount is clipped to the map view, so stretched bitmap edges
        // and markers never cover the list or legend.
        int clipSave = canvas.save();
        canvas.clipRect(mapViewBounds);

        if (mapBitmap != null && !mapBitmap.isRecycled()) {
            // The destination spans world (0,0)-(mapWidth,mapHeight) in screen space, so the
            // bitmap scrolls and scales exactly with the markers.
            RectF dest = new RectF(worldToScreenX(0), worldToScreenY(0),
                    worldToScreenX(mapWidth), worldToScreenY(mapHeight));
            Rect src = new Rect(0, 0, mapBitmap.getWidth(), mapBitmap.getHeight());
            canvas.drawBitmap(mapBitmap, src, dest, null);
        } else {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(22f);
            canvas.drawText("地图加载中…", mapViewBounds.centerX(), mapViewBounds.centerY(), paint);
        }

        // The pond overlay receives the same scale, pan and view origin so its shapes line up with
        // the other markers.
        if (PondFishSystem.getInstance().hasPonds()) {
            PondMapOverlay.drawOnWorldMap(canvas, PondFishSystem.getInstance().getPonds(),
                    viewScale, panWorldX, panWorldY,
                    mapViewBounds.left, mapViewBounds.top);
        }

        Paint npcPaint = new Paint();
        npcPaint.setAntiAlias(true);
        float markerR = markerRadius();
        // A single timestamp per frame drives the selection pulse.
        long now = System.currentTimeMillis();

        for (Npc npc : residentNpcs) {
            if (!shouldShowNpc(npc)) continue;
            float sx = worldToScreenX(npc.getX());
            float sy = worldToScreenY(npc.getY());
            // Culling uses world units with a 40-unit pad, so markers just outside the edge still
            // draw partly under the clip.
            if (!isInMapView(npc.getX(), npc.getY())) continue;

            boolean selected = npc.getId() == selectedNpcId;
            if (selected) {
                // Ring radius offset oscillates between 6 and 14 px with a period of about 2π×220
                // ≈ 1382 ms.
                float pulse = 10f + (float) Math.sin(now / 220.0) * 4f;
                npcPaint.setStyle(Paint.Style.STROKE);
                npcPaint.setStrokeWidth(4f);
                npcPaint.setColor(Color.rgb(255, 255, 120));
                canvas.drawCircle(sx, sy, markerR + pulse, npcPaint);
                npcPaint.setColor(Color.WHITE);
                npcPaint.setStrokeWidth(2f);
                canvas.drawCircle(sx, sy, markerR + pulse - 3f, npcPaint);
            }

            npcPaint.setStyle(Paint.Style.FILL);
            // Colour precedence is night-only, then quest, then normal, the same order used by
            // npcMarkerColor and shouldShowNpc.
            if (npc.isNightOnly()) {
                npcPaint.setColor(Color.rgb(160, 120, 255));
            } else if (npc.hasQuest()) {
                npcPaint.setColor(Color.rgb(255, 210, 60));
            } else {
                npcPaint.setColor(Color.rgb(80, 200, 255));
            }
            float drawR = selected ? markerR + 3f : markerR;
            canvas.drawCircle(sx, sy, drawR, npcPaint);
            npcPaint.setStyle(Paint.Style.STROKE);
            npcPaint.setStrokeWidth(selected ? 2.5f : 1.5f);
            npcPaint.setColor(selected ? Color.WHITE : Color.argb(200, 0, 0, 0));
            canvas.drawCircle(sx, sy, drawR, npcPaint);
        }

        // Enemy markers reuse npcPaint; drawEnemyMarkers resets the style to FILL first because
        // the NPC loop leaves it on STROKE.
        drawEnemyMarkers(canvas, npcPaint);

        // The player is drawn after NPCs and enemies so its marker stays on top; it is not culled,
        // only clipped.
        Player player = GameEngine.getInstance().getPlayer();
        if (player != null) {
            float px = worldToScreenX(player.getX());
            float py = worldToScreenY(player.getY());
            paint.setColor(Color.RED);
            canvas.drawCircle(px, py, markerR + 1f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(px, py, markerR + 1f, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        // The target is a stroked ring with a translucent fill, drawn at the clamped world target
        // position.
        if (hasMapTarget) {
            float tx = worldToScreenX(mapTargetWorldX);
            float ty = worldToScreenY(mapTargetWorldY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f);
            paint.setColor(Color.rgb(255, 200, 60));
            canvas.drawCircle(tx, ty, markerR + 5f, paint);
            paint.setColor(Color.argb(90, 255, 200, 60));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(tx, ty, markerR + 3f, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        // Restores the save taken before clipping, removing the map clip for the drawing that
        // follows.
        canvas.restoreToCount(clipSave);

        if (hasMapTarget) {
            drawMapActionBar(canvas, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(mapViewBounds, paint);
        paint.setStyle(Paint.Style.FILL);

        drawLegend(canvas, paint);
        drawNpcList(canvas, paint);

        // The × label is shifted 10 px down as an approximate vertical centre at this text size.
        paint.setTextSize(28f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(220, 60, 60));
        canvas.drawRect(closeButton, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("×", closeButton.centerX(), closeButton.centerY() + 10, paint);
    }

    /**
     * Shared by marker drawing and the NPC hit test, so changing it moves both together.
     */
    private float markerRadius() {
        return 6f;
    }

    /**
     * Rebuilds chips from scratch; it runs from setBounds, every drawLegend and every chip touch,
     * so touch tests use the same geometry as the last frame. Row 1 starts after the player legend
     * entry and holds chips 0..2; row 2 holds chips 3..6.
     */
    private void layoutFilterChips() {
        filterChips.clear();
        filterChips.add(new FilterChip(CHIP_NPC_NORMAL, "常驻NPC", Color.rgb(80, 200, 255)));
        filterChips.add(new FilterChip(CHIP_NPC_QUEST, "任务", Color.rgb(255, 210, 60)));
        filterChips.add(new FilterChip(CHIP_NPC_NIGHT, "夜间", Color.rgb(160, 120, 255)));
        filterChips.add(new FilterChip(CHIP_MOB_NORMAL, "普通怪", Color.rgb(110, 190, 95)));
        filterChips.add(new FilterChip(CHIP_MOB_LEADER, "头领", Color.rgb(255, 150, 50)));
        filterChips.add(new FilterChip(CHIP_MOB_ELITE, "精英", Color.rgb(230, 90, 210)));
        filterChips.add(new FilterChip(CHIP_MOB_BOSS, "BOSS", Color.rgb(255, 55, 55)));

        Paint measure = new Paint();
        measure.setTextSize(LEGEND_TEXT_SIZE);
        int row1Y = legendBounds.top + 34;
        int row2Y = legendBounds.bottom - 14;
        // 第一行在“玩家”图例之后排列
        int x = legendBounds.left + 8 + (int) (measure.measureText("玩家") + 36);
        layoutChipRow(row1Y, x, 0, 3, measure);
        layoutChipRow(row2Y, legendBounds.left + 8, 3, filterChips.size(), measure);
    }

    /**
     * Each chip is 28 px (dot area) + label width + 14 px padding wide, spans baseY-24 to baseY+10
     * and is followed by a 10 px gap. Example: a 52 px label gives a 94 px chip and the next chip
     * starts 104 px later.
     */
    private int layoutChipRow(int baseY, int startX, int from, int to, Paint measure) {
        int x = startX;
        int chipH = 34;
        int top = baseY - chipH + 10;
        int bottom = baseY + 10;
        for (int i = from; i < to && i < filterChips.size(); i++) {
            FilterChip chip = filterChips.get(i);
            float labelW = measure.measureText(chip.label);
            int chipW = (int) (28 + labelW + 14);
            chip.bounds.set(x, top, x + chipW, bottom);
            x += chipW + 10;
        }
        return x;
    }

    /**
     * Unknown ids count as enabled.
     */
    private boolean isChipEnabled(int id) {
        switch (id) {
            case CHIP_NPC_NORMAL: return showNpcNormal;
            case CHIP_NPC_QUEST: return showNpcQuest;
            case CHIP_NPC_NIGHT: return showNpcNight;
            case CHIP_MOB_NORMAL: return showMobNormal;
            case CHIP_MOB_LEADER: return showMobLeader;
            case CHIP_MOB_ELITE: return showMobElite;
            case CHIP_MOB_BOSS: return showMobBoss;
            default: return true;
        }
    }

    /**
     * Unknown ids are ignored.
     */
    private void toggleChip(int id) {
        switch (id) {
            case CHIP_NPC_NORMAL: showNpcNormal = !showNpcNormal; break;
            case CHIP_NPC_QUEST: showNpcQuest = !showNpcQuest; break;
            case CHIP_NPC_NIGHT: showNpcNight = !showNpcNight; break;
            case CHIP_MOB_NORMAL: showMobNormal = !showMobNormal; break;
            case CHIP_MOB_LEADER: showMobLeader = !showMobLeader; break;
            case CHIP_MOB_ELITE: showMobElite = !showMobElite; break;
            case CHIP_MOB_BOSS: showMobBoss = !showMobBoss; break;
        }
    }

    /**
     * Only one flag decides each NPC: a night-only NPC that also has a quest is controlled by the
     * night chip alone.
     */
    private boolean shouldShowNpc(Npc npc) {
        if (npc.isNightOnly()) {
            return showNpcNight;
        }
        if (npc.hasQuest()) {
            return showNpcQuest;
        }
        return showNpcNormal;
    }

    /**
     * Null, dead and pet enemies are never shown; STAGE_BOSS shares the boss chip, and any other
     * level is hidden.
     */
    private boolean shouldShowEnemy(Enemy enemy) {
        if (enemy == null || !enemy.isAlive() || enemy.isPet()) {
            return false;
        }
        switch (enemy.getEnemyLevel()) {
            case NORMAL: return showMobNormal;
            case LEADER: return showMobLeader;
            case ELITE: return showMobElite;
            case BOSS: return showMobBoss;
            case STAGE_BOSS: return showMobBoss;
            default: return false;
        }
    }

    /**
     * Tests against the visible world rectangle grown by 40 world units on each side, not screen
     * pixels.
     */
    private boolean isInMapView(float worldX, float worldY) {
        float viewW = mapViewBounds.width() / viewScale;
        float viewH = mapViewBounds.height() / viewScale;
        float pad = 40f;
        return worldX >= panWorldX - pad && worldX <= panWorldX + viewW + pad
                && worldY >= panWorldY - pad && worldY <= panWorldY + viewH + pad;
    }

    /**
     * Reads the engine's current enemy list every frame, so markers track live positions.
     */
    private void drawEnemyMarkers(Canvas canvas, Paint paint) {
        List<Enemy> enemies = GameEngine.getInstance().getEnemies();
        if (enemies == null || enemies.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        for (Enemy enemy : enemies) {
            if (!shouldShowEnemy(enemy)) {
                continue;
            }
            float wx = enemy.getX();
            float wy = enemy.getY();
            if (!isInMapView(wx, wy)) {
                continue;
            }
            float sx = worldToScreenX(wx);
            float sy = worldToScreenY(wy);
            drawEnemyMarker(canvas, paint, enemy.getEnemyLevel(), sx, sy);
        }
    }

    /**
     * Shapes by level: a 3.5 px circle for normal, a 10 px outlined square for leader, a triangle
     * for elite, and a filled circle with two rings for both boss levels. Each stroked case
     * returns the paint to FILL.
     */
    private void drawEnemyMarker(Canvas canvas, Paint paint, Enemy.EnemyLevel level, float sx, float sy) {
        switch (level) {
            case NORMAL:
                paint.setColor(Color.rgb(110, 190, 95));
                canvas.drawCircle(sx, sy, 3.5f, paint);
                break;
            case LEADER: {
                paint.setColor(Color.rgb(255, 150, 50));
                float s = 5f;
                canvas.drawRect(sx - s, sy - s, sx + s, sy + s, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.2f);
                paint.setColor(Color.argb(200, 0, 0, 0));
                canvas.drawRect(sx - s, sy - s, sx + s, sy + s, paint);
                paint.setStyle(Paint.Style.FILL);
                break;
            }
            case ELITE: {
                paint.setColor(Color.rgb(230, 90, 210));
                Path triangle = new Path();
                float size = 7f;
                triangle.moveTo(sx, sy - size);
                triangle.lineTo(sx + size, sy + size * 0.6f);
                triangle.lineTo(sx - size, sy + size * 0.6f);
                triangle.close();
                canvas.drawPath(triangle, paint);
                break;
            }
            case BOSS:
            case STAGE_BOSS:
                paint.setColor(Color.rgb(255, 55, 55));
                canvas.drawCircle(sx, sy, 7f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.5f);
                paint.setColor(Color.rgb(255, 230, 120));
                canvas.drawCircle(sx, sy, 10f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(sx, sy, 7f, paint);
                paint.setStyle(Paint.Style.FILL);
                break;
            default:
                break;
        }
    }

    /**
     * Re-lays out the chips before drawing, draws the player swatch at the left of row 1, both
     * chip rows, and a right-aligned hint line.
     */
    private void drawLegend(Canvas canvas, Paint paint) {
        paint.setColor(Color.argb(60, 30, 35, 45));
        canvas.drawRect(legendBounds, paint);

        layoutFilterChips();
        int row1Y = legendBounds.top + 34;
        int row2Y = legendBounds.bottom - 14;

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(LEGEND_TEXT_SIZE);
        int x = legendBounds.left + 8;
        paint.setColor(Color.RED);
        canvas.drawCircle(x + 6, row1Y - 6, 6f, paint);
        paint.setColor(Color.rgb(220, 220, 220));
        canvas.drawText("玩家", x + 18, row1Y, paint);
        x += (int) paint.measureText("玩家") + 36;

        drawFilterChipRow(canvas, paint, row1Y, 0, 3);
        drawFilterChipRow(canvas, paint, row2Y, 3, filterChips.size());

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(Color.rgb(140, 160, 180));
        paint.setTextSize(LEGEND_TEXT_SIZE);
        canvas.drawText("点选类型开关 · 拖动地图", legendBounds.right - 8, legendBounds.top + 54, paint);
    }

    /**
     * A disabled chip gets a fainter background and a marker at alpha 110; alpha is reset to 255
     * at the end so later drawing is unaffected.
     */
    private void drawFilterChipRow(Canvas canvas, Paint paint, int baseY, int from, int to) {
        for (int i = from; i < to && i < filterChips.size(); i++) {
            FilterChip chip = filterChips.get(i);
            boolean on = isChipEnabled(chip.id);
            paint.setAlpha(on ? 255 : 110);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(on ? 50 : 25, 255, 255, 255));
            canvas.drawRoundRect(chip.bounds.left, chip.bounds.top, chip.bounds.right, chip.bounds.bottom,
                    8f, 8f, paint);

            float cx = chip.bounds.left + 14;
            float cy = chip.bounds.centerY();
            paint.setColor(chip.dotColor);
            // Reapplied because setColor on the line before replaces the paint's alpha with the
            // colour's own.
            paint.setAlpha(on ? 255 : 110);
            if (chip.id >= CHIP_MOB_NORMAL) {
                drawChipMarkerPreview(canvas, paint, chip.id, cx, cy);
            } else {
                canvas.drawCircle(cx, cy, 6f, paint);
            }
            paint.setColor(Color.rgb(220, 220, 220));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(LEGEND_TEXT_SIZE);
            canvas.drawText(chip.label, chip.bounds.left + 26, baseY, paint);
            paint.setAlpha(255);
        }
    }

    /**
     * Smaller versions of the map markers drawn in the chip's colour; the boss preview is a ring
     * only.
     */
    private void drawChipMarkerPreview(Canvas canvas, Paint paint, int chipId, float cx, float cy) {
        paint.setStyle(Paint.Style.FILL);
        switch (chipId) {
            case CHIP_MOB_NORMAL:
                canvas.drawCircle(cx, cy, 4f, paint);
                break;
            case CHIP_MOB_LEADER:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - 4, cy - 4, cx + 4, cy + 4, paint);
                break;
            case CHIP_MOB_ELITE: {
                Path triangle = new Path();
                float size = 5f;
                triangle.moveTo(cx, cy - size);
                triangle.lineTo(cx + size, cy + size * 0.5f);
                triangle.lineTo(cx - size, cy + size * 0.5f);
                triangle.close();
                canvas.drawPath(triangle, paint);
                break;
            }
            case CHIP_MOB_BOSS:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f);
                canvas.drawCircle(cx, cy, 6f, paint);
                paint.setStyle(Paint.Style.FILL);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the first chip whose bounds contain the point; a legend touch that misses every chip
     * returns false and falls through in handleTouchDown.
     */
    private boolean handleFilterChipTouch(float x, float y) {
        layoutFilterChips();
        for (FilterChip chip : filterChips) {
            if (TouchUtil.checkIsInTouchRectFloat(chip.bounds, x, y)) {
                toggleChip(chip.id);
                return true;
            }
        }
        return false;
    }

    /**
     * Draws frame and title, an empty-state message when there are no NPCs, then rows clipped
     * below the header, then a scrollbar; row rectangles are refreshed first so they match the
     * current scroll offset.
     */
    private void drawNpcList(Canvas canvas, Paint paint) {
        paint.setColor(Color.argb(230, 22, 28, 38));
        canvas.drawRect(npcListBounds, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.rgb(70, 95, 130));
        canvas.drawRect(npcListBounds, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.rgb(180, 200, 230));
        paint.setTextSize(LEGEND_TEXT_SIZE);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("常驻 NPC", npcListBounds.left + 10, npcListBounds.top + 26, paint);

        if (residentNpcs.isEmpty()) {
            paint.setColor(Color.rgb(150, 150, 150));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(LIST_NPC_NAME_TEXT_SIZE);
            canvas.drawText("本地图暂无常驻 NPC", npcListBounds.centerX(), npcListBounds.centerY() + 12, paint);
            return;
        }

        int clipTop = npcListBounds.top + LIST_HEADER_HEIGHT;
        Rect listClip = new Rect(npcListBounds.left, clipTop, npcListBounds.right, npcListBounds.bottom);
        canvas.save();
        canvas.clipRect(listClip);

        updateListItemBounds();
        for (int i = 0; i < residentNpcs.size() && i < listItemBounds.size(); i++) {
            Rect item = listItemBounds.get(i);
            // Rows entirely above the header or below the list are skipped; partly visible rows
            // are cut by the clip.
            if (item.bottom < clipTop || item.top > npcListBounds.bottom) {
                continue;
            }
            Npc npc = residentNpcs.get(i);
            boolean selected = npc.getId() == selectedNpcId;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? Color.argb(120, 70, 100, 160) : Color.argb(70, 40, 48, 62));
            canvas.drawRoundRect(item.left, item.top, item.right, item.bottom, 8f, 8f, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(selected ? 3f : 1f);
            paint.setColor(selected ? Color.rgb(255, 230, 100) : Color.argb(100, 100, 120, 150));
            canvas.drawRoundRect(item.left, item.top, item.right, item.bottom, 8f, 8f, paint);
            paint.setStyle(Paint.Style.FILL);

            int dotCx = item.left + 14;
            int dotCy = item.centerY();
            paint.setColor(npcMarkerColor(npc));
            canvas.drawCircle(dotCx, dotCy, 5f, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(LIST_NPC_NAME_TEXT_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            // 40 px of the row width is left for the colour dot and padding.
            String name = truncateText(paint, npc.getName(), item.width() - 40);
            float textY = item.centerY() - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(name, item.left + 26, textY, paint);
        }

        canvas.restore();

        // The thumb is at least 40 px tall and moves from clipTop at offset 0 to
        // clipTop+trackH-thumbH at the maximum. Example: list height 644, track 608, maxListScroll
        // 440 gives thumbH ≈ 608×608/1048 ≈ 352.7 and a travel of about 255.3 px.
        if (maxListScroll > 0) {
            float trackH = npcListBounds.height() - LIST_HEADER_HEIGHT;
            float thumbH = Math.max(40f, trackH * trackH / (maxListScroll + trackH));
            float thumbY = clipTop + (listScrollOffset / maxListScroll) * (trackH - thumbH);
            paint.setColor(Color.argb(120, 255, 255, 255));
            canvas.drawRect(npcListBounds.right - 8, thumbY, npcListBounds.right - 4, thumbY + thumbH, paint);
        }
    }

    /**
     * Same category precedence as the map markers, so a list dot always matches its map marker
     * colour.
     */
    private int npcMarkerColor(Npc npc) {
        if (npc.isNightOnly()) {
            return Color.rgb(160, 120, 255);
        }
        if (npc.hasQuest()) {
            return Color.rgb(255, 210, 60);
        }
        return Color.rgb(80, 200, 255);
    }

    /**
     * Removes one character at a time from the end until the text plus an ellipsis fits; null
     * gives an empty string, and if nothing fits only the ellipsis is returned.
     */
    private String truncateText(Paint paint, String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (paint.measureText(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "…";
        for (int len = text.length() - 1; len > 0; len--) {
            String sub = text.substring(0, len) + ellipsis;
            if (paint.measureText(sub) <= maxWidth) {
                return sub;
            }
        }
        return ellipsis;
    }

    /**
     * Priority order: close button, action bar (it lies inside the map view, so it must come
     * first), legend chips, list scroll start, map drag start, then any other touch inside the
     * panel is swallowed. Touches outside the panel return false.
     */
    public boolean handleTouchDown(float x, float y) {
        if (!isVisible) {
            return false;
        }

        if (TouchUtil.checkIsInTouchRectFloat(closeButton, x, y)) {
            hide();
            return true;
        }
        if (hasMapTarget && handleActionBarTouch(x, y)) {
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(legendBounds, x, y)
                && handleFilterChipTouch(x, y)) {
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(npcListBounds, x, y)) {
            listDragActive = true;
            lastListDragY = y;
            listDragTotalDist = 0f;
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(mapViewBounds, x, y)) {
            mapDragActive = true;
            lastDragX = x;
            lastDragY = y;
            dragTotalDist = 0f;
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(panelBounds, x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Only one drag can be active because touch down starts at most one. Moving the finger down
     * lowers the list offset to show earlier rows; map deltas are divided by viewScale and
     * subtracted, so the map content follows the finger.
     */
    public boolean handleTouchMove(float x, float y) {
        if (!isVisible) {
            return false;
        }
        if (listDragActive) {
            float dy = y - lastListDragY;
            listDragTotalDist += Math.abs(dy);
            listScrollOffset -= dy;
            listScrollOffset = Math.max(0f, Math.min(listScrollOffset, maxListScroll));
            lastListDragY = y;
            updateListItemBounds();
            return true;
        }
        if (mapDragActive) {
            float dx = x - lastDragX;
            float dy = y - lastDragY;
            dragTotalDist += Math.abs(dx) + Math.abs(dy);
            panWorldX -= dx / viewScale;
            panWorldY -= dy / viewScale;
            clampPan();
            lastDragX = x;
            lastDragY = y;
            return true;
        }
        return false;
    }

    /**
     * Total movement under 20 px in the list or 24 px on the map counts as a tap. A list tap on
     * the same NPC within 450 ms navigates to it; otherwise it focuses and remembers that NPC. A
     * map tap hits the action bar first, then the nearest visible NPC (selecting it and clearing
     * the target), else sets a new target and clears the selection.
     */
    public boolean handleTouchUp(float x, float y) {
        if (!isVisible) {
            return false;
        }
        boolean handled = false;
        if (listDragActive) {
            listDragActive = false;
            if (listDragTotalDist < 20f) {
                Npc listHit = findListNpcAt(x, y);
                if (listHit != null) {
                    long now = System.currentTimeMillis();
                    // 同一 NPC 双击：直接导航；单击：聚焦
                    if (listHit.getId() == lastListTapNpcId
                            && (now - lastListTapTime) <= LIST_NPC_DOUBLE_TAP_MS) {
                        lastListTapNpcId = -1;
                        lastListTapTime = 0L;
                        navigateToNpc(listHit);
                    } else {
                        focusOnNpc(listHit);
                        lastListTapNpcId = listHit.getId();
                        lastListTapTime = now;
                    }
                }
            }
            handled = true;
        }
        if (mapDragActive) {
            mapDragActive = false;
            // The release point must also be inside the map view for a tap to count.
            if (dragTotalDist < 24f
                    && TouchUtil.checkIsInTouchRectFloat(mapViewBounds, x, y)) {
                if (hasMapTarget && handleActionBarTouch(x, y)) {
                    return true;
                }
                Npc hit = findNpcAt(x, y);
                if (hit != null) {
                    focusOnNpc(hit);
                    clearMapTarget();
                } else {
                    setMapTarget(x, y);
                    selectedNpcId = -1;
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Runs only the touch-down path; a drag begun here ends only when handleTouchUp is called.
     */
    public boolean handleTouch(float x, float y) {
        return handleTouchDown(x, y);
    }

    /**
     * Clears the target first; the panel hides only if the engine accepted the navigation request.
     */
    private void navigateToNpc(Npc npc) {
        if (npc == null) {
            return;
        }
        clearMapTarget();
        if (GameEngine.getInstance().startWorldMapNavigationToNpc(npc)) {
            hide();
        }
    }

    /**
     * Relies on listItemBounds and residentNpcs sharing indices; returns the first row containing
     * the point. The title band hides rows scrolled under it, so a tap there picks none.
     */
    private Npc findListNpcAt(float x, float y) {
        if (y < npcListBounds.top + LIST_HEADER_HEIGHT) {
            return null;
        }
        for (int i = 0; i < listItemBounds.size(); i++) {
            if (TouchUtil.checkIsInTouchRectFloat(listItemBounds.get(i), x, y)) {
                return residentNpcs.get(i);
            }
        }
        return null;
    }

    /**
     * Picks the closest NPC, among categories currently enabled, within markerRadius+22 = 28
     * screen pixels of the touch; on equal distance the earlier list entry wins.
     */
    private Npc findNpcAt(float screenX, float screenY) {
        Npc best = null;
        float bestDist = Float.MAX_VALUE;
        float markerR = markerRadius();
        float hitPad = 22f;
        for (Npc npc : residentNpcs) {
            if (!shouldShowNpc(npc)) {
                continue;
            }
            float sx = worldToScreenX(npc.getX());
            float sy = worldToScreenY(npc.getY());
            float dx = screenX - sx;
            float dy = screenY - sy;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist <= markerR + hitPad && dist < bestDist) {
                bestDist = dist;
                best = npc;
            }
        }
        return best;
    }
}
