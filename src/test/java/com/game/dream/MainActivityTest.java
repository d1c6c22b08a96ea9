/*
 * Checks that pausing MainActivity writes the running game to its save slot. Money is set after
 * setup, the activity is paused, then the money in memory is zeroed and read back from the slot.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.game.dream.system.SaveSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void pausingSavesTheGame() {
        SaveSystem saves = SaveSystem.getInstance();
        saves.startNewGame(ctx);
        String slot = saves.listSlots(ctx).get(0).getId();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        saves.getSaveInfo().getRoleInfo().setMoney(4321L);
        controller.pause();

        // Zeroing first shows the 4321 read back came from the slot, not from memory.
        saves.getSaveInfo().getRoleInfo().setMoney(0L);
        saves.readSlot(ctx, slot);
        assertEquals(4321L, saves.getSaveInfo().getRoleInfo().getMoney());
    }
}
