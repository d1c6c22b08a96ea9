package com.game.dream;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.graphics.Rect;

import com.game.dream.bean.MapInfo;
import com.game.dream.npc.Npc;
import com.game.dream.system.MapSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.system.SaveSystem;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: a new game on the 1280x720 game screen, and touches handed to its GameView. */
public final class GameScreen {

    public final ActivityController<MainActivity> controller;
    public final View view;
    public final GameEngine engine;

    private GameScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.view = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        this.engine = GameEngine.getInstance();
    }

    /** Starts a new game, then opens the game screen. */
    public static GameScreen newGame() {
        SaveSystem.getInstance().startNewGame(RuntimeEnvironment.getApplication());
        return open();
    }

    /** Opens the game screen on whatever SaveSystem holds. */
    public static GameScreen open() {
        return new GameScreen(Robolectric.buildActivity(MainActivity.class).setup().visible());
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Stands the player 80 px left of the NPC on the current map and talks to it. */
    public void talkTo(int npcId) {
        Npc npc = NpcSystem.getInstance().findNpc(MapSystem.getInstance().getCurrentMapId(), npcId);
        engine.getPlayer().setPosition(npc.getX() - 80f, npc.getY() + 20f);
        engine.talkTo(npc);
    }

    /** Taps the open dialog's option with this label. */
    public void choose(String label) {
        List<String> options = engine.getDialogBox().getOptions();
        int index = options.indexOf(label);
        if (!engine.getDialogBox().isVisible() || index < 0) {
            throw new AssertionError("no option " + label + " in " + options + " (" + engine.getDialogBox().getText() + ")");
        }
        Rect r = engine.getDialogBox().getOptionRect(index);
        tap(r.exactCenterX(), r.exactCenterY());
    }

    /** Runs the engine for ms milliseconds in 16 ms frames. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 16) {
            engine.update(16);
        }
    }

    /** Reads a private field (for the overlays' own state). */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Regenerates 清溪迷宫 until its entrance (202) lies on the top edge, then enters it. */
    public void enterTopEdgeMaze() throws Exception {
        @SuppressWarnings("unchecked")
        Map<Integer, MapInfo> maps = (Map<Integer, MapInfo>) field(MapSystem.getInstance(), "maps");
        do {
            maps.remove(MapSystem.MAP_QINGXI_MAZE);
        } while (!Arrays.toString(MapSystem.getInstance().getMapInfo(MapSystem.MAP_QINGXI_MAZE).getMapData()[0]).contains("202"));
        engine.teleportToMap(MapSystem.MAP_QINGXI_MAZE);
    }

    /** Centre of the first tile with this id, scanning rows from the top. */
    public static float[] findTile(int[][] grid, int tile) {
        for (int y = 0; y < grid.length; y++) {
            for (int x = 0; x < grid[0].length; x++) {
                if (grid[y][x] == tile) {
                    return new float[]{x * 20 + 10f, y * 20 + 10f};
                }
            }
        }
        throw new AssertionError("no tile " + tile);
    }
}
