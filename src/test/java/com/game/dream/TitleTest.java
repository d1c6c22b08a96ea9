/*
 * Checks the title system: wearing and removing titles through panel taps, unlocks fired by map
 * entry and gambling hooks, persistence through save and load, and UnlockRule needing every
 * condition it sets. Hooks such as onLotteryBuy, onGambleBet and onGambleComeback are called
 * directly on the TitleSystem singleton. Results are read back through isUnlocked, getCounter and
 * the equipped title id or name. Panel tests tap fixed points on a 1280x720 screen.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.TitleProgressInfo;
import com.game.dream.system.MapSystem;
import com.game.dream.system.SaveSystem;
import com.game.dream.system.TitleSystem;
import com.game.dream.title.TitleStats;
import com.game.dream.title.UnlockRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TitleTest {

    /** The panel on 1280x720 is (200, 40)-(1080, 680): 称号 button, first list row, 卸下, tabs. */
    private static final float TITLE_BUTTON_X = 1115f;
    /**
     * The title button lies right of the panel's right edge at 1080.
     */
    private static final float TITLE_BUTTON_Y = 275f;
    private static final float ROW_X = 640f;
    private static final float FIRST_ROW_Y = 246f;

    private static TitleSystem titles() {
        return TitleSystem.getInstance();
    }

    @Test
    public void panelEquipsOnlyATappedOwnedRowAndUnequips() {
        GameScreen screen = GameScreen.newGame();
        // A lottery purchase unlocks ticket_stub, which then is the only owned row.
        titles().onLotteryBuy();
        assertTrue(titles().isUnlocked("ticket_stub"));
        screen.tap(TITLE_BUTTON_X, TITLE_BUTTON_Y);

        // The locked tab lists 江湖新人 first; its rows cannot be worn.
        screen.tap(860f, 182f);
        // Tapping a locked row must leave nothing equipped.
        screen.tap(ROW_X, FIRST_ROW_Y);
        assertNull(titles().getEquippedTitleId());

        // Owned tab: a drag over the only row is no tap, a tap wears it, 卸下 takes it off.
        screen.tap(420f, 182f);
        screen.touch(MotionEvent.ACTION_DOWN, ROW_X, FIRST_ROW_Y);
        // An 80 px move between down and up counts as a drag, so the row is not worn.
        screen.touch(MotionEvent.ACTION_MOVE, ROW_X, FIRST_ROW_Y + 80f);
        screen.touch(MotionEvent.ACTION_UP, ROW_X, FIRST_ROW_Y + 80f);
        assertNull(titles().getEquippedTitleId());
        screen.tap(ROW_X, FIRST_ROW_Y);
        assertEquals("ticket_stub", titles().getEquippedTitleId());
        // (278, 123) is the 卸下 button; tapping it clears the equipped title.
        screen.tap(278f, 123f);
        assertNull(titles().getEquippedTitleId());
    }

    @Test
    public void titlesFromMapEntryAndHooksAreKeptAcrossSaveAndLoad() {
        GameScreen screen = GameScreen.newGame();
        assertFalse(titles().isUnlocked("jinling_guest"));
        // Entering Jinling must unlock jinling_guest and also qingxi_out, both checked after the
        // reload.
        screen.engine.teleportToMap(MapSystem.MAP_JINLING);
        // A bet on point 7 raises GAMBLE_SEVEN to 1 and unlocks seven_eater, so it can be
        // equipped.
        titles().onGambleBet(true, 7, false, -500, 500);
        titles().equip("seven_eater");
        screen.controller.pause();
        // The slot id is captured before startNewGame so the later read targets the paused game.
        String slot = SaveSystem.getInstance().listSlots(RuntimeEnvironment.getApplication()).get(0).getId();

        SaveSystem.getInstance().startNewGame(RuntimeEnvironment.getApplication());
        // startNewGame clears titles, so the true results below must come from the slot.
        assertFalse(titles().isUnlocked("seven_eater"));
        SaveSystem.getInstance().readSlot(RuntimeEnvironment.getApplication(), slot);
        assertTrue(titles().isUnlocked("jinling_guest"));
        assertTrue(titles().isUnlocked("qingxi_out"));
        assertEquals("七点通杀活证", titles().getEquippedDisplayName());
        assertEquals(1L, titles().getCounter(TitleStats.GAMBLE_SEVEN));
    }

    @Test
    public void bigBetStreakResetsOnASmallBetAndTenInARowEarnsBigOnly() {
        SaveSystem.getInstance().startNewGame(RuntimeEnvironment.getApplication());
        // Nine big bets, one short of ten, then a small bet resets the big-only streak to 0.
        for (int i = 0; i < 9; i++) {
            titles().onGambleBet(true, 9, true, 500, 500);
        }
        titles().onGambleBet(false, 9, false, -500, 500);
        assertEquals(0L, titles().getCounter(TitleStats.GAMBLE_BIG_ONLY));
        // Ten big bets in a row unlock big_only; bets counted total 9 + 1 + 10 = 20.
        for (int i = 0; i < 10; i++) {
            titles().onGambleBet(true, 9, true, 500, 500);
        }
        assertTrue(titles().isUnlocked("big_only"));
        assertEquals(20L, titles().getCounter(TitleStats.GAMBLE_BETS));
    }

    @Test
    public void comebackNeedsTheSameDaysNetToClimbBackFromBelowZero() {
        SaveSystem.getInstance().startNewGame(RuntimeEnvironment.getApplication());
        titles().onGambleBet(true, 5, false, -500, 500);
        titles().onGambleComeback(-500);
        // A new day starts the net at 0: a first win is no comeback.
        titles().onGambleBet(true, 9, true, 500, 500);
        titles().onGambleComeback(500);
        assertFalse(titles().isUnlocked("gamble_comeback"));
        // Same day: net falls to -1500, then a 2000 win brings it to +500, crossing from below
        // zero and unlocking the title; the day's net win records 500.
        titles().onGambleBet(true, 5, false, -2000, 2000);
        titles().onGambleComeback(-1500);
        titles().onGambleBet(true, 9, true, 2000, 2000);
        titles().onGambleComeback(500);
        assertTrue(titles().isUnlocked("gamble_comeback"));
        assertEquals(500L, titles().getCounter(TitleStats.GAMBLE_NET_WIN_DAY));
    }

    @Test
    public void unlockRuleNeedsEveryConditionItSets() {
        // The rule sets four conditions: map visited, kill counter, level and flag.
        UnlockRule rule = UnlockRule.builder().map(1002).counter(TitleStats.KILLS, 2).level(3).flag("world_map").build();
        TitleProgressInfo progress = new TitleProgressInfo();
        RoleInfo role = new RoleInfo();
        role.setLevel(3);
        progress.visitMap(1002);
        progress.addCounter(TitleStats.KILLS, 2);
        // Map, kills and level hold but the flag is missing, so the rule fails.
        assertFalse(rule.isSatisfied(progress, role));
        progress.setFlag("world_map");
        assertTrue(rule.isSatisfied(progress, role));
        // A null role fails a rule that sets a level.
        assertFalse(rule.isSatisfied(progress, null));
        role.setLevel(2);
        assertFalse(rule.isSatisfied(progress, role));
        // A rule with no conditions passes on empty progress.
        assertTrue(UnlockRule.builder().build().isSatisfied(new TitleProgressInfo(), role));
    }
}
