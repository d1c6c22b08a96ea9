/*
 * The game screen's engine, one per MainActivity. GameView hands it its size, calls update and
 * draw once a frame and passes on every touch. It keeps the player on the current map with a
 * camera that follows, the map's ponds, fields, NPCs and ground items, the game clock, and the
 * HUD (status line, minimap, title and bag buttons, d-pad, 攻击 button, message log). The world
 * map panel opens from the minimap and can start a walk along a planned path; the title panel
 * opens from its button and takes a tap on release and a drag as a scroll. Map entries and local
 * teleports count for the titles. Talking asks the side quests first. Walking onto a maze's
 * entrance or exit tiles leaves the maze or changes layer, and onto an item picks it up. The
 * fighting on the current map is CombatSystem's. 金陵's games hang on their NPCs: the dice table,
 * the surf ride, the ghost path, the guzheng and the keyboard (overlays with raw touches; the surf
 * ride also takes the d-pad and a 剑气 button drawn over it), the stock book (a panel like the
 * title panel) and the lottery (a dialog); the loop ticks the market and the lottery with real
 * time and the game clock.
 * The message layers (dialog box, centre notification, centre toast) are drawn over everything
 * else in that order. Touches go to an open overlay first, then to the dialog box while it is
 * open, then to an open panel, then to the HUD, then to the world, where a tap on an NPC talks to
 * it.
 */
package com.game.dream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.game.dream.bean.MapInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.SaveInfo;
import com.game.dream.enemy.Enemy;
import com.game.dream.figure.Player;
import com.game.dream.item.EquipmentItem;
import com.game.dream.item.GroundItem;
import com.game.dream.item.Item;
import com.game.dream.item.ItemStack;
import com.game.dream.item.SkillBookItem;
import com.game.dream.item.TreasureMapItem;
import com.game.dream.map.MapGenerator;
import com.game.dream.map.MapOverviewBitmap;
import com.game.dream.map.Minimap;
import com.game.dream.map.farmland.FarmlandDrawSystem;
import com.game.dream.map.pond.PondFishSystem;
import com.game.dream.npc.MazeToken;
import com.game.dream.npc.Npc;
import com.game.dream.panel.MessagePanel;
import com.game.dream.panel.TitlePanel;
import com.game.dream.panel.WorldMapPanel;
import com.game.dream.quest.ISideQuest;
import com.game.dream.quest.SideQuest003;
import com.game.dream.quest.SideQuest004;
import com.game.dream.quest.SideQuest005;
import com.game.dream.quest.SideQuest006;
import com.game.dream.quest.SideQuest007;
import com.game.dream.system.CombatSystem;
import com.game.dream.system.DayNightCycle;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.LotterySystem;
import com.game.dream.system.MapSystem;
import com.game.dream.system.MazeSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.system.SaveSystem;
import com.game.dream.system.StockMarketSystem;
import com.game.dream.system.SurfRideSystem;
import com.game.dream.system.TitleSystem;
import com.game.dream.ui.CenterNotification;
import com.game.dream.ui.DialogBox;
import com.game.dream.ui.FloatingText;
import com.game.dream.ui.GamblingDiceOverlay;
import com.game.dream.ui.GhostPathTrialOverlay;
import com.game.dream.ui.GuzhengOverlay;
import com.game.dream.ui.KeyboardOverlay;
import com.game.dream.ui.StockBookDialog;
import com.game.dream.ui.SurfRideOverlay;
import com.game.dream.utils.MapPathfinder;
import com.game.dream.utils.MapWalkUtil;
import com.game.dream.utils.NpcNavUtil;
import com.game.dream.utils.TouchUtil;
import com.game.dream.utils.TreasureMapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 游戏引擎。
 */
public class GameEngine {

    private static final long DEFAULT_TOAST_MS = 2000L;
    /**
     * Pixel size of one map tile. Pixel positions are divided by it to get grid indexes in
     * checkPortal and drawTerrain, and the Minimap is built with it.
     */
    private static final int TILE_SIZE = MapGenerator.TILE_SIZE;
    /** 每次移动检测的最大步长（像素），防止一帧跨过薄墙 */
    private static final float MAX_STEP_PX = 8f;
    /**
     * Half-width of the square touch area around the d-pad centre. drawDpad uses a third of it (40
     * px) as each button's half size and places the buttons 80 px from the centre, so the drawn
     * buttons reach out to the same 120 px edge as the hit area.
     */
    private static final float DPAD_RADIUS = 120f;
    /**
     * A touch within 20 px of the d-pad centre on both axes gives direction {0, 0}. This stops
     * walking but keeps the pointer captured as the d-pad pointer.
     */
    private static final float DPAD_DEAD_ZONE = 20f;
    /**
     * The d-pad centre sits this many pixels from the left edge and from the bottom edge of the
     * screen.
     */
    private static final float DPAD_MARGIN = 150f;
    /** 玩家与 NPC 中心相距不超过此值才能交谈 */
    private static final float TALK_RANGE = 120f;
    /** 走到离地上道具这么近就拾起 */
    private static final float PICKUP_RANGE = 28f;
    private static final int HUD_BUTTON_W = 90;
    private static final int HUD_BUTTON_H = 50;
    /**
     * The HUD buttons start this far from the top, in a row that hudButton lays out from the
     * right.
     */
    private static final int HUD_BUTTON_TOP = 250;
    /**
     * One circle serves as both the attack button and, during the surf ride, the 剑气 button.
     * Drawing and hit testing both use this radius around (width − margin, height − margin).
     */
    private static final float ATTACK_BUTTON_RADIUS = 70f;
    private static final float ATTACK_BUTTON_MARGIN = 130f;
    /** 被减速时的移动倍率 */
    private static final float SLOWED_FACTOR = 0.5f;
    /** 在称号面板、股簿上移动不超过此值松开才算点按 */
    private static final float TAP_SLOP = 20f;

    /**
     * Set by init and replaced on every later init, so code that reads it gets the engine built
     * most recently.
     */
    private static GameEngine instance;
    /**
     * Static, so the size can be set before any engine exists. The camera, the HUD layout and the
     * panel bounds read these values again on every call, so a new size is used from the next
     * frame on.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * The application context rather than the activity. saveGame hands it to the save system.
     */
    private final Context appContext;
    private final Player player = new Player(0f, 0f);
    /**
     * Created in init from the saved game time. update and saveGame use it without a null check,
     * so an engine is only usable once it has been made through init.
     */
    private DayNightCycle dayNightCycle;
    private final DialogBox dialogBox = new DialogBox();
    private final CenterNotification centerNotification = new CenterNotification();
    private final MessagePanel messagePanel = new MessagePanel();
    /**
     * Floating texts in world coordinates. Each one is dropped in update once its own update
     * returns false.
     */
    private final List<FloatingText> floatingTexts = new ArrayList<>();
    private final WorldMapPanel worldMapPanel = new WorldMapPanel();
    private final TitlePanel titlePanel = new TitlePanel();
    private final StockBookDialog stockBook = new StockBookDialog();
    private final GamblingDiceOverlay diceOverlay = new GamblingDiceOverlay();
    private final SurfRideOverlay surfOverlay = new SurfRideOverlay();
    private final GhostPathTrialOverlay ghostOverlay = new GhostPathTrialOverlay();
    private final GuzhengOverlay guzhengOverlay = new GuzhengOverlay();
    private final KeyboardOverlay keyboardOverlay = new KeyboardOverlay();
    /** 交谈时先问这些支线任务 */
    private final List<ISideQuest> sideQuests = Arrays.asList(new SideQuest003(), new SideQuest004(),
            new SideQuest005(), new SideQuest006(), new SideQuest007());
    /**
     * Ground items for every map, each tagged with its map id. enterMap does not clear the list,
     * so items left on another map stay there, and drawing and pickup filter by the current map.
     */
    private final List<GroundItem> groundItems = new ArrayList<>();
    /**
     * Whether the player touched the village token in the previous frame. checkMazeToken uses it
     * so that only the first frame of contact counts.
     */
    private boolean touchingToken;
    /**
     * Rebuilt by enterMap for every map; cleanup is called on the previous one first.
     */
    private Minimap minimap;
    /** 自动寻路的航点；null 表示不在寻路 */
    private List<float[]> navPath;
    /**
     * Index into navPath of the waypoint being walked towards; it is reset to 0 whenever a new
     * path starts.
     */
    private int navIndex;
    /**
     * Set when pointer 0 goes down on an open world map, title panel or stock book. While it is
     * set, MOVE and the final UP go to that panel. It is cleared on the final UP or on CANCEL.
     */
    private boolean panelGesture;
    /** 称号面板、股簿上按下的点，与拖动时上一次的点 */
    private float tapDownX;
    private float tapDownY;
    private float dragLastX;
    private float dragLastY;
    /**
     * World coordinates of the screen's top-left corner. Screen position is world position minus
     * this. It can be negative when the map is smaller than the screen.
     */
    private float cameraX;
    private float cameraY;
    /**
     * Id of the pointer holding the d-pad, or -1 when none does. dpadDx and dpadDy are each −1, 0
     * or 1, and at most one of them is non-zero.
     */
    private int dpadPointerId = -1;
    private int dpadDx;
    private int dpadDy;

    /**
     * The draw routines share these paints and each sets its own size, alignment and colour before
     * drawing.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tilePaint = new Paint();
    private String centerToastText;
    /**
     * Milliseconds left for the centre toast. update counts it down and it may go below zero. Any
     * value ≤ 0 means hidden.
     */
    private long centerToastRemainingMs;

    /**
     * Private: engines are made only through init.
     */
    private GameEngine(Context context) {
        appContext = context.getApplicationContext();
    }

    /** 由 MainActivity 创建，从当前存档进入地图；之前 getInstance 为 null */
    public static GameEngine init(Context context) {
        // The new engine is stored first, so getInstance already returns it during the calls
        // below. The clock is created from the saved game time before the saved map and position
        // are entered.
        instance = new GameEngine(context);
        SaveInfo save = SaveSystem.getInstance().getSaveInfo();
        instance.dayNightCycle = new DayNightCycle(save.getGameTimeSeconds());
        NpcSystem.getInstance().reset();
        StockMarketSystem.getInstance().resetDayTracking();
        instance.enterMap(save.getMapId(), save.getPlayerX(), save.getPlayerY());
        // These three side quests sync only after the saved map has been entered.
        SideQuest005.syncWorld();
        SideQuest006.syncWorld();
        SideQuest007.syncWorld();
        return instance;
    }

    /**
     * Null until init has run.
     */
    public static GameEngine getInstance() {
        return instance;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Always looked up through MapSystem, so it follows the current map id as soon as enterMap
     * changes it.
     */
    public MapInfo getMap() {
        return MapSystem.getInstance().getCurMapInfo();
    }

    /** 当前地图的敌人 */
    public List<Enemy> getEnemies() {
        return CombatSystem.getInstance().getEnemies();
    }

    public WorldMapPanel getWorldMapPanel() {
        return worldMapPanel;
    }

    /** 换到 mapId，站在它的入口点 */
    public void teleportToMap(int mapId) {
        // Places the player on the target's entrance point. Because it goes through enterMap, the
        // move counts as a map visit and cancels any path being walked.
        MapInfo target = MapSystem.getInstance().getMapInfo(mapId);
        enterMap(mapId, target.getEntranceX(), target.getEntranceY());
    }

    /** 离开当前地图，进入 mapId 并把玩家放在 (x, y) */
    private void enterMap(int mapId, float x, float y) {
        // The order matters. The pond and farmland systems and the old minimap are cleared before
        // the map id switches. Everything is then rebuilt from the new map's info, so nothing from
        // the map being left carries over.
        PondFishSystem.getInstance().clear();
        FarmlandDrawSystem.getInstance().clear();
        if (minimap != null) {
            minimap.cleanup();
        }
        MapSystem maps = MapSystem.getInstance();
        maps.setCurrentMapId(mapId);
        MapInfo info = maps.getCurMapInfo();
        PondFishSystem.getInstance().init(info.getPonds());
        FarmlandDrawSystem.getInstance().init(info.getFields());
        minimap = new Minimap(info, info.getMapWidth(), info.getMapHeight(), TILE_SIZE);
        // Marks the world map panel's picture of the map as out of date, since the current map has
        // changed.
        worldMapPanel.invalidateMap();
        CombatSystem.getInstance().setupMap(info);
        // Every entry into the Qingxi maze resets the maze and hands the fresh map data to side
        // quest 007, so the maze starts over each time.
        if (mapId == MapSystem.MAP_QINGXI_MAZE) {
            MazeSystem.getInstance().reset();
            SideQuest007.onQingxiMazeInitialized(info.getMapData());
        }
        // A path planned on the previous map must not keep running on the new one.
        navPath = null;
        player.setPosition(x, y);
        // The camera is placed at once so the next frame already draws around the new position.
        updateCamera();
        TitleSystem.getInstance().onMapVisit(mapId);
    }

    /**
     * Runs once per frame. First come the clocks and timers (game time, market, lottery, overlays,
     * toast, notification, floating texts), then movement, then world checks. Portals are checked
     * after movement so a step onto a portal tile changes map in the same frame. The camera is
     * updated last so it follows the final position, including a teleport.
     */
    public void update(long deltaMs) {
        dayNightCycle.update(deltaMs);
        StockMarketSystem.getInstance().tickRealtime(deltaMs);
        StockMarketSystem.getInstance().tickDayNight(dayNightCycle);
        LotterySystem.getInstance().tickRealtime(deltaMs);
        diceOverlay.update();
        surfOverlay.update();
        ghostOverlay.update();
        if (centerToastRemainingMs > 0) {
            centerToastRemainingMs -= deltaMs;
        }
        centerNotification.update(deltaMs);
        // Iterator removal lets expired texts be dropped while walking the list.
        for (Iterator<FloatingText> it = floatingTexts.iterator(); it.hasNext(); ) {
            if (!it.next().update(deltaMs)) {
                it.remove();
            }
        }
        // Player.SPEED is taken as pixels per second. For a 16 ms frame the stride is SPEED ×
        // 0.016, and it is halved while combat reports the player slowed.
        float stride = Player.SPEED * deltaMs / 1000f
                * (CombatSystem.getInstance().isPlayerSlowed() ? SLOWED_FACTOR : 1f);
        // Only one kind of movement happens per frame. While the surf ride is showing, the player
        // does not walk and any path is dropped. A held d-pad, when no dialog is open, walks by
        // hand and cancels the path. Otherwise a planned path keeps being followed, even while a
        // dialog is open.
        if (surfOverlay.isVisible()) {
            navPath = null;
        } else if (!dialogBox.isVisible() && (dpadDx != 0 || dpadDy != 0)) {
            navPath = null;
            walk(dpadDx, dpadDy, stride);
        } else if (navPath != null) {
            followPath(stride);
        }
        PondFishSystem.getInstance().update(deltaMs);
        // Combat is given the current map, after the player has moved this frame.
        CombatSystem.getInstance().update(deltaMs, player, getMap());
        pickUpGroundItems();
        checkMazeToken();
        checkPortal();
        updateCamera();
    }

    /** 玩家方块的任一部分踩上迷宫的入口（202）或出口（203）地砖时离开 */
    private void checkPortal() {
        // Finds the tiles covered by the player's square. A square at x 90–110 has its right edge
        // taken as pixel 109, so if 110 falls exactly on a tile boundary the next column is not
        // counted. The indexes are clamped to the grid.
        int[][] data = getMap().getMapData();
        float half = player.getSize() / 2f;
        int x0 = Math.max(0, (int) ((player.getX() - half) / TILE_SIZE));
        int y0 = Math.max(0, (int) ((player.getY() - half) / TILE_SIZE));
        int x1 = Math.min(data[0].length - 1, (int) ((player.getX() + half - 1) / TILE_SIZE));
        int y1 = Math.min(data.length - 1, (int) ((player.getY() + half - 1) / TILE_SIZE));
        for (int gy = y0; gy <= y1; gy++) {
            for (int gx = x0; gx <= x1; gx++) {
                int tile = data[gy][gx];
                // The scan goes row by row and stops at the first portal tile found. If that tile
                // leads nowhere, no other tile is tried this frame.
                if (tile == 202 || tile == 203) {
                    int target = portalTarget(MapSystem.getInstance().getCurrentMapId(), tile == 203);
                    if (target != 0) {
                        teleportToMap(target);
                    }
                    return;
                }
            }
        }
    }

    /** 迷宫出入口通往的地图；0 表示不通。海底迷宫出口下一层、入口上一层，两端回金陵 */
    private static int portalTarget(int mapId, boolean exit) {
        // Depends only on the map and which tile was hit. Both ends of the Qingxi maze lead back
        // to Qingxi. On any map not listed, portal tiles lead nowhere.
        switch (mapId) {
            case MapSystem.MAP_QINGXI_MAZE:
                return MapSystem.MAP_QINGXI;
            case MapSystem.MAP_UNDERSEA_1:
                return exit ? MapSystem.MAP_UNDERSEA_2 : MapSystem.MAP_JINLING;
            case MapSystem.MAP_UNDERSEA_2:
                return exit ? MapSystem.MAP_UNDERSEA_3 : MapSystem.MAP_UNDERSEA_1;
            case MapSystem.MAP_UNDERSEA_3:
                return exit ? MapSystem.MAP_JINLING : MapSystem.MAP_UNDERSEA_2;
            default:
                return 0;
        }
    }

    /** 刚碰到镇村令时交给支线 007 拾取 */
    private void checkMazeToken() {
        // Contact only counts on the Qingxi maze map. Off that map touching is false, so after
        // leaving, the next contact counts again.
        MazeToken token = MazeSystem.getInstance().getVillageToken();
        boolean touching = MapSystem.getInstance().getCurrentMapId() == MapSystem.MAP_QINGXI_MAZE
                && token != null && token.isTouched(player.getX(), player.getY());
        // Fires once per contact. Standing on the token does not call tryCollectToken again, but
        // stepping off and back on does.
        if (touching && !touchingToken) {
            SideQuest007.tryCollectToken();
        }
        touchingToken = touching;
    }

    /**
     * Checked every frame. An item within PICKUP_RANGE of the player's position on the current map
     * is removed only if the bag takes it. If the bag refuses, the item stays and is tried again
     * on later frames.
     */
    private void pickUpGroundItems() {
        int mapId = MapSystem.getInstance().getCurrentMapId();
        for (Iterator<GroundItem> it = groundItems.iterator(); it.hasNext(); ) {
            GroundItem ground = it.next();
            if (ground.getMapId() != mapId
                    || Math.hypot(ground.getX() - player.getX(), ground.getY() - player.getY()) > PICKUP_RANGE) {
                continue;
            }
            if (ItemSystem.getInstance().addItem(ground.getItem(), ground.getCount())) {
                it.remove();
                addMessage("拾取 " + ground.getItem().getName() + " x" + ground.getCount(), MessagePanel.MessageType.ITEM);
            } else if (!ground.isWarned()) {
                ground.setWarned(true);
                showCenterToast("背包已满，拾不起 " + ground.getItem().getName());
            }
        }
    }

    /** 在当前地图 (x, y) 处掉落道具，走过去即可拾取 */
    public void spawnGroundItem(float x, float y, Item item, int count) {
        // Tags the item with the map that is current at the time of the call.
        groundItems.add(new GroundItem(MapSystem.getInstance().getCurrentMapId(), x, y, item, count));
    }

    /**
     * Hands out the engine's own list, so changes made through it affect pickup and drawing.
     */
    public List<GroundItem> getGroundItems() {
        return groundItems;
    }

    /** 沿方向 (dirX, dirY) 走 distance 像素，分小步检测通行 */
    private void walk(float dirX, float dirY, float distance) {
        // Normalises the direction, then moves in steps of at most MAX_STEP_PX. A distance of 20
        // moves 8, 8, then 4. It stops at the first step that move refuses and drops the rest. The
        // direction must not be zero, and update only calls this when a d-pad axis is set.
        float len = (float) Math.hypot(dirX, dirY);
        while (distance > 0) {
            float step = Math.min(MAX_STEP_PX, distance);
            if (!player.move(dirX / len * step, dirY / len * step)) {
                return;
            }
            distance -= step;
        }
    }

    /** 沿航点走 distance 像素；走完最后一个航点即停 */
    private void followPath(float distance) {
        // Places the player with setPosition rather than move. Reaching a waypoint carries the
        // leftover distance on to the next one. With a waypoint 30 px away and 50 px to walk, the
        // player lands on it and goes 20 px further.
        while (distance > 0 && navPath != null) {
            float[] waypoint = navPath.get(navIndex);
            float dx = waypoint[0] - player.getX();
            float dy = waypoint[1] - player.getY();
            float dist = (float) Math.hypot(dx, dy);
            if (dist <= distance) {
                player.setPosition(waypoint[0], waypoint[1]);
                distance -= dist;
                // Once the last waypoint is reached the path is cleared, which also ends the loop.
                if (++navIndex >= navPath.size()) {
                    navPath = null;
                }
            } else {
                // Only reached when dist > distance > 0, so the division is never by zero. The
                // player moves distance pixels along the unit vector towards the waypoint.
                player.setPosition(player.getX() + dx / dist * distance, player.getY() + dy / dist * distance);
                distance = 0;
            }
        }
    }

    public boolean isNavigating() {
        return navPath != null;
    }

    /** 规划到 (x, y) 的路径并开始走；无路可走时提示并返回 false */
    public boolean startWorldMapNavigation(float worldX, float worldY) {
        // Plans from the player's current position. On failure the current path, if any, is left
        // as it was. On success it is replaced and walking starts from the first waypoint.
        List<float[]> path = MapPathfinder.findPath(player.getX(), player.getY(), worldX, worldY);
        if (path == null || path.isEmpty()) {
            showCenterToast("无法到达该地点");
            return false;
        }
        navPath = path;
        navIndex = 0;
        return true;
    }

    public boolean startWorldMapNavigationToNpc(Npc npc) {
        // Aims at a spot near the NPC chosen by NpcNavUtil rather than at the NPC itself.
        float[] goal = NpcNavUtil.standNearNpc(npc, player.getX(), player.getY());
        return startWorldMapNavigation(goal[0], goal[1]);
    }

    /** 同一地图内瞬移到可站立的点 */
    public boolean tryWorldMapLocalTeleport(float worldX, float worldY) {
        // Stays on the current map and skips enterMap, so it does not count as a map visit. It
        // cancels any path, moves the camera at once and counts as a local teleport for the
        // titles.
        if (!MapWalkUtil.isWorldPositionReachable(worldX, worldY)) {
            showCenterToast("那里无法落脚");
            return false;
        }
        navPath = null;
        player.setPosition(worldX, worldY);
        updateCamera();
        TitleSystem.getInstance().onLocalTeleport();
        return true;
    }

    private void updateCamera() {
        MapInfo info = getMap();
        // Centres the player on screen, then clamps each axis independently.
        cameraX = clampCamera(player.getX() - screenWidth / 2f, info.getMapWidth(), screenWidth);
        cameraY = clampCamera(player.getY() - screenHeight / 2f, info.getMapHeight(), screenHeight);
    }

    /**
     * If the map is no larger than the view, it returns a negative offset that centres the map: a
     * 600 px map in a 1000 px view gives −200. Otherwise it clamps to 0…map−view: on a 3000 px map
     * with a 1000 px view and the player at 200, the value −300 becomes 0.
     */
    private static float clampCamera(float value, int mapSize, int viewSize) {
        if (mapSize <= viewSize) {
            return (mapSize - viewSize) / 2f;
        }
        return Math.max(0, Math.min(mapSize - viewSize, value));
    }

    /**
     * Drawn back to front. The world layers use the camera offset, then come the HUD, the panels
     * and the overlays. The surf ride redraws the d-pad and the round button, labelled 剑气, on top
     * of its overlay.
     */
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        drawTerrain(canvas);
        FarmlandDrawSystem.getInstance().draw(canvas, cameraX, cameraY, screenWidth, screenHeight);
        PondFishSystem.getInstance().draw(canvas, cameraX, cameraY, screenWidth, screenHeight);
        TreasureMapUtil.drawMarkers(canvas, cameraX, cameraY);
        MazeToken token = MazeSystem.getInstance().getVillageToken();
        if (token != null && MapSystem.getInstance().getCurrentMapId() == MapSystem.MAP_QINGXI_MAZE) {
            // The token's draw takes the negated camera as an offset, unlike the other world
            // draws, which take the camera itself.
            token.draw(canvas, -cameraX, -cameraY);
        }
        drawGroundItems(canvas);
        for (Npc npc : currentNpcs()) {
            npc.draw(canvas, boxPaint, cameraX, cameraY);
        }
        CombatSystem.getInstance().draw(canvas, cameraX, cameraY);
        player.draw(canvas, cameraX, cameraY);
        for (FloatingText text : floatingTexts) {
            text.draw(canvas, textPaint, cameraX, cameraY);
        }
        drawHud(canvas);
        worldMapPanel.draw(canvas);
        titlePanel.draw(canvas);
        stockBook.draw(canvas);
        if (diceOverlay.isVisible()) {
            diceOverlay.draw(canvas);
        }
        if (surfOverlay.isVisible()) {
            surfOverlay.draw(canvas);
            drawDpad(canvas);
            drawRoundButton(canvas, "剑气", 0xC04A7BD0);
        }
        if (ghostOverlay.isVisible()) {
            ghostOverlay.draw(canvas);
        }
        if (guzhengOverlay.isVisible()) {
            guzhengOverlay.draw(canvas);
        }
        if (keyboardOverlay.isVisible()) {
            keyboardOverlay.draw(canvas);
        }
        dialogBox.draw(canvas);
        centerNotification.draw(canvas, screenWidth, screenHeight);
        drawCenterToast(canvas);
    }

    /**
     * Every item on the current map is drawn as a 16 px square with its name 12 px above it. No
     * items are skipped for being off screen.
     */
    private void drawGroundItems(Canvas canvas) {
        int mapId = MapSystem.getInstance().getCurrentMapId();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16f);
        for (GroundItem ground : groundItems) {
            if (ground.getMapId() != mapId) {
                continue;
            }
            float sx = ground.getX() - cameraX;
            float sy = ground.getY() - cameraY;
            boxPaint.setColor(0xFFE8C547);
            canvas.drawRect(sx - 8f, sy - 8f, sx + 8f, sy + 8f, boxPaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(ground.getItem().getName(), sx, sy - 12f, textPaint);
        }
    }

    private List<Npc> currentNpcs() {
        return NpcSystem.getInstance().getMapNpcList(MapSystem.getInstance().getCurrentMapId());
    }

    /**
     * Only tiles that fall within the screen are drawn. floor followed by max(0) handles a
     * negative camera on small maps. The end index is clamped to the grid. With 50 px tiles, a
     * camera at 100 and a 1000 px screen, columns 2 to 22 are drawn.
     */
    private void drawTerrain(Canvas canvas) {
        int[][] data = getMap().getMapData();
        int tx0 = Math.max(0, (int) Math.floor(cameraX / TILE_SIZE));
        int ty0 = Math.max(0, (int) Math.floor(cameraY / TILE_SIZE));
        int tx1 = Math.min(data[0].length - 1, (int) ((cameraX + screenWidth) / TILE_SIZE));
        int ty1 = Math.min(data.length - 1, (int) ((cameraY + screenHeight) / TILE_SIZE));
        for (int ty = ty0; ty <= ty1; ty++) {
            for (int tx = tx0; tx <= tx1; tx++) {
                // Tiles take the same colour as in the map overview.
                tilePaint.setColor(MapOverviewBitmap.colorForTerrain(data[ty][tx]));
                float left = tx * TILE_SIZE - cameraX;
                float top = ty * TILE_SIZE - cameraY;
                canvas.drawRect(left, top, left + TILE_SIZE, top + TILE_SIZE, tilePaint);
            }
        }
    }

    private void drawHud(Canvas canvas) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        // The status line is drawn only while role info exists. Its box is sized to the measured
        // text.
        if (role != null) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(26f);
            textPaint.setTextAlign(Paint.Align.LEFT);
            String status = role.getName() + "  Lv." + role.getLevel() + "  HP " + role.getHp() + "/" + role.getMaxHp()
                    + "  银 " + role.getMoney() + "  钱庄 " + role.getBankMoney();
            boxPaint.setColor(0x80000000);
            canvas.drawRoundRect(10f, 10f, 30f + textPaint.measureText(status), 52f, 10f, 10f, boxPaint);
            canvas.drawText(status, 20f, 41f, textPaint);
        }
        minimap.draw(canvas, player.getX(), player.getY(), screenWidth, screenHeight);
        drawHudButton(canvas, 0, "背包");
        drawHudButton(canvas, 1, "称号");
        // The message log starts at y 64, just below the status box, which ends at 52.
        messagePanel.draw(canvas, 10f, 64f);
        drawDpad(canvas);
        drawRoundButton(canvas, "攻击", 0xC0B23A3A);
    }

    /** 右下角的圆形按钮：平时是攻击，冲浪时是剑气 */
    private void drawRoundButton(Canvas canvas, String label, int color) {
        boxPaint.setColor(color);
        canvas.drawCircle(attackButtonX(), attackButtonY(), ATTACK_BUTTON_RADIUS, boxPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, attackButtonX(), attackButtonY() + 10f, textPaint);
    }

    private float attackButtonX() {
        return screenWidth - ATTACK_BUTTON_MARGIN;
    }

    private float attackButtonY() {
        return screenHeight - ATTACK_BUTTON_MARGIN;
    }

    /** HUD 按钮：小地图下方从右往左排 */
    private Rect hudButton(int index) {
        // Index 0 ends 20 px from the right edge, and each further index sits 100 px (width 90 +
        // gap 10) to the left. On a 1920 px screen, index 0 spans 1810–1900 and index 1 spans
        // 1710–1800. Drawing and hit testing both use this, so they always agree.
        int right = screenWidth - 20 - index * (HUD_BUTTON_W + 10);
        return new Rect(right - HUD_BUTTON_W, HUD_BUTTON_TOP, right, HUD_BUTTON_TOP + HUD_BUTTON_H);
    }

    private void drawHudButton(Canvas canvas, int index, String label) {
        Rect r = hudButton(index);
        boxPaint.setColor(0xC03D5A80);
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 10f, 10f, boxPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, r.centerX(), r.centerY() + 8f, textPaint);
    }

    /**
     * Highlights the button that matches the current direction; the dead-zone direction {0, 0}
     * lights none.
     */
    private void drawDpad(Canvas canvas) {
        float cx = DPAD_MARGIN;
        float cy = screenHeight - DPAD_MARGIN;
        float half = DPAD_RADIUS / 3f;
        int[][] dirs = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        for (int[] d : dirs) {
            float bx = cx + d[0] * half * 2;
            float by = cy + d[1] * half * 2;
            boolean pressed = d[0] == dpadDx && d[1] == dpadDy;
            boxPaint.setColor(pressed ? 0xE0F3D36B : 0x90FFFFFF);
            canvas.drawRoundRect(bx - half, by - half, bx + half, by + half, 10f, 10f, boxPaint);
        }
    }

    /** 十字键方向；不在十字键上返回 null */
    private int[] dpadDirectionAt(float x, float y) {
        // Uses coordinates relative to the d-pad centre inside a ±120 px square. Outside the dead
        // zone, the larger axis wins and ties go vertical. rx 50, ry −30 gives {1, 0}; rx 10, ry
        // 15 gives {0, 0}.
        float rx = x - DPAD_MARGIN;
        float ry = y - (screenHeight - DPAD_MARGIN);
        if (Math.abs(rx) > DPAD_RADIUS || Math.abs(ry) > DPAD_RADIUS) {
            return null;
        }
        if (Math.max(Math.abs(rx), Math.abs(ry)) < DPAD_DEAD_ZONE) {
            return new int[]{0, 0};
        }
        return Math.abs(rx) > Math.abs(ry)
                ? new int[]{(int) Math.signum(rx), 0} : new int[]{0, (int) Math.signum(ry)};
    }

    public boolean handleTouch(MotionEvent event) {
        // The dice, ghost path, guzheng and keyboard overlays each take every raw event while
        // showing, in this order. Nothing below them sees the event.
        if (diceOverlay.isVisible()) {
            releaseDpad();
            return diceOverlay.handleTouch(event);
        }
        if (ghostOverlay.isVisible()) {
            return ghostOverlay.handleTouch(event);
        }
        if (guzhengOverlay.isVisible()) {
            return guzhengOverlay.handleTouch(event);
        }
        if (keyboardOverlay.isVisible()) {
            return keyboardOverlay.handleTouch(event);
        }
        // The surf overlay gets first refusal. An event it does not take falls through to the
        // d-pad and button handling below.
        if (surfOverlay.isVisible() && surfOverlay.handleTouch(event)) {
            releaseDpad();
            return true;
        }
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event.getPointerId(index), event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                // The title panel and the stock book both get the same delta from the primary
                // pointer's last point. The world map instead gets absolute positions.
                if (panelGesture && !worldMapPanel.isVisible()) {
                    titlePanel.handleScroll(event.getY() - dragLastY);
                    stockBook.handleScroll(event.getX() - dragLastX, event.getY() - dragLastY);
                    dragLastX = event.getX();
                    dragLastY = event.getY();
                } else if (panelGesture) {
                    worldMapPanel.handleTouchMove(event.getX(), event.getY());
                }
                // The d-pad follows its own pointer by id, so sliding changes direction. Sliding
                // off the pad stops walking but keeps the pointer, so sliding back resumes.
                int dpadIndex = dpadPointerId >= 0 ? event.findPointerIndex(dpadPointerId) : -1;
                if (dpadIndex >= 0) {
                    setDpad(dpadDirectionAt(event.getX(dpadIndex), event.getY(dpadIndex)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture ends only on the last pointer's UP. It counts as a tap if that
                // pointer ended within TAP_SLOP of where it went down, and the tap is delivered at
                // the down point. Down at (100,100) and up at (112,109) is 15 px, so it is a tap.
                if (panelGesture && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    panelGesture = false;
                    if (worldMapPanel.isVisible()) {
                        worldMapPanel.handleTouchUp(event.getX(), event.getY());
                    } else if (Math.hypot(event.getX() - tapDownX, event.getY() - tapDownY) <= TAP_SLOP) {
                        titlePanel.handleTouch(tapDownX, tapDownY);
                        stockBook.handleTouch(tapDownX, tapDownY);
                    }
                }
                if (event.getPointerId(index) == dpadPointerId) {
                    releaseDpad();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops both the panel gesture and the d-pad.
                panelGesture = false;
                releaseDpad();
                break;
            default:
                break;
        }
        // After every event, only the d-pad's left and right are passed on to the surf ride.
        if (surfOverlay.isVisible()) {
            surfOverlay.applyDpad(dpadDx < 0, dpadDx > 0);
        }
        return true;
    }

    /**
     * A new touch is offered to each layer in turn and the first that takes it ends the search.
     * While the surf ride shows, only its two controls count. With the world map open, only
     * pointer 0 can start a gesture, and only if the panel accepts it.
     */
    private void onPointerDown(int pointerId, float x, float y) {
        if (surfOverlay.isVisible()) {
            onSurfPointerDown(pointerId, x, y);
            return;
        }
        if (dialogBox.handleTouch(x, y)) {
            return;
        }
        if (worldMapPanel.isVisible()) {
            // Other pointers, or a touch the panel refuses, are ignored while the world map is
            // open.
            panelGesture = pointerId == 0 && worldMapPanel.handleTouchDown(x, y);
            return;
        }
        if (titlePanel.isVisible() || stockBook.isVisible()) {
            panelGesture = pointerId == 0;
            tapDownX = x;
            tapDownY = y;
            dragLastX = x;
            dragLastY = y;
            return;
        }
        if (minimap.hitTest(x, y, screenWidth, screenHeight)) {
            openWorldMap();
            return;
        }
        // After the minimap, the HUD is checked in this order: bag, attack, titles, d-pad. A touch
        // that hits none of them is treated as a tap in the world.
        if (TouchUtil.checkIsInTouchRectFloat(hudButton(0), x, y)) {
            openBag();
            return;
        }
        if (Math.hypot(x - attackButtonX(), y - attackButtonY()) <= ATTACK_BUTTON_RADIUS) {
            CombatSystem.getInstance().playerAttack(player);
            return;
        }
        if (TouchUtil.checkIsInTouchRectFloat(hudButton(1), x, y)) {
            openTitles();
            return;
        }
        int[] dir = dpadDirectionAt(x, y);
        if (dir != null) {
            dpadPointerId = pointerId;
            setDpad(dir);
            return;
        }
        // Converts the screen point to world coordinates by adding the camera.
        Npc npc = npcAt(x + cameraX, y + cameraY);
        if (npc != null) {
            talkTo(npc);
        }
    }

    /** 背包：列出背包与武器，可用技能书或藏宝图 */
    private void openBag() {
        // The held direction is released so walking stops as the bag opens. All stacks are listed,
        // with counts only above one. At most three skill books or treasure maps get use options,
        // and 关闭 comes last.
        releaseDpad();
        ItemSystem items = ItemSystem.getInstance();
        StringBuilder text = new StringBuilder("背包 " + items.getSize() + "/" + items.getMaxSize() + "：");
        List<ItemStack> usable = new ArrayList<>();
        List<String> options = new ArrayList<>();
        for (ItemStack stack : items.getItems()) {
            Item item = stack.getItem();
            text.append(item.getName()).append(stack.getCount() > 1 ? " x" + stack.getCount() : "").append("  ");
            if (usable.size() < 3 && (item instanceof SkillBookItem || item instanceof TreasureMapItem)) {
                usable.add(stack);
                options.add(useLabel(item));
            }
        }
        if (items.getSize() == 0) {
            text.append("空");
        }
        EquipmentItem weapon = items.getEquippedItem(EquipmentItem.Slot.WEAPON);
        text.append("\n武器：").append(weapon != null ? weapon.getName() : "无");
        options.add("关闭");
        showDialog("背包", text.toString(), options, option -> {
            // With two usable stacks, options 0 and 1 use them and 2 closes. Because the close
            // index equals usable.size(), it is ignored.
            if (option < usable.size()) {
                useFromBag(usable.get(option));
            }
        });
    }

    private static String useLabel(Item item) {
        if (item instanceof TreasureMapItem) {
            TreasureMapItem treasureMap = (TreasureMapItem) item;
            // A treasure map's option shows its target map and its rounded target coordinates.
            return "挖宝 " + MapSystem.getInstance().getMapName(treasureMap.getTargetMapId())
                    + "(" + Math.round(treasureMap.getTargetX()) + ","
                    + Math.round(treasureMap.getTargetY()) + ")";
        }
        return "使用 " + item.getName();
    }

    /** 藏宝图挖到才扣一张；技能书学会才扣一本 */
    private void useFromBag(ItemStack stack) {
        Item item = stack.getItem();
        // Anything other than a treasure map is cast to SkillBookItem. openBag only offers those
        // two kinds.
        if (item instanceof TreasureMapItem) {
            if (TreasureMapUtil.tryUse((TreasureMapItem) item)) {
                ItemSystem.getInstance().removeFromStack(stack, 1);
            }
            return;
        }
        String skill = ((SkillBookItem) item).getSkillType().getDisplayName();
        if (item.use()) {
            ItemSystem.getInstance().removeFromStack(stack, 1);
            showCenterToast("学会了「" + skill + "」");
        } else {
            showCenterToast("你已经会「" + skill + "」了");
        }
    }

    private void openWorldMap() {
        releaseDpad();
        worldMapPanel.setBounds(0, 0, screenWidth, screenHeight);
        worldMapPanel.show();
    }

    /** 称号面板与股簿居中：宽为屏宽 11/16，高为屏高 8/9 */
    private Rect centredPanelBounds() {
        // Integer division is used. A 1920×1080 screen gives 1320×960 at left 300, top 60.
        int w = screenWidth * 11 / 16;
        int h = screenHeight * 8 / 9;
        int left = (screenWidth - w) / 2;
        int top = (screenHeight - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    private void openTitles() {
        releaseDpad();
        Rect r = centredPanelBounds();
        // setBounds is given left, top, width and height.
        titlePanel.setBounds(r.left, r.top, r.width(), r.height());
        titlePanel.show();
    }

    private Npc npcAt(float worldX, float worldY) {
        // Returns the first NPC in list order that contains the point, so the list order decides
        // overlaps.
        for (Npc npc : currentNpcs()) {
            if (npc.contains(worldX, worldY)) {
                return npc;
            }
        }
        return null;
    }

    /** 先问支线任务，再看 NPC 自己的差事，否则寒暄；离得远则提示走近 */
    public void talkTo(Npc npc) {
        float[] c = NpcNavUtil.npcCenter(npc);
        // Distance is measured from the NPC's centre to the player's position, so 100 px away can
        // talk and 130 px cannot.
        if (Math.hypot(c[0] - player.getX(), c[1] - player.getY()) > TALK_RANGE) {
            showCenterToast("离得太远了，走近些再说话");
            return;
        }
        // Side quests are asked in list order, and the first to return true takes the
        // conversation.
        for (ISideQuest quest : sideQuests) {
            if (quest.handleQuestConversation(npc)) {
                return;
            }
        }
        if (!offerNpcService(npc)) {
            showDialog(npc.getName(), "见过少侠，今日可好？", Arrays.asList("告辞"), null);
        }
    }

    /** NPC 自己的差事；没有则返回 false */
    private boolean offerNpcService(Npc npc) {
        // Each known id shows its dialog and returns true; the choice is handled later by the
        // listener. Choices that open an overlay or panel release the d-pad first.
        switch (npc.getId()) {
            case NpcSystem.QINGXI_COACHMAN_ID:
                offerCoach(npc, "客官要去金陵吗？车马已经备好。", "去金陵", MapSystem.MAP_JINLING);
                return true;
            case NpcSystem.JINLING_COACHMAN_ID:
                offerCoach(npc, "客官要回清溪村吗？", "回清溪村", MapSystem.MAP_QINGXI);
                return true;
            case NpcSystem.GAMBLER_ID:
                showDialog(npc.getName(), "两骰比点，八点起为大，六点以下为小，七点庄家通吃。客官来两手？",
                        Arrays.asList("押大小", "不了"), option -> {
                            if (option == 0) {
                                releaseDpad();
                                diceOverlay.show(npc.getName());
                            }
                        });
                return true;
            case NpcSystem.STOCK_KEEPER_ID:
                offerStockBook(npc);
                return true;
            case NpcSystem.LOTTERY_KEEPER_ID:
                LotterySystem lottery = LotterySystem.getInstance();
                showDialog(npc.getName(), lottery.formatRules() + "\n" + lottery.formatLastDrawSummary(),
                        Arrays.asList("买一注", "不了"), option -> {
                            if (option == 0) {
                                buyLotteryTicket();
                            }
                        });
                return true;
            case NpcSystem.BOATMAN_ID:
                showDialog(npc.getName(), "踏浪一回 " + SurfRideSystem.ENTRY_FEE
                                + " 银，海上捞着的碎银归你。海底还有座迷宫，一层层直通龙宫门外。客官要踏浪还是下海？",
                        Arrays.asList("踏浪", "下海", "不了"), option -> {
                            if (option == 0) {
                                startSurfRide();
                            } else if (option == 1) {
                                // Going down into the sea is free and goes straight to the first
                                // undersea layer. Only the surf ride charges a fee.
                                teleportToMap(MapSystem.MAP_UNDERSEA_1);
                            }
                        });
                return true;
            case NpcSystem.GUZHENG_PLAYER_ID:
                showDialog(npc.getName(), "红香琴案上一张二十一弦古筝。客官可要抚上一曲？",
                        Arrays.asList("抚琴", "不了"), option -> {
                            if (option == 0) {
                                releaseDpad();
                                // The callback given to the guzheng overlay shows a thank-you
                                // toast in the player's name.
                                guzhengOverlay.show(() -> showCenterToast(npc.getName() + "：琴声余韵，多谢捧场"));
                            }
                        });
                return true;
            case NpcSystem.KEYBOARD_PLAYER_ID:
                showDialog(npc.getName(), "蔚莱琴案备着一架电子琴，音色可换。要弹一曲吗？",
                        Arrays.asList("弹琴", "不了"), option -> {
                            if (option == 0) {
                                releaseDpad();
                                keyboardOverlay.show();
                            }
                        });
                return true;
            case NpcSystem.GHOST_CLERK_ID:
                showDialog(npc.getName(), "幽魂道上孤魂厉鬼成列，穿行七千五百步即算过关。阴司记档，过一次快一档。",
                        Arrays.asList("幽魂道试炼", "不了"), option -> {
                            if (option == 0) {
                                releaseDpad();
                                // The ghost path overlay is given the current screen size before
                                // it opens.
                                ghostOverlay.setScreenSize(screenWidth, screenHeight);
                                ghostOverlay.show();
                            }
                        });
                return true;
            default:
                return false;
        }
    }

    /** 先付入场费，付不起就提示 */
    private void startSurfRide() {
        // Nothing opens unless the fee has been paid. When it is paid, the overlay is sized to the
        // current screen before showing.
        if (!SurfRideSystem.getInstance().payEntry()) {
            showCenterToast("踏浪需 " + SurfRideSystem.ENTRY_FEE + " 银，身上银两不足");
            return;
        }
        releaseDpad();
        surfOverlay.setScreenSize(screenWidth, screenHeight);
        surfOverlay.show();
    }

    private void offerStockBook(Npc npc) {
        StockMarketSystem market = StockMarketSystem.getInstance();
        // Until the market can be used, the keeper only shows its unlock hint.
        if (!market.canUseMarket()) {
            showDialog(npc.getName(), market.getUnlockHint(), Arrays.asList("告辞"), null);
            return;
        }
        showDialog(npc.getName(), "九家字号，行情都在簿上。客官要翻看股簿吗？", Arrays.asList("翻看股簿", "不了"), option -> {
            if (option == 0) {
                releaseDpad();
                Rect r = centredPanelBounds();
                // The stock book opens in the same centred area as the title panel.
                stockBook.setBounds(r.left, r.top, r.width(), r.height());
                stockBook.show();
            }
        });
    }

    /** 买不成时说明缘由：本期已买，或银两不够 */
    private void buyLotteryTicket() {
        LotterySystem lottery = LotterySystem.getInstance();
        // A number above 0 means a ticket was bought. Otherwise the cause is worked out by
        // checking for an existing ticket this period.
        int number = lottery.buyTicket();
        if (number > 0) {
            showCenterToast("购得第 " + lottery.getCurrentDrawRound() + " 期金陵彩，号码 " + number);
        } else if (lottery.hasTicketForCurrentPeriod()) {
            showCenterToast("本期已购一注，待开奖后再来");
        } else {
            showCenterToast("银两不足，一注需 " + LotterySystem.TICKET_PRICE + " 银");
        }
    }

    private void offerCoach(Npc npc, String text, String go, int mapId) {
        // Option 0 travels to the target map's entrance; any other option just closes.
        showDialog(npc.getName(), text, Arrays.asList(go, "不了"), option -> {
            if (option == 0) {
                teleportToMap(mapId);
            }
        });
    }

    /** 冲浪时只有十字键和剑气按钮 */
    private void onSurfPointerDown(int pointerId, float x, float y) {
        // The sword button is checked before the d-pad. A touch anywhere else is ignored during
        // the ride.
        if (Math.hypot(x - attackButtonX(), y - attackButtonY()) <= ATTACK_BUTTON_RADIUS) {
            surfOverlay.trySwordQiFromSkillButton();
            return;
        }
        int[] dir = dpadDirectionAt(x, y);
        if (dir != null) {
            dpadPointerId = pointerId;
            setDpad(dir);
        }
    }

    private void setDpad(int[] dir) {
        // null means no direction, so walking stops.
        dpadDx = dir != null ? dir[0] : 0;
        dpadDy = dir != null ? dir[1] : 0;
    }

    private void releaseDpad() {
        // Forgets the d-pad pointer as well, so a later MOVE no longer steers.
        dpadPointerId = -1;
        setDpad(null);
    }

    private void drawCenterToast(Canvas canvas) {
        // Hidden once its time has run out or before any text has been set.
        if (centerToastRemainingMs <= 0 || centerToastText == null) {
            return;
        }
        textPaint.setTextSize(30f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The box is the text width plus 48 px, centred on the screen.
        float width = textPaint.measureText(centerToastText) + 48f;
        float cx = screenWidth / 2f;
        float cy = screenHeight / 2f;
        boxPaint.setColor(0xCC000000);
        canvas.drawRoundRect(cx - width / 2f, cy - 36f, cx + width / 2f, cy + 28f, 14f, 14f, boxPaint);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(centerToastText, cx, cy + 8f, textPaint);
    }

    public void showCenterToast(String text) {
        showCenterToast(text, DEFAULT_TOAST_MS);
    }

    public void showCenterToast(String text, long durationMs) {
        // A new toast replaces the old one and restarts its timer.
        centerToastText = text;
        centerToastRemainingMs = durationMs;
    }

    /** 当前居中提示；已消失时为 null */
    public String getCenterToastText() {
        // Uses the same remaining-time rule as drawing, so it returns null exactly when nothing is
        // shown.
        return centerToastRemainingMs > 0 ? centerToastText : null;
    }

    public void showDialog(String speaker, String text, List<String> options, DialogBox.DialogListener listener) {
        // The listener gets the chosen option's index; talkTo and the keepers pass null when there
        // is nothing to do.
        dialogBox.show(speaker, text, options, listener);
    }

    public DialogBox getDialogBox() {
        return dialogBox;
    }

    public void showNotification(String title, String text, CenterNotification.Type type) {
        centerNotification.show(title, text, type);
    }

    public void addMessage(String text, MessagePanel.MessageType type) {
        messagePanel.addMessage(text, type);
    }

    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

    /** 在玩家头顶飘字 */
    public void showFloatText(String text, FloatingText.Type type) {
        // Places the text one player size above the player's position.
        showFloatTextAt(text, type, player.getX(), player.getY() - player.getSize());
    }

    /** 在世界坐标 (x, y) 处飘字 */
    public void showFloatTextAt(String text, FloatingText.Type type, float x, float y) {
        // The position is in world coordinates, and drawing subtracts the camera.
        floatingTexts.add(new FloatingText(text, type, x, y));
    }

    /** 写回当前存档的槽位 */
    public void saveGame() {
        SaveInfo save = SaveSystem.getInstance().getSaveInfo();
        // With no current save, nothing is written. Otherwise only the map id, the position and
        // the game time are stored before saving the slot.
        if (save == null) {
            return;
        }
        save.setMapId(MapSystem.getInstance().getCurrentMapId());
        save.setPlayerX(player.getX());
        save.setPlayerY(player.getY());
        save.setGameTimeSeconds(dayNightCycle.getGameTimeSeconds());
        SaveSystem.getInstance().saveCurrent(appContext);
    }
}
