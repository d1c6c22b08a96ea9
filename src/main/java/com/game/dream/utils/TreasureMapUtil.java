/*
 * Builds, checks and redeems treasure-map items, and draws their dig-site markers. createRandomMap
 * picks one of the maps 1001/1002/1003 and a walkable grid cell on it, then stores that cell's
 * world-space centre in a new TreasureMapItem. tryUse succeeds only when the player is on that map
 * and within 160 world units of the spot, and then grantTreasure pays out money or an item scaled
 * to the player's level. drawMarkers runs during rendering and reads the same target coordinates
 * from the inventory.
 */
package com.game.dream.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.game.dream.GameEngine;
import com.game.dream.bean.MapInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.figure.Player;
import com.game.dream.item.EquipCreator;
import com.game.dream.item.Item;
import com.game.dream.item.ItemCreator;
import com.game.dream.item.ItemStack;
import com.game.dream.item.TreasureMapItem;
import com.game.dream.map.MapGenerator;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.MapSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.ui.FloatingText;

import java.util.ArrayList;
import java.util.List;

public class TreasureMapUtil {

    /**
     * Returns null when no eligible map has grid data or no suitable cell is found, so callers
     * must handle a missing item.
     */
    public static TreasureMapItem createRandomMap() {
        MapInfo target = pickTargetMap();
        if (target == null || target.getMapData() == null) {
            return null;
        }

        float[] pos = findWalkableWorldPos(target);
        if (pos == null) {
            return null;
        }
        return new TreasureMapItem(target.getMapId(), pos[0], pos[1]);
    }

    public static boolean tryUse(TreasureMapItem mapItem) {
        MapSystem mapSystem = MapSystem.getInstance();
        // A map mismatch is checked first, so a player on the wrong map is always told which map
        // to visit, even if their position happens to be close.
        if (mapSystem.getCurrentMapId() != mapItem.getTargetMapId()) {
            String mapName = mapSystem.getMapName(mapItem.getTargetMapId());
            GameEngine.getInstance().showCenterToast("宝藏在「" + mapName + "」，先去那张地图", 2200L);
            return false;
        }

        Player player = GameEngine.getInstance().getPlayer();
        if (player == null) {
            return false;
        }

        float dx = player.getX() - mapItem.getTargetX();
        float dy = player.getY() - mapItem.getTargetY();
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // 160 is a straight-line distance in world units; with the 20-unit cells used by
        // findWalkableWorldPos, that is about eight cells. Out of range, the rounded distance left
        // beyond the range is shown, e.g. dx=300, dy=400 shows 340.
        if (dist > TreasureMapItem.USE_RANGE) {
            GameEngine.getInstance().showCenterToast(
                    "还没到标记地点，大约还差 " + Math.round(dist - TreasureMapItem.USE_RANGE) + " 步", 2000L);
            return false;
        }

        // The item itself is not removed here; returning true tells the caller the dig succeeded.
        grantTreasure();
        return true;
    }

    /**
     * Every stack holding a TreasureMapItem whose target is the current map gets a marker, so
     * several maps on one map each get their own marker.
     */
    public static void drawMarkers(Canvas canvas, float cameraX, float cameraY) {
        int currentMapId = MapSystem.getInstance().getCurrentMapId();
        List<ItemStack> items = ItemSystem.getInstance().getItems();
        if (items == null) {
            return;
        }

        Paint p = new Paint();
        p.setAntiAlias(true);
        long now = System.currentTimeMillis();
        // The pulse swings between 0.3 and 1.0 with a period of about 1.38 seconds (2π·220 ms). It
        // scales both the ring's alpha (54–180) and its radius (5.4–18).
        float pulse = 0.65f + 0.35f * (float) Math.sin(now / 220.0);

        for (ItemStack stack : items) {
            if (stack == null || !(stack.getItem() instanceof TreasureMapItem)) {
                continue;
            }
            TreasureMapItem mapItem = (TreasureMapItem) stack.getItem();
            if (mapItem.getTargetMapId() != currentMapId) {
                continue;
            }

            // The marker's screen position is its world position minus the camera offset; no zoom
            // is applied.
            float sx = mapItem.getTargetX() - cameraX;
            float sy = mapItem.getTargetY() - cameraY;

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(3f);
            p.setColor(Color.argb((int) (180 * pulse), 255, 210, 70));
            canvas.drawCircle(sx, sy, 18f * pulse, p);

            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.argb(220, 210, 160, 40));
            canvas.drawCircle(sx, sy, 6f, p);

            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(16f);
            p.setFakeBoldText(true);
            p.setColor(Color.rgb(255, 230, 140));
            canvas.drawText("宝", sx, sy - 22f, p);
        }
    }

    /**
     * Builds the candidate list from the three allowed ids, keeping only maps that have grid data.
     */
    private static MapInfo pickTargetMap() {
        MapSystem mapSystem = MapSystem.getInstance();
        List<MapInfo> candidates = new ArrayList<>();
        int[] allowedIds = {1001, 1002, 1003};
        for (int id : allowedIds) {
            MapInfo info = mapSystem.getMapInfo(id);
            if (info != null && info.getMapData() != null) {
                candidates.add(info);
            }
        }

        // If the current map qualifies, it is chosen 55% of the time. It is always chosen when no
        // candidate was found.
        MapInfo current = mapSystem.getCurMapInfo();
        // 当前图可用时有几率直接选中当前图；否则从允许列表里随机
        if (current != null && current.getMapData() != null && isAllowedTreasureMap(current.getMapId())
                && (Math.random() < 0.55 || candidates.isEmpty())) {
            return current;
        }
        // This fallback can only return current when it also passed the test above, so in practice
        // it yields null.
        if (candidates.isEmpty()) {
            return current != null && current.getMapData() != null && isAllowedTreasureMap(current.getMapId())
                    ? current : null;
        }
        return candidates.get((int) (Math.random() * candidates.size()));
    }

    /**
     * 开宝藏：仅允许 1001 / 1002 / 1003 三张地图。
     */
    public static boolean isAllowedTreasureMap(int mapId) {
        return mapId == 1001 || mapId == 1002 || mapId == 1003;
    }

    /**
     * First makes up to 250 random tries, then falls back to a deterministic scan. Returns the
     * world-space centre of a cell, or null if nothing fits.
     */
    private static float[] findWalkableWorldPos(MapInfo mapInfo) {
        int[][] data = mapInfo.getMapData();
        if (data == null || data.length == 0 || data[0].length == 0) {
            return null;
        }

        int rows = data.length;
        int cols = data[0].length;
        // The 4-cell margin keeps treasure away from the map edges. On grids 8 cells or narrower,
        // the range collapses to the single index 4.
        int margin = 4;

        for (int i = 0; i < 250; i++) {
            int gx = (int) (Math.random() * Math.max(1, cols - margin * 2)) + margin;
            int gy = (int) (Math.random() * Math.max(1, rows - margin * 2)) + margin;
            if (isTreasureWalkable(data, gx, gy)) {
                // Each cell spans 20 world units, so adding 10 gives its centre. For example, cell
                // (7, 12) becomes (150, 250).
                return new float[]{gx * MapGenerator.TILE_SIZE + 10f, gy * MapGenerator.TILE_SIZE + 10f};
            }
        }

        int startX = (int) (Math.random() * Math.max(1, cols - margin * 2)) + margin;
        int startY = (int) (Math.random() * Math.max(1, rows - margin * 2)) + margin;
        for (int d = 0; d < rows * cols; d++) {
            // The scan walks x across the inner width and moves y down one row each time x wraps.
            // Both axes wrap modulo the inner size, so it can start anywhere and still cover the
            // interior.
            int gx = (startX + d) % Math.max(1, cols - margin * 2) + margin;
            int gy = (startY + d / Math.max(1, cols - margin * 2)) % Math.max(1, rows - margin * 2) + margin;
            if (isTreasureWalkable(data, gx, gy)) {
                return new float[]{gx * MapGenerator.TILE_SIZE + 10f, gy * MapGenerator.TILE_SIZE + 10f};
            }
        }
        return null;
    }

    /**
     * Out-of-range coordinates are rejected before indexing. The remaining checks combine one
     * excluded type, MapGenerator.checkCanPass, and a list of other excluded tile types.
     */
    private static boolean isTreasureWalkable(int[][] mapData, int gx, int gy) {
        if (gx < 0 || gy < 0 || gx >= mapData[0].length || gy >= mapData.length) {
            return false;
        }
        int type = mapData[gy][gx];
        if (type == MapGenerator.TILE_MAZE_ROCK) {
            return false;
        }
        if (!MapGenerator.checkCanPass(mapData, gx, gy)) {
            return false;
        }
        // 排除不适合埋宝的地形
        return type != 100
                && type != MapGenerator.TILE_ROAD
                && type != 20
                && type != 26
                && type != 9
                && type != 23;
    }

    /**
     * Money comes with a 20% chance. Otherwise an item is rolled from the player's level, which is
     * clamped to at least 1.
     */
    private static void grantTreasure() {
        // 金钱概率较低，物品概率较高；物品按玩家等级生成
        if (Math.random() < 0.2) {
            RoleInfo role = RoleSystem.getInstance().getRoleInfo();
            // Gives an amount from 5000 to 30000 inclusive.
            int money = 5000 + (int) (Math.random() * 25001);
            role.setMoney(role.getMoney() + money);
            GameEngine.getInstance().showFloatText("金币+" + money, FloatingText.Type.MONEY);
            GameEngine.getInstance().showCenterToast("挖出金币 " + money, 2500L);
            return;
        }

        int level = Math.max(1, RoleSystem.getInstance().getRoleInfo().getLevel());
        Item item = rollRewardItem(level);
        if (item == null) {
            GameEngine.getInstance().showCenterToast("这里什么也没有", 2000L);
            return;
        }
        // When addItem returns false, the item is dropped at the player's feet instead, so the
        // reward is not lost. The dig toast is shown either way.
        if (!ItemSystem.getInstance().addItem(item, 1)) {
            Player player = GameEngine.getInstance().getPlayer();
            if (player != null) {
                GameEngine.getInstance().spawnGroundItem(player.getX(), player.getY(), item, 1);
            }
        }
        GameEngine.getInstance().showCenterToast("你挖出了：" + item.getName(), 2500L);
    }

    /** 按玩家等级随机生成奖励物品 */
    private static Item rollRewardItem(int playerLevel) {
        // Gear level is the player level rounded down to a multiple of 10 and clamped to 10–100,
        // e.g. level 37 gives 30 and level 5 gives 10.
        int gearLevel = Math.max(10, Math.min(100, (playerLevel / 10) * 10));
        // Gem level rises by one every 25 player levels, capped at 4, e.g. level 37 gives 2 and
        // level 120 gives 4.
        int gemLevel = Math.max(1, Math.min(4, playerLevel / 25 + 1));
        // The cumulative thresholds give 32% iron, 23% book, 19% gemstone, 16% XiLian stone and
        // 10% full equipment.
        double roll = Math.random();
        if (roll < 0.32) {
            return ItemCreator.createBuildEquipIron(gearLevel);
        }
        if (roll < 0.55) {
            return ItemCreator.createBuildEquipBook(gearLevel, null);
        }
        if (roll < 0.74) {
            return ItemCreator.createGemstone(gemLevel);
        }
        if (roll < 0.9) {
            return ItemCreator.createXiLianStone(gearLevel);
        }
        return EquipCreator.createEquip(gearLevel, null);
    }
}
