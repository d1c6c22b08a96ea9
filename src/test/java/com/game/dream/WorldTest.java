/*
 * Tests the overworld: d-pad walking and camera, leaving a top-edge maze, stopping at water and
 * walls, the minimap drawing, ponds and fields on maps 1001 and 1002, dialog input handling and
 * position persistence. Input goes through GameScreen touches at fixed 1280x720 points, and time
 * advances with run in milliseconds. tileAt maps world coordinates to the 20 px tile grid, and the
 * player's feet are sampled at x - 8, y + 16.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.dream.bean.MapInfo;
import com.game.dream.figure.Player;
import com.game.dream.map.MapGenerator;
import com.game.dream.map.MapOverviewBitmap;
import com.game.dream.map.farmland.FarmlandDrawSystem;
import com.game.dream.map.farmland.FarmlandInstance;
import com.game.dream.map.pond.PondFishSystem;
import com.game.dream.map.pond.PondInstance;
import com.game.dream.system.MapSystem;
import com.game.dream.system.SaveSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WorldTest {

    private static final float DPAD_X = 150f;
    private static final float DPAD_Y = 720f - 150f;

    private static int tileAt(MapInfo map, float x, float y) {
        // Row comes from y and column from x, each divided by 20; (4200, 4200) reads row 210,
        // column 210.
        return map.getMapData()[(int) (y / 20)][(int) (x / 20)];
    }

    @Test
    public void dpadWalksThePlayerAndTheCameraFollows() {
        GameScreen screen = GameScreen.newGame();
        Player player = screen.engine.getPlayer();
        assertEquals(MapGenerator.START_X, player.getX(), 0.01f);

        // Holding 80 px right of centre for one second moves about Player.SPEED, within 8.
        screen.touch(MotionEvent.ACTION_DOWN, DPAD_X + 80f, DPAD_Y);
        screen.run(1000);
        screen.touch(MotionEvent.ACTION_UP, DPAD_X + 80f, DPAD_Y);
        assertEquals(MapGenerator.START_X + Player.SPEED, player.getX(), 8f);
        float stopped = player.getX();
        // After release another 500 ms must leave x unchanged.
        screen.run(500);
        assertEquals(stopped, player.getX(), 0.01f);

        screen.touch(MotionEvent.ACTION_DOWN, DPAD_X, DPAD_Y - 80f);
        screen.run(500);
        // Half a second moving up covers about half of SPEED.
        assertEquals(MapGenerator.START_Y - Player.SPEED / 2, player.getY(), 8f);
    }

    @Test
    public void aMazePortalOnTheTopEdgeIsLeftWithTheDpad() throws Exception {
        GameScreen screen = GameScreen.newGame();
        screen.enterTopEdgeMaze();

        // Holding up from the landing walks out through the top-edge portal back to the village
        // map.
        screen.touch(MotionEvent.ACTION_DOWN, DPAD_X, DPAD_Y - 80f);
        screen.run(1000);
        assertEquals(MapSystem.MAP_QINGXI, MapSystem.getInstance().getCurrentMapId());
    }

    @Test
    public void walkingStopsAtWaterAndWalls() {
        GameScreen screen = GameScreen.newGame();
        MapInfo map = screen.engine.getMap();
        Player player = screen.engine.getPlayer();
        PondInstance pond = map.getPonds().get(0);
        // Starts 200 past the pond's bound radius to the east, then holds left for 4 s.
        float startX = pond.centerX + pond.getBoundRadius() + 200f;
        player.setPosition(startX, pond.centerY);

        screen.touch(MotionEvent.ACTION_DOWN, DPAD_X - 80f, DPAD_Y);
        screen.run(4000);
        // The player moved more than 100 but stopped east of the centre, with water just left of
        // the feet point.
        assertTrue(player.getX() < startX - 100f);
        assertTrue(player.getX() > pond.centerX);
        assertEquals(MapGenerator.TILE_WATER, tileAt(map, player.getX() - 8f, player.getY() + 16f));

        // Left is still held, so from (200, 5000) near the west edge the player walks into a wall
        // tile.
        player.setPosition(200f, 5000f);
        screen.run(2000);
        assertEquals(MapGenerator.TILE_WALL, tileAt(map, player.getX() - 8f, player.getY() + 16f));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void minimapShowsTerrainAroundThePlayerAndItsLabel() {
        GameScreen screen = GameScreen.newGame();
        screen.engine.getPlayer().setPosition(4200f, 4200f);
        screen.run(16);
        Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        screen.engine.draw(new Canvas(frame));

        // The minimap square is 200 px wide at (1070, 10), 24 world px per minimap px.
        int centreX = 1070 + 100;
        int centreY = 10 + 100;
        // Each minimap pixel covers 24 world px, so 20 pixels right and down is 480 world px away.
        assertEquals(MapOverviewBitmap.colorForTerrain(tileAt(screen.engine.getMap(), 4200f + 20 * 24, 4200f + 20 * 24)),
                frame.getPixel(centreX + 20, centreY + 20));
        // The player marker is pure red at the minimap centre.
        assertEquals(0xFFFF0000, frame.getPixel(centreX, centreY));
        boolean label = false;
        for (int x = centreX - 24; x < centreX + 24; x++) {
            // Rows 216 to 239 lie just under the 200 px square, which ends at y 210.
            for (int y = 216; y < 240; y++) {
                label |= frame.getPixel(x, y) == 0xFFFFFFFF;
            }
        }
        assertTrue("小地图 label under the frame", label);
    }

    @Test
    public void pondsAndFieldsAreStampedAndShownOnBothTowns() {
        // Each row: map id, pond count, field count.
        int[][] expected = {{1001, 4, 24}, {1002, 7, 96}};
        for (int[] row : expected) {
            MapInfo map = MapSystem.getInstance().getMapInfo(row[0]);
            assertEquals(row[1], map.getPonds().size());
            assertEquals(row[2], map.getFields().size());
            for (PondInstance pond : map.getPonds()) {
                assertEquals(MapGenerator.TILE_WATER, tileAt(map, pond.centerX, pond.centerY));
                assertFalse(pond.getFish().isEmpty());
            }
            for (FarmlandInstance field : map.getFields()) {
                // Each field centre must hold tile value 10.
                assertEquals(10, tileAt(map, (field.worldLeft + field.worldRight) / 2, (field.worldTop + field.worldBottom) / 2));
            }
        }

        GameScreen screen = GameScreen.newGame();
        // A new game loads map 1001, so the systems hold its 4 ponds and 24 fields.
        assertEquals(4, PondFishSystem.getInstance().getPonds().size());
        assertEquals(24, FarmlandDrawSystem.getInstance().getFields().size());
        float fishX = PondFishSystem.getInstance().getPonds().get(0).getFish().get(0).getX();
        screen.run(2000);
        // Fish must have moved over 2 s.
        assertNotEquals(fishX, PondFishSystem.getInstance().getPonds().get(0).getFish().get(0).getX(), 0.001f);
    }

    @Test
    public void dialogClosesBeforeItsListenerHearsTheOption() {
        GameScreen screen = GameScreen.newGame();
        List<String> heard = new ArrayList<>();
        screen.engine.showDialog("村长", "要去吗？", Arrays.asList("去", "不去"), index -> {
            heard.add(index + ":" + screen.engine.getDialogBox().isVisible());
        });
        float playerX = screen.engine.getPlayer().getX();
        // While the dialog is open the d-pad tap must neither move the player nor answer it.
        screen.tap(DPAD_X + 80f, DPAD_Y);
        screen.run(500);
        assertEquals(playerX, screen.engine.getPlayer().getX(), 0.01f);
        assertTrue(heard.isEmpty());

        android.graphics.Rect option = screen.engine.getDialogBox().getOptionRect(1);
        screen.tap(option.exactCenterX(), option.exactCenterY());
        // The listener hears index 1 with the dialog already hidden.
        assertEquals(Arrays.asList("1:false"), heard);

        // A null listener is accepted and choosing still closes the dialog.
        screen.engine.showDialog("村长", "好。", Arrays.asList("知道了"), null);
        option = screen.engine.getDialogBox().getOptionRect(0);
        screen.tap(option.exactCenterX(), option.exactCenterY());
        assertFalse(screen.engine.getDialogBox().isVisible());
    }

    @Test
    public void positionIsKeptAcrossSaveAndLoad() {
        GameScreen screen = GameScreen.newGame();
        // 80 px below centre walks down for 800 ms, so y ends more than 100 below the start.
        screen.touch(MotionEvent.ACTION_DOWN, DPAD_X, DPAD_Y + 80f);
        screen.run(800);
        float x = screen.engine.getPlayer().getX();
        float y = screen.engine.getPlayer().getY();
        screen.controller.pause();

        SaveSystem saves = SaveSystem.getInstance();
        saves.startNewGame(RuntimeEnvironment.getApplication());
        // Index 1 picks the game paused before startNewGame, not the new one.
        saves.readSlot(RuntimeEnvironment.getApplication(), saves.listSlots(RuntimeEnvironment.getApplication()).get(1).getId());
        GameScreen again = GameScreen.open();
        assertEquals(x, again.engine.getPlayer().getX(), 0.01f);
        assertEquals(y, again.engine.getPlayer().getY(), 0.01f);
        assertTrue(y > MapGenerator.START_Y + 100f);
    }
}
