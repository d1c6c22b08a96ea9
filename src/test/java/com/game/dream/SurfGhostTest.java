/*
 * Covers two minigame overlays started from NPCs on map 1002: a paid surf ride and the ghost-path
 * trial. Tests reach private overlay state through GameScreen.field and setField, reading fields
 * such as surfOverlay, bolts, scrollSpeed and settlementLine and overwriting others to force an
 * outcome without playing. Touches go through the screen at fixed 1280x720 coordinates, so the
 * constants depend on the test qualifier. Every test starts a new game and teleports into map 1002
 * first.
 */
package com.game.dream;

import static com.game.dream.GameScreen.field;
import static com.game.dream.GameScreen.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.game.dream.enums.SkillType;
import com.game.dream.item.EquipCreator;
import com.game.dream.item.EquipmentItem;
import com.game.dream.system.GhostPathTrialSystem;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.system.SkillSystem;
import com.game.dream.ui.GhostPathTrialOverlay;
import com.game.dream.ui.SurfRideOverlay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SurfGhostTest {

    /**
     * D-pad centre is 150 px above the bottom edge at x 150, so 150 - 80 is its left arm.
     */
    private static final float DPAD_Y = 720f - 150f;
    /**
     * Sword-qi button centre, 130 px in from the bottom-right corner.
     */
    private static final float QI_X = 1280f - 130f;
    private static final float QI_Y = 720f - 130f;

    private static long money() {
        return RoleSystem.getInstance().getRoleInfo().getMoney();
    }

    /**
     * Both NPCs used here, 100207 and 100208, are found on map 1002.
     */
    private static GameScreen inJinling() {
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(1002);
        return screen;
    }

    @Test
    public void aPaidSurfRoundSettlesItsSilverWhenClosedEarly() throws Exception {
        GameScreen screen = inJinling();
        screen.talkTo(100207);
        screen.choose("踏浪");
        // The 2000 fee is taken as the ride starts: 10000 - 2000 = 8000.
        assertEquals(8000L, money());
        SurfRideOverlay surf = (SurfRideOverlay) field(screen.engine, "surfOverlay");
        assertTrue(surf.isPlaying());

        // Left is held only while the finger is down; the release clears it.
        screen.touch(MotionEvent.ACTION_DOWN, 150f - 80f, DPAD_Y);
        assertTrue(surf.isMoveLeft());
        screen.touch(MotionEvent.ACTION_UP, 150f - 80f, DPAD_Y);
        assertFalse(surf.isMoveLeft());

        // Forces 350 silver earned in the session, so closing early must pay it out: 8000 + 350 =
        // 8350.
        setField(surf, "sessionSilver", 350);
        Rect close = (Rect) field(surf, "closeButton");
        screen.tap(close.exactCenterX(), close.exactCenterY());
        assertEquals(8350L, money());
        assertTrue(((String) field(surf, "settlementLine")).startsWith("收队上岸！"));
        assertTrue(screen.engine.getCenterToastText().startsWith("收队"));
        // A tap at the screen centre dismisses the settlement and hides the overlay.
        screen.tap(640f, 360f);
        assertFalse(surf.isVisible());
    }

    @Test
    public void aSurfRideIsRefusedWithoutTheFee() throws Exception {
        GameScreen screen = inJinling();
        // 1999 is one under the fee; money must be untouched and the overlay stay hidden.
        RoleSystem.getInstance().getRoleInfo().setMoney(1999L);
        screen.talkTo(100207);
        screen.choose("踏浪");
        assertEquals("踏浪需 2000 银，身上银两不足", screen.engine.getCenterToastText());
        assertFalse(((SurfRideOverlay) field(screen.engine, "surfOverlay")).isVisible());
        assertEquals(1999L, money());
    }

    @Test
    public void swordQiFiresOnlyOnceLearnedWithASwordWorn() throws Exception {
        GameScreen screen = inJinling();
        screen.talkTo(100207);
        screen.choose("踏浪");
        SurfRideOverlay surf = (SurfRideOverlay) field(screen.engine, "surfOverlay");
        // The reference is taken once; the size check below expects the overlay to add to this
        // same list.
        List<?> bolts = (List<?>) field(surf, "bolts");
        // Neither skill nor sword yet, so the tap must fire nothing.
        screen.tap(QI_X, QI_Y);
        assertTrue(bolts.isEmpty());

        // Both conditions are met before the second tap: the skill is learned and a level-10
        // weapon equipped.
        SkillSystem.getInstance().learnSkill(SkillType.MAIN_SwordQi);
        EquipmentItem sword = EquipCreator.createEquip(10, EquipmentItem.Slot.WEAPON);
        ItemSystem.getInstance().addItem(sword, 1);
        ItemSystem.getInstance().equipItem(sword);
        screen.tap(QI_X, QI_Y);
        assertEquals(1, bolts.size());
    }

    @Test
    public void aClearedGhostPathRaisesTheNextRunsSpeed() throws Exception {
        GameScreen screen = inJinling();
        screen.talkTo(100208);
        screen.choose("幽魂道试炼");
        GhostPathTrialOverlay ghost = (GhostPathTrialOverlay) field(screen.engine, "ghostOverlay");
        assertTrue(ghost.isPlaying());
        // No clear has been recorded yet, so the first run uses the base speed.
        assertEquals(GhostPathTrialSystem.BASE_SCROLL_SPEED, (float) field(ghost, "scrollSpeed"), 0.01f);
        // 7500 of scrolled distance is taken as enough for the next 16 ms step to end the run as a
        // clear.
        setField(ghost, "scrollAccum", 7500f);
        screen.run(16);
        assertEquals(1L, GhostPathTrialSystem.getInstance().getClearCount());
        screen.tap(640f, 360f);
        assertFalse(ghost.isVisible());

        screen.talkTo(100208);
        screen.choose("幽魂道试炼");
        // One clear adds one SCROLL_SPEED_PER_CLEAR to the next run's starting speed.
        assertEquals(GhostPathTrialSystem.BASE_SCROLL_SPEED + GhostPathTrialSystem.SCROLL_SPEED_PER_CLEAR,
                (float) field(ghost, "scrollSpeed"), 0.01f);
    }

    @Test
    public void restingOnTheGhostPathFloorCostsHeartsUntilTheRunIsLost() throws Exception {
        GameScreen screen = inJinling();
        screen.talkTo(100208);
        screen.choose("幽魂道试炼");
        GhostPathTrialOverlay ghost = (GhostPathTrialOverlay) field(screen.engine, "ghostOverlay");
        // Columns far off to the right: only the floor can cost hearts.
        for (Object column : (List<?>) field(ghost, "obstacles")) {
            // Pushes every column 100000 px right so no obstacle can touch the player.
            setField(column, "x", 100000f);
        }
        // y 700 keeps the player at the floor of the 720 px view.
        setField(ghost, "playerY", 700f);
        for (int hit = 0; hit < 3; hit++) {
            // Clearing invulnUntil and resetting lastUpdateMs before each step lets every step
            // cost a heart with a small time delta; three steps lose the run.
            setField(ghost, "invulnUntil", 0L);
            setField(ghost, "lastUpdateMs", System.currentTimeMillis());
            screen.run(16);
        }
        assertFalse(ghost.isPlaying());
        assertTrue(((String) field(ghost, "settlementLine")).startsWith("魂飞魄散"));
        // A lost run adds no clear.
        assertEquals(0L, GhostPathTrialSystem.getInstance().getClearCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noGhostPathHeartHidesUnderTheCloseButton() throws Exception {
        GameScreen screen = inJinling();
        screen.talkTo(100208);
        screen.choose("幽魂道试炼");
        GhostPathTrialOverlay ghost = (GhostPathTrialOverlay) field(screen.engine, "ghostOverlay");
        // Native graphics mode gives real pixels, so one drawn frame can be inspected.
        Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        ghost.draw(new Canvas(frame));
        Rect close = (Rect) field(ghost, "closeButton");
        for (int x = close.left; x < close.right; x++) {
            for (int y = close.top; y < close.bottom; y++) {
                int c = frame.getPixel(x, y);
                // Red above 200, green below 120 and blue between 81 and 149 count as heart
                // colour; no pixel of the close button may match.
                assertFalse("heart colour at " + x + "," + y,
                        Color.red(c) > 200 && Color.green(c) < 120 && Color.blue(c) > 80 && Color.blue(c) < 150);
            }
        }
    }
}
