/*
 * Taps NPCs on screen to check four things: a near NPC opens its dialogue while a far one only
 * shows a toast, coachmen move the player between maps 1001 and 1002, every NPC stands on tile 2
 * or 11 of its map grid, and the world-map list orders and labels NPCs by category. walkUpAndTap
 * turns world coordinates into screen taps by assuming the camera is centred on the player on the
 * 1280x720 screen set by @Config. choose taps the centre of a dialogue option's rectangle.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.game.dream.npc.Npc;
import com.game.dream.system.MapSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.utils.NpcListCategoryUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class NpcTravelTest {

    /** Stands the player 80 px left of the NPC and taps the NPC on screen (camera centred on the player). */
    static void walkUpAndTap(GameScreen screen, Npc npc, float gap) {
        // gap sets the horizontal distance to the NPC: the tests use 80 to be close enough to talk
        // and 300 to be too far.
        screen.engine.getPlayer().setPosition(npc.getX() - gap, npc.getY() + 20f);
        screen.run(16);
        // 640 and 360 are half the screen, so the player's position minus them gives the view's
        // top-left corner in world space.
        float cameraX = screen.engine.getPlayer().getX() - 640f;
        float cameraY = screen.engine.getPlayer().getY() - 360f;
        // Adds the same 20 px offset the tile check uses, then subtracts the camera to get screen
        // pixels. For an NPC at x 1000 with gap 80, the camera is at x 280 and the tap lands at x
        // 740.
        screen.tap(npc.getX() + 20f - cameraX, npc.getY() + 20f - cameraY);
    }

    static void choose(GameScreen screen, int option) {
        // Uses the rectangle the dialog box reports, so the tap follows whatever layout the box
        // has.
        Rect r = screen.engine.getDialogBox().getOptionRect(option);
        screen.tap(r.exactCenterX(), r.exactCenterY());
    }

    @Test
    public void tappingANearNpcTalksAndAFarOneAsksToComeCloser() {
        GameScreen screen = GameScreen.newGame();
        Npc beggar = NpcSystem.getInstance().findNpc(1001, 100121);
        walkUpAndTap(screen, beggar, 80f);
        assertTrue(screen.engine.getDialogBox().isVisible());
        assertEquals("老丐", screen.engine.getDialogBox().getSpeaker());
        choose(screen, 2);
        assertFalse(screen.engine.getDialogBox().isVisible());

        walkUpAndTap(screen, beggar, 300f);
        assertFalse(screen.engine.getDialogBox().isVisible());
        assertEquals("离得太远了，走近些再说话", screen.engine.getCenterToastText());
    }

    @Test
    public void coachmenCarryThePlayerBetweenQingxiAndJinling() {
        GameScreen screen = GameScreen.newGame();
        walkUpAndTap(screen, NpcSystem.getInstance().findNpc(1001, NpcSystem.QINGXI_COACHMAN_ID), 80f);
        choose(screen, 0);
        assertEquals(1002, MapSystem.getInstance().getCurrentMapId());
        // Arrival places the player at x 30000 on map 1002, which has 7 ponds against 4 on map
        // 1001.
        assertEquals(30000f, screen.engine.getPlayer().getX(), 0.01f);
        assertEquals(7, screen.engine.getMap().getPonds().size());

        walkUpAndTap(screen, NpcSystem.getInstance().findNpc(1002, NpcSystem.JINLING_COACHMAN_ID), 80f);
        // Option 1 of the Jinling coachman leaves the player on map 1002; only option 0 returns to
        // 1001.
        choose(screen, 1);
        assertEquals(1002, MapSystem.getInstance().getCurrentMapId());
        walkUpAndTap(screen, NpcSystem.getInstance().findNpc(1002, NpcSystem.JINLING_COACHMAN_ID), 80f);
        choose(screen, 0);
        assertEquals(1001, MapSystem.getInstance().getCurrentMapId());
        assertEquals(4, screen.engine.getMap().getPonds().size());
    }

    @Test
    public void everyNpcStandsOnOpenGroundOfItsMap() {
        GameScreen.newGame();
        for (int mapId : new int[]{1001, 1002}) {
            int[][] grid = MapSystem.getInstance().getMapInfo(mapId).getMapData();
            for (Npc npc : NpcSystem.getInstance().getMapNpcList(mapId)) {
                // The row comes from y and the column from x, each shifted 20 px and divided by
                // the 20 px tile size. An NPC at (100, 60) is checked at grid[4][6].
                int tile = grid[(int) (npc.getY() + 20) / 20][(int) (npc.getX() + 20) / 20];
                assertTrue(npc.getName() + " on tile " + tile, tile == 2 || tile == 11);
            }
        }
    }

    @Test
    public void worldMapListSortsByCategoryThenName() {
        GameScreen.newGame();
        List<Npc> list = new ArrayList<>(NpcSystem.getInstance().getMapNpcList(1001));
        list.sort(NpcListCategoryUtil::compareForWorldMapList);
        List<String> names = new ArrayList<>();
        for (Npc npc : list) {
            names.add(npc.getName() + ":" + NpcListCategoryUtil.resolve(npc).label);
        }
        // The side quests mark 小花, 村长 and 老丐; the cats are animals, residents.
        assertEquals("[小花:任务, 村长:任务, 老丐:任务, 车夫:传送, 慧能:商店·服务, 清风:商店·服务, 小橘:居民, 小狸:居民]",
                names.toString());

        Npc chief = NpcSystem.getInstance().findNpc(1001, 100101);
        // Without its quest the chief leaves the quest group. It sorts at index 5, after the two
        // shop entries and before the residents.
        chief.setHasQuest(false);
        list.sort(NpcListCategoryUtil::compareForWorldMapList);
        assertEquals(chief, list.get(5));
        assertEquals(NpcListCategoryUtil.Category.OFFICIAL, NpcListCategoryUtil.resolve(chief));
        // peekMapNpcList gives null for map 2001 in this state.
        assertNull(NpcSystem.getInstance().peekMapNpcList(2001));
    }
}
