/*
 * Exercises the start screen: its title text, the start button either beginning a new game when no
 * slot exists or continuing the newest slot, and the save-list button. Each test builds the
 * activity with Robolectric and reads the class name of the next started activity from its shadow.
 * SaveSystem is a shared singleton, so slots written before open() are what the activity sees.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.game.dream.system.SaveSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SaveSystem saves = SaveSystem.getInstance();

    private WelcomeActivity open() {
        // setup() runs the lifecycle through resume, so views exist for findViewById.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private String nextStarted(WelcomeActivity activity) {
        // Class name of the component in the intent the activity launched next.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startWithoutSavesBeginsNewGame() {
        WelcomeActivity activity = open();
        assertEquals("梦游", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        activity.findViewById(R.id.startButton).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertEquals(1, saves.listSlots(ctx).size());
        // A fresh game writes one slot and starts with 10000 money.
        assertEquals(10000L, saves.getSaveInfo().getRoleInfo().getMoney());
    }

    @Test
    public void startContinuesNewestSlot() {
        saves.startNewGame(ctx);
        saves.getSaveInfo().getRoleInfo().setName("旧");
        saves.saveCurrent(ctx);
        saves.startNewGame(ctx);
        saves.getSaveInfo().getRoleInfo().setName("新");
        saves.saveCurrent(ctx);
        // The older slot at index 1 is loaded, so Start must switch to the newest, named 新, rather
        // than keep the current one.
        saves.readSlot(ctx, saves.listSlots(ctx).get(1).getId());

        WelcomeActivity activity = open();
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("新", saves.getSaveInfo().getRoleInfo().getName());
        assertEquals(2, saves.listSlots(ctx).size());
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void saveListButtonOpensSaveList() {
        WelcomeActivity activity = open();
        activity.findViewById(R.id.saveListButton).performClick();
        assertEquals(SaveListActivity.class.getName(), nextStarted(activity));
    }
}
