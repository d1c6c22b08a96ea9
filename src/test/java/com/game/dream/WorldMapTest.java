/*
 * Tests the world map panel and navigation: opening it from the minimap, picking NPCs from its
 * list, tapping a map point and then a navigate or teleport button, plus engine-level navigation
 * and pathfinding across towns, mazes and ponds. Screen points come from the panel layout on
 * 1280x720: SCALE turns world offsets from the player into view pixels around VIEW_CX and VIEW_CY.
 * Walking is advanced with run and read back from the player and engine.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.dream.figure.Player;
import com.game.dream.map.pond.PondInstance;
import com.game.dream.npc.Npc;
import com.game.dream.panel.WorldMapPanel;
import com.game.dream.system.MapSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.utils.MapPathfinder;
import com.game.dream.utils.MapWalkUtil;
import com.game.dream.utils.NpcNavUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WorldMapTest {

    /** 1001 in the 936x540 map view: fit 0.054, zoom x11; the view centre (484, 334) is the player. */
    private static final float SCALE = 936f / 10000f * 11f < 540f / 10000f * 11f ? 936f / 10000f * 11f : 540f / 10000f * 11f;
    /**
     * View left 16 plus half of 936 gives 484; top 64 plus half of 540 gives 334.
     */
    private static final float VIEW_CX = 16f + 936f / 2f;
    private static final float VIEW_CY = 64f + 540f / 2f;
    /** Centre of list row i: list top 64, header 36, padding 8, rows 44 px on a 52 px pitch. */
    private static float rowY(int i) {
        // Row 0 centre is 64 + 36 + 8 + 22 = 130; row 3 is 130 + 156 = 286.
        return 64f + 36f + 8f + 22f + 52f * i;
    }

    /**
     * Inside the list column, right of the map view that ends at 16 + 936 = 952.
     */
    private static final float LIST_X = 1114f;

    private GameScreen openMapAt(float x, float y) {
        GameScreen screen = GameScreen.newGame();
        screen.engine.getPlayer().setPosition(x, y);
        // One frame applies the new position before the minimap centre at (1170, 110) is tapped.
        screen.run(16);
        screen.tap(1170f, 110f);
        assertTrue(screen.engine.getWorldMapPanel().isVisible());
        return screen;
    }

    /** Taps the map view at the world point (dx, dy) away from the player, then one action button. */
    private void tapTargetThen(GameScreen screen, float dx, float dy, boolean navigate) {
        float sx = VIEW_CX + dx * SCALE;
        float sy = VIEW_CY + dy * SCALE;
        screen.tap(sx, sy);
        // The action buttons sit 44 px above the tapped point, navigate 62 px left of it and
        // teleport 62 px right.
        screen.tap(navigate ? sx - 62f : sx + 62f, sy - 44f);
    }

    @Test
    public void minimapOpensWorldMapWhoseListLeadsToAnNpc() {
        GameScreen screen = openMapAt(4200f, 4200f);
        // Rows of 清溪村's list: 小花, 村长, 老丐 (quests), then 车夫; a double tap walks there.
        screen.tap(LIST_X, rowY(3));
        // The panel must close on the second tap and navigation begin.
        screen.tap(LIST_X, rowY(3));
        assertFalse(screen.engine.getWorldMapPanel().isVisible());
        assertTrue(screen.engine.isNavigating());
        screen.run(10000);
        assertFalse(screen.engine.isNavigating());
        Npc coachman = NpcSystem.getInstance().findNpc(1001, NpcSystem.QINGXI_COACHMAN_ID);
        float[] c = NpcNavUtil.npcCenter(coachman);
        Player player = screen.engine.getPlayer();
        // The player must end at the NPC's stand-off distance from its centre, within 30 world px.
        assertEquals(NpcNavUtil.standOffDistance(coachman), Math.hypot(c[0] - player.getX(), c[1] - player.getY()), 30f);
    }

    @Test
    public void navigateWalksToTheChosenPoint() {
        GameScreen screen = openMapAt(4200f, 4200f);
        // An offset of 300, 200 from (4200, 4200) aims at (4500, 4400), checked within 3 px.
        tapTargetThen(screen, 300f, 200f, true);
        assertFalse(screen.engine.getWorldMapPanel().isVisible());
        screen.run(4000);
        assertEquals(4500f, screen.engine.getPlayer().getX(), 3f);
        assertEquals(4400f, screen.engine.getPlayer().getY(), 3f);
    }

    @Test
    public void teleportMovesAtOnceButNotOntoWater() {
        PondInstance pond = MapSystem.getInstance().getMapInfo(1001).getPonds().get(0);
        GameScreen screen = openMapAt(pond.centerX + 500f, pond.centerY);
        // From 500 east of the pond centre, -500 targets the centre itself; the teleport is
        // refused and x is unchanged.
        tapTargetThen(screen, -500f, 0f, false);
        assertTrue(screen.engine.getWorldMapPanel().isVisible());
        assertEquals("那里无法落脚", screen.engine.getCenterToastText());
        assertEquals(pond.centerX + 500f, screen.engine.getPlayer().getX(), 0.01f);

        float dy = 300f;
        // Steps south from 300 in 20 px increments until a reachable point below the pond is
        // found.
        while (!MapWalkUtil.isWorldPositionReachable(pond.centerX + 500f, pond.centerY + dy)) {
            dy += 20f;
        }
        screen.tap(VIEW_CX, VIEW_CY);
        tapTargetThen(screen, 0f, dy, false);
        assertFalse(screen.engine.getWorldMapPanel().isVisible());
        assertEquals(pond.centerY + dy, screen.engine.getPlayer().getY(), 3f);
    }

    @Test
    public void navigationFromInsideJinlingLeavesThroughAGate() {
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(MapSystem.MAP_JINLING);
        screen.engine.getPlayer().setPosition(30000f, 30000f);
        // From inside Jinling a route out through a gate must be found, so the call returns true.
        assertTrue(screen.engine.startWorldMapNavigation(24000f, 24000f));
    }

    @Test
    public void navigationFromATopEdgeMazeLandingWalksIntoTheMaze() throws Exception {
        GameScreen screen = GameScreen.newGame();
        screen.enterTopEdgeMaze();
        Player player = screen.engine.getPlayer();
        float x = player.getX();
        // Same x with y 140 targets a point in the maze; after 2000 ms the player stands exactly
        // there with navigation ended.
        assertTrue(screen.engine.startWorldMapNavigation(x, 140f));
        screen.run(2000);
        assertEquals(MapSystem.MAP_QINGXI_MAZE, MapSystem.getInstance().getCurrentMapId());
        assertFalse(screen.engine.isNavigating());
        assertEquals(x, player.getX(), 0.01f);
        assertEquals(140f, player.getY(), 0.01f);
    }

    @Test
    public void navigationWithNoPathIsRefused() {
        GameScreen screen = GameScreen.newGame();
        // No path leads to (10, 10), so the call returns false with a toast and no navigation.
        assertFalse(screen.engine.startWorldMapNavigation(10f, 10f));
        assertEquals("无法到达该地点", screen.engine.getCenterToastText());
        assertFalse(screen.engine.isNavigating());
    }

    @Test
    public void pathGoesAroundAPond() {
        GameScreen.newGame();
        PondInstance pond = MapSystem.getInstance().getMapInfo(1001).getPonds().get(0);
        // Endpoints lie 120 past the pond's bound radius on each side, so the straight line would
        // cross water.
        float reach = pond.getBoundRadius() + 120f;
        List<float[]> path = MapPathfinder.findPath(pond.centerX - reach, pond.centerY, pond.centerX + reach, pond.centerY);
        assertTrue(path.size() > 1);
        int[][] grid = MapSystem.getInstance().getMapInfo(1001).getMapData();
        float[] prev = {pond.centerX - reach, pond.centerY};
        for (float[] p : path) {
            // Each leg is sampled in 0.05 steps at the feet point y + 16 on the 20 px grid; no
            // sample may land on tile value 29.
            for (float t = 0; t <= 1f; t += 0.05f) {
                float x = prev[0] + (p[0] - prev[0]) * t;
                float y = prev[1] + (p[1] - prev[1]) * t + 16f;
                assertTrue(grid[(int) (y / 20)][(int) (x / 20)] != 29);
            }
            prev = p;
        }
    }

    @Test
    public void aTapOnTheListTitleBandPicksNoHiddenRow() {
        GameScreen screen = openMapAt(4200f, 4200f);
        WorldMapPanel panel = screen.engine.getWorldMapPanel();
        // A shorter panel makes the six rows overflow; drag the list up by 40 px.
        panel.setBounds(0, 0, 1280, 300);
        screen.touch(MotionEvent.ACTION_DOWN, LIST_X, 200f);
        screen.touch(MotionEvent.ACTION_MOVE, LIST_X, 180f);
        screen.touch(MotionEvent.ACTION_MOVE, LIST_X, 160f);
        screen.touch(MotionEvent.ACTION_UP, LIST_X, 160f);
        // y 80 is in the title band above row 0, whose top is 108; scrolled up 40 px a row hides
        // under it, and the taps must not pick it.
        screen.tap(LIST_X, 80f);
        screen.tap(LIST_X, 80f);
        assertTrue(panel.isVisible());
        assertFalse(screen.engine.isNavigating());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listScrollThumbStaysInsideItsTrack() {
        GameScreen screen = openMapAt(4200f, 4200f);
        WorldMapPanel panel = screen.engine.getWorldMapPanel();
        // Six rows overflow a 422 px panel's list by 10 px.
        panel.setBounds(0, 0, 1280, 422);
        Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(frame));
        // List bottom is 12 above the 422 px panel bottom; the thumb column is 6 px left of 1264.
        int listBottom = 422 - 12;
        int thumbX = 1264 - 6;
        // Below the list the thumb column must match a pixel 40 px left, so no thumb spills past
        // the track; at y 120 it must differ, showing the thumb is drawn.
        assertEquals(frame.getPixel(thumbX - 40, listBottom + 6), frame.getPixel(thumbX, listBottom + 6));
        assertTrue(frame.getPixel(thumbX, 120) != frame.getPixel(thumbX - 40, 300));
    }
}
